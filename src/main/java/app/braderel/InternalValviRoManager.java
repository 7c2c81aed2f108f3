/*
 * Process-wide holder of ValviRo callback sets, plus static helpers that start, stop and reset the
 * ValviRo service through ValviRoManager and ValviRoSettings. Start and stop each send a user
 * activity event to ValviRoManager before the service call itself. acknowledgeDradaVoAlert fans
 * one acknowledgement out to the ValviRoAccessController event bus and then to every registered
 * DradaVoCallback. DradaVoDetector and DradaVoTimerObserver notify the same dradaVoCallbacks set
 * through getInstance.
 */
package app.braderel;

import app.api.EventBus;
import app.valviro.ValviRoManager;
import valviro.ValviRoAccessController;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent;
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.DradaVoEvents;
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashSet;

public final class InternalValviRoManager {
    public static InternalValviRoManager instance;
    // startListeners holds the ValviRoCallbacks that STWValviRoManager.registerToValviRoEvent adds.
    public final HashSet<STWValviRoManager.ValviRoCallback> startListeners = new HashSet<>();
    /**
     * Each set is a HashSet, so adding a callback that is already present keeps a single entry and
     * it is notified once.
     */
    public final HashSet<STWValviRoManager.ValviRoCallback> stopListeners = new HashSet<>();
    public final HashSet<STWValviRoManager.DradaVoCallback> dradaVoCallbacks = new HashSet<>();
    public final HashSet<STWValviRoManager.PositiveSecurityCallback> positiveSecurityCallbacks = new HashSet<>();

    /**
     * The null check and the creation share the class lock, so concurrent first calls create a
     * single instance.
     */
    public static InternalValviRoManager getInstance() {
        synchronized(InternalValviRoManager.class) {
            if(instance == null) {
                instance = new InternalValviRoManager();
            }
        }
        return instance;
    }

    public static void stopValviRoService(Context context) {
        Logger.i(Pair.create("InternalValviRoManager", "stopValviRoService"), "LONE_WORKER", "send UserActivity request with eventType = ValviRoDeactivated");
        ValviRoManager.getInstance().sendUserActivity(-1, "ValviRoDeactivated");
        ValviRoManager.getInstance().stopValviRo(context);
    }

    public static void launchValviRoService(Context context, boolean isResubmit, boolean dradaVoEnabled, boolean requiresPrecalibration, ValviRoStartCallback callback) {
        // The start runs when isResubmit is true or the state differs from 2. With state 2 and no
        // resubmit, only the already-started message is logged. For example, state 2 with
        // isResubmit true starts again anyway.
        if(isResubmit || ValviRoManager.getInstance().getValviRoState() != 2) {
            // The precalibration flag is saved before startValviRo is called, so it is already
            // stored when the start begins.
            ValviRoSettings.putValviRoPhoneIsLocked(requiresPrecalibration);
            Logger.i(Pair.create("InternalValviRoManager", "launchValviRoService"), "LONE_WORKER", "send UserActivity request with eventType = ValviRoActivated");
            ValviRoManager.getInstance().sendUserActivity(-1, "ValviRoActivated");
            ValviRoManager.getInstance().startValviRo(context, dradaVoEnabled, callback);
        } else {
            Logger.i(Pair.create("InternalValviRoManager", "launchValviRoService"), "LONE_WORKER", "ValviRoService is already started");
        }

    }

    /**
     * Only the stored references change here; the in-memory references of a running
     * DradaVoDetector are not touched.
     */
    public static void resetAngleReferences() {
        ValviRoSettings.putPitchAngleRef(-1);
        ValviRoSettings.putRollAngleRef(-1);
        ValviRoSettings.putOrientationRef(-1);
    }

    /**
     * An empty id does nothing. A non-numeric id makes Integer.parseInt throw
     * NumberFormatException before any event goes out. For "42", both bus events carry 42 and each
     * callback gets the string "42".
     */
    public final void acknowledgeDradaVoAlert(String activityId) {
        if(!activityId.isEmpty()) {
            EventBus eventBus = ValviRoAccessController.instance;
            eventBus.dispatch(new DradaVoEvents.DradaVoAlertAcknowledge(Integer.parseInt(activityId)));
            eventBus.dispatch(new ValviRoProtectionEvent.DradaVoAlertAcknowledge(Integer.parseInt(activityId)));
            for(STWValviRoManager.DradaVoCallback callback: (HashSet<STWValviRoManager.DradaVoCallback>) this.dradaVoCallbacks) {
                callback.dradaVoAlertAcknowledged(activityId);
            }
        }
    }

}
