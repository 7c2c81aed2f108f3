/*
 * Fans one floor event out to the listeners held in one of CallManager's two floor maps. The
 * constructor only stores the manager, call, status and event type; run reads the manager's maps
 * when it executes, not when the task was built. The event type picks the map (floor-control or
 * floor listeners) and the callback. Every branch uses the same session filter: a listener is
 * notified when its stored session id is blank or equals either the call's session identifier or
 * its session ID. The status is passed through untouched.
 */
package app.call5;

import android.util.Pair;

import app.media.StringUtil;
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.PocFloorEventListener;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The FloorEventDispatchTask class represents a runnable task responsible for dispatching floor
 * control events to all registered listeners.
 * It encapsulates the logic for different types of floor events, such as new floor control status, denied, idle,
 * requested, revoke, release, and more. These events are handled based on the event type specified in the constructor.
 */
public final class FloorEventDispatchTask implements Runnable {
    /**
     * Source of the listener registries; run reads only the two floor maps and copies the one it
     * needs each time.
     */
    private final CallManager callManager;
    private final STWVCall call;
    /**
     * Passed unchanged as the second argument of whichever callback the event type selects; this
     * class never interprets it.
     */
    private final int status;

    /**
     * Selects the branch in run. Values 0, 2, 5, 6, 7 and 8 go to PocFloorControlEventListener; 1,
     * 3, 4, 9, 10 and any other value go to PocFloorEventListener. An unknown value is treated as
     * a new floor status, not ignored.
     */
    private final int eventType;

    /**
     * The constructor for a floor event dispatch task.
     * @param callManager The CallManager instance.
     * @param call The STWVCall instance representing the call.
     * @param status An integer representing the status of the floor event.
     * @param eventType An integer representing the type of the floor event.
     */
    public FloorEventDispatchTask(CallManager callManager, final STWVCall call, final int status, final int eventType) {
        this.eventType = eventType;
        this.callManager = callManager;
        this.call = call;
        this.status = status;
    }

    @Override
    public final void run() {
        // Each case builds its own snapshot and ends with break, so one run uses exactly one map
        // and one callback.
        switch (eventType) {
            // Event 0: floor-control listeners receive the new floor control status. This is the
            // counterpart of the default branch, which sends the same callback to the other map.
            case 0: {
                // Copying the registry fixes the listener set when dispatch begins, so listeners
                // added or removed from inside a callback don't change this round. Because the
                // copy is a ConcurrentHashMap, the source must hold no null listener and no null
                // session id, or the copy constructor throws NullPointerException.
                ConcurrentHashMap<PocFloorControlEventListener, String> dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
                for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorControlEventListener listener = entry.getKey();
                    // Matching example: a listener stored with "abc" is notified for a call whose
                    // getSessionIdentifier returns "xyz" but whose getSessionID returns "abc",
                    // because either id is enough. A blank stored id matches any call. With a null
                    // call only blank ids pass, since both equals tests require a non-null call.
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        // Only a blank-id listener can get here with a null call. It then gets a
                        // debug log entry instead of a callback, one line per such listener.
                        if (call != null) {
                            listener.onNewFloorControlStatus(call, status);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifyNewFloorControlStatus"), "VOIP", "call is null");
                        }
                    }
                }

                dispatchedParticipants.clear();
                break;
            }
            // Event 1: floor listeners receive a deny, with the same session filter and null-call
            // logging as event 0.
            case 1: {
                ConcurrentHashMap<PocFloorEventListener, String> pttPersonalCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
                for (Map.Entry<PocFloorEventListener, String> entry : pttPersonalCalls.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            listener.onFloorControlDeny(call, status);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifyFloorDeny"), "VOIP", "call is null");
                        }
                    }
                }
                pttPersonalCalls.clear();
                break;

            }
            // Event 2: floor-control listeners receive onFloorControlIdle for matching sessions;
            // event 10 is the floor-listener counterpart.
            case 2: {
                ConcurrentHashMap<PocFloorControlEventListener, String> dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
                for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorControlEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || sessionId.equals(call.getSessionIdentifier())
                            || sessionId.equals(call.getSessionID())) {
                        listener.onFloorControlIdle(call, status);
                    }
                }

                dispatchedParticipants.clear();
                break;
            }
            // Event 3: floor listeners receive a floor request, guarded against a null call like
            // event 1.
            case 3: {
                ConcurrentHashMap<PocFloorEventListener, String> pttPersonalCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
                for (Map.Entry<PocFloorEventListener, String> entry : pttPersonalCalls.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            listener.onFloorControlRequest(call, status);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifyFloorRequest"), "VOIP", "call is null");
                        }
                    }
                }

                pttPersonalCalls.clear();
                break;

            }
            // Event 4: floor listeners receive a revoke.
            case 4: {
                ConcurrentHashMap<PocFloorEventListener, String> pttPersonalCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
                for (Map.Entry<PocFloorEventListener, String> entry : pttPersonalCalls.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            listener.onFloorControlRevoke(call, status);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifyFloorRevoke"), "VOIP", "call is null");
                        }
                    }
                }

                pttPersonalCalls.clear();
                break;

            }
            // Event 5: floor-control listeners receive onFloorControlRequest, the counterpart of
            // event 3 for the other map.
            case 5: {
                ConcurrentHashMap<PocFloorControlEventListener, String> dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
                for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorControlEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || sessionId.equals(call.getSessionIdentifier())
                            || sessionId.equals(call.getSessionID())) {
                        listener.onFloorControlRequest(call, status);
                    }
                }
                dispatchedParticipants.clear();
                break;
            }
            // Event 6: floor-control listeners receive a deny, the counterpart of event 1.
            case 6: {
                ConcurrentHashMap<PocFloorControlEventListener, String> dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
                for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorControlEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || sessionId.equals(call.getSessionIdentifier())
                            || sessionId.equals(call.getSessionID())) {
                        listener.onFloorControlDeny(call, status);
                    }
                }

                dispatchedParticipants.clear();
                break;
            }
            // Event 7: floor-control listeners receive a release, the counterpart of event 9.
            case 7: {
                ConcurrentHashMap<PocFloorControlEventListener, String> dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
                for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorControlEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || sessionId.equals(call.getSessionIdentifier())
                            || sessionId.equals(call.getSessionID())) {
                        listener.onFloorControlRelease(call, status);
                    }
                }

                dispatchedParticipants.clear();
                break;
            }
            // Event 8: floor-control listeners receive a revoke, the counterpart of event 4.
            case 8: {
                ConcurrentHashMap<PocFloorControlEventListener, String> dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
                for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorControlEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || sessionId.equals(call.getSessionIdentifier())
                            || sessionId.equals(call.getSessionID())) {
                        listener.onFloorControlRevoke(call, status);
                    }
                }

                dispatchedParticipants.clear();
                break;
            }
            // Event 9: floor listeners receive a release, with the null-call debug log for
            // blank-id listeners.
            case 9: {
                ConcurrentHashMap<PocFloorEventListener, String> pttPersonalCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
                for (Map.Entry<PocFloorEventListener, String> entry : pttPersonalCalls.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            listener.onFloorControlRelease(call, status);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifyFloorRelease"), "VOIP", "call is null");
                        }
                    }
                }

                pttPersonalCalls.clear();
                break;

            }
            // Event 10: floor listeners receive idle.
            case 10: {
                ConcurrentHashMap<PocFloorEventListener, String> pttPersonalCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
                for (Map.Entry<PocFloorEventListener, String> entry : pttPersonalCalls.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            listener.onFloorControlIdle(call, status);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifyFloorIdle"), "VOIP", "call is null");
                        }
                    }
                }

                pttPersonalCalls.clear();
                break;

            }

            // Any other event type, including negative values, tells floor listeners about a new
            // floor status. Floor-control listeners get the same status only when event 0 is used,
            // so a caller wanting both maps must post two tasks.
            default: {
                ConcurrentHashMap<PocFloorEventListener, String> pttPersonalCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
                for (Map.Entry<PocFloorEventListener, String> entry : pttPersonalCalls.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            listener.onNewFloorControlStatus(call, status);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifyNewFloorStatus"), "VOIP", "call is null");
                        }
                    }
                }

                pttPersonalCalls.clear();
                break;
            }
        }
    }
}
