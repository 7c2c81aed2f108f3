/*
 * Turns raw phone call-state numbers into cellular call events. Each new state is compared with
 * the last one kept in a shared static holder, and that old-to-new pair decides which CallManager
 * listener callback runs and which CellularCallEvent goes to the voip2 CallManager. The log labels
 * show the mapping: 0 is idle, 1 is ringing and 2 is off-hook. The static incomingCall flag is set
 * when a call starts and read when it ends. Every change must pass through updateCallState,
 * because a skipped change leaves the stored state wrong for the next comparison.
 */
package app.call3;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.DeferredActionRunnable;


import app.call5.CallManager;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.CellularCallListener;
import com.dormeren.smartms.lib.core.api_ktx.call.events.CellularCallEvent;

import java.util.HashSet;
import java.util.Iterator;

public abstract class CellularCallStateHandler {

    /**
     * Static, so one last-seen state is shared across the whole process and compared on every
     * update.
     */
    public static final CallStateHolder callStateHolder = new CallStateHolder();
    /**
     * Set to true on ringing and on off-hook reached from ringing, and set to false on off-hook
     * from any other state; it is only read when a call goes idle.
     */
    public static boolean incomingCall;

    /**
     * The new value is stored before any branch runs, so a value other than 0, 1 or 2 becomes the
     * current state but sends nothing.
     */
    public static final void updateCallState(int i) {
        int i2 = callStateHolder.getCallState();
        // A repeated state is ignored entirely, so duplicate reports never send a second event.
        if (i2 != i) {
            callStateHolder.setCallState(i);
            if (i == 0) {
                LOGGER.i(Pair.create("SystemCallListener", "handleState"), "GSM_CALL", "CALL_STATE_IDLE ");
                // Going from ringing straight to idle means the call was never picked up. For
                // example, 1 then 0 sends cell.call.missed, not cell.call.ended.
                if (i2 == 1) {
                    LOGGER.d(Pair.create("SystemCallListener", "handleMissedCall"), "GSM_CALL", "handle missed Cellular Call ");
                    // Schedules a DeferredActionRunnable built with 10 on the main looper 500 ms
                    // later, whichever thread this runs on.
                    new Handler(Looper.getMainLooper()).postDelayed(new DeferredActionRunnable(10), 500L);
                    // iterate over a copy so listeners may unregister while being notified
                    CallManager callManager = CallManager.getInstance();
                    // In this case listeners get only onCellularCallMissed, never
                    // onCellularCallEnded.
                    for (Iterator iterator = new HashSet<>(callManager.cellularCallListeners).iterator(); iterator.hasNext();) {
                        CellularCallListener listener = (CellularCallListener) iterator.next();
                        listener.onCellularCallMissed();
                    }
                    app.voip2.CallManager.INSTANCE.dispatchEvent(new CellularCallEvent("cell.call.missed"));
                    // Returning here keeps a missed call from also taking the ended paths below.
                    return;
                }
                // incomingCall still holds the value set when the call started. Both paths send
                // the same callback and event and differ only in their log text.
                if (incomingCall) {
                    LOGGER.d(Pair.create("SystemCallListener", "handleIncomingCallEnded"), "GSM_CALL", "handle incoming Cellular Call ended");
                    CallManager callManager = CallManager.getInstance();
                    for (Iterator iterator = new HashSet<>(callManager.cellularCallListeners).iterator(); iterator.hasNext();) {
                        CellularCallListener listener = (CellularCallListener) iterator.next();
                        listener.onCellularCallEnded();
                    }
                    app.voip2.CallManager.INSTANCE.dispatchEvent(new CellularCallEvent("cell.call.ended"));
                    return;
                } else {
                    LOGGER.d(Pair.create("SystemCallListener", "handleOutgoingCallEnded"), "GSM_CALL", "handle outgoing Cellular Call ended");
                    CallManager callManager = CallManager.getInstance();
                    for (Iterator iterator = new HashSet<>(callManager.cellularCallListeners).iterator(); iterator.hasNext();) {
                        CellularCallListener listener = (CellularCallListener) iterator.next();
                        listener.onCellularCallEnded();
                    }
                    app.voip2.CallManager.INSTANCE.dispatchEvent(new CellularCallEvent("cell.call.ended"));
                    return;
                }
            }
            // Reached only for a new state other than 0; any state other than 1 or 2 stops here
            // after being stored.
            if (i != 1) {
                if (i != 2) {
                    return;
                }
                LOGGER.i(Pair.create("SystemCallListener", "handleState"), "GSM_CALL", "CALL_STATE_OFFHOOK ");
                // Off-hook right after ringing is an answered incoming call. Off-hook from idle,
                // for example 0 then 2, counts as outgoing and clears incomingCall.
                if (i2 == 1) {
                    incomingCall = true;
                    LOGGER.d(Pair.create("SystemCallListener", "handleIncomingCallStarted"), "GSM_CALL", "handle incoming Cellular Call started");
                    CallManager callManager = CallManager.getInstance();
                    for (Iterator iterator = new HashSet<>(callManager.cellularCallListeners).iterator(); iterator.hasNext();) {
                        CellularCallListener listener = (CellularCallListener) iterator.next();
                        listener.onCellularCallStarted();
                    }
                    app.voip2.CallManager.INSTANCE.dispatchEvent(new CellularCallEvent("cell.call.started"));
                    return;
                }
                incomingCall = false;
                LOGGER.d(Pair.create("SystemCallListener", "handleOutgoingCallStarted"), "GSM_CALL", "handle outgoing Cellular Call started");
                CallManager callManager = CallManager.getInstance();
                for (Iterator iterator = new HashSet<>(callManager.cellularCallListeners).iterator(); iterator.hasNext();) {
                    CellularCallListener listener = (CellularCallListener) iterator.next();
                    listener.onCellularCallStarted();
                }
                app.voip2.CallManager.INSTANCE.dispatchEvent(new CellularCallEvent("cell.call.started"));
                return;
            }
            // Ringing sends only cell.call.ringing to the voip2 manager; the CallManager listeners
            // get no callback for it.
            LOGGER.i(Pair.create("SystemCallListener", "handleState"), "GSM_CALL", "CALL_STATE_RINGING ");
            incomingCall = true;
            LOGGER.d(Pair.create("SystemCallListener", "handleIncomingCallRinging"), "GSM_CALL", "handle incoming Cellular Call ringing");
            app.voip2.CallManager.INSTANCE.dispatchEvent(new CellularCallEvent("cell.call.ringing"));
        }
    }
}
