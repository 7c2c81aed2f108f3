/*
 * Turns headset button events into push-to-talk and emergency actions through
 * HardwareButtonModeManager and VoipCallUtil. shouldHandleActions ties every action to
 * MainManager.isApplicationAlive. The PTT button maps straight to press and release. The media
 * button talks on the tail-time channel or on the last used one. The SOS button picks one
 * emergency action by priority. The SOS press and release handlers work out the same choice,
 * passing 0 for press and 1 for release, so a release matches its press as long as the conditions
 * do not change in between.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.StringUtils;
import app.util.VoipCallUtil;

import android.content.Context;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.lib.hardware.api.headset.IHeadsetActionCallback;

public final class HeadsetActionHandler implements IHeadsetActionCallback {

    public final MainManager mainManager;

    public HeadsetActionHandler(MainManager mainManager) {
        this.mainManager = mainManager;
    }

    @Override
    public final boolean shouldHandleActions() {
        return MainManager.isApplicationAlive();
    }

    @Override
    public final void onHeadsetButtonPressed() {
        LOGGER.d(create("MainManager", "onHeadsetButtonPressed"), "HARDWARE", "mHeadsetActionCallback ");
        HardwareButtonModeManager.pressPttAction(null, false);
    }

    @Override
    public final void onHeadsetButtonReleased() {
        LOGGER.d(create("MainManager", "onHeadsetButtonReleased"), "HARDWARE", "mHeadsetActionCallback ");
        HardwareButtonModeManager.releasePttAction(null, false);
    }

    @Override
    public final void onHeadsetMediaButtonClicked() {
        LOGGER.d(create("MainManager", "onHeadsetMediaButtonClicked"), "HARDWARE", "mHeadsetActionCallback ");

        HardwareButtonModeManager.getInstance();
        Context context = MainApplication.getContext();
        String channelTailTimeSessionId = VoipCallUtil.retrieveChannelTailTimeId(MainApplication.getContext());
        // With no tail-time session, the last used PTT channel is requested and an empty id is
        // passed. Otherwise the tail-time id is passed and the last-used lookup is off.
        boolean shouldRetrieveLastUsedPttChannel = StringUtils.isEmpty(channelTailTimeSessionId);
        LOGGER.d(create("HardwareButtonModeManager", "handlePttButtonActionReceivedFromSupportedDevice"), "HARDWARE",
                "channelTailTimeSessionId = " + channelTailTimeSessionId);
        VoipCallUtil.performPushTalkAction(
                0,
                false, shouldRetrieveLastUsedPttChannel,
                (StringUtils.isEmpty(channelTailTimeSessionId)) ? "" : channelTailTimeSessionId);

    }

    @Override
    public final void onHeadsetSosButtonPressed() {
        LOGGER.d(create("MainManager", "onHeadsetSosButtonPressed"), "HARDWARE", "mHeadsetActionCallback ");
        // Priority is ambient listening first, then an emergency call, which needs both
        // walkie-talkie and emergency calls allowed. Last comes an alert, which needs a configured
        // type other than 0, message state 0 and permission. If none applies, the press does
        // nothing.
        boolean canStartEmergencyAmbientListeningCall = STWEmergencyApi.INSTANCE.isEmergencyAmbientListeningAllowed();
        boolean canStartEmergencyCall = STWCallManager.getInstance().isWalkieTalkieAllowed(MainApplication.getContext()) && STWEmergencyApi.INSTANCE.isEmergencyCallAllowed();
        boolean canStartEmergencyAlert = STWEmergencyApi.INSTANCE.getConfiguredEmergencyMessageType() != 0L && STWEmergencyApi.INSTANCE.getEmergencyMessageState() == 0 && STWEmergencyApi.INSTANCE.isEmergencyMessageAllowed();
        LOGGER.d(create("MainManager", "onHeadsetSosButtonPressed"), "VOIP",
                "canStartEmergencyAmbientListeningCall = " + canStartEmergencyAmbientListeningCall + " , " +
                        "canStartEmergencyCall = " + canStartEmergencyCall + " , canStartEmergencyAlert = " + canStartEmergencyAlert);
        if (canStartEmergencyAmbientListeningCall) {
            HardwareButtonModeManager.executeHardwareAction(0, 4);
        } else if (canStartEmergencyCall) {
            // An emergency call that is already running turns the press into an ordinary PTT press
            // instead of starting another call. For example, with ambient listening off,
            // walkie-talkie and emergency calls allowed and a call in progress, the press ends in
            // performPttAction(0).
            boolean existStartedEmergencyCall = MainManager.isEmergencyCallInProgress();
            LOGGER.d(create("MainManager", "onHeadsetSosButtonPressed"), "VOIP", "existStartedEmergencyCall = " + existStartedEmergencyCall);
            if (existStartedEmergencyCall) {
                HardwareButtonModeManager.getInstance().performPttAction(0);
            } else {
                HardwareButtonModeManager.executeHardwareAction(0, 3);
            }
        } else if (canStartEmergencyAlert) {
            HardwareButtonModeManager.executeHardwareAction(0, 2);
        }
    }

    @Override
    public final void onHeadsetSosButtonReleased() {
        LOGGER.d(create("MainManager", "onHeadsetSosButtonReleased"), "HARDWARE", "mHeadsetActionCallback ");

        // The choice is worked out again on release, not remembered from the press. The second
        // argument to executeHardwareAction follows the same cases: 4 for ambient listening, 3 for
        // an emergency call, 2 for an alert.
        boolean canStartEmergencyAmbientListeningCall = STWEmergencyApi.INSTANCE.isEmergencyAmbientListeningAllowed();
        boolean canStartEmergencyCall = STWCallManager.getInstance().isWalkieTalkieAllowed(MainApplication.getContext()) && STWEmergencyApi.INSTANCE.isEmergencyCallAllowed();
        boolean canStartEmergencyAlert = STWEmergencyApi.INSTANCE.getConfiguredEmergencyMessageType() != 0L && STWEmergencyApi.INSTANCE.getEmergencyMessageState() == 0 && STWEmergencyApi.INSTANCE.isEmergencyMessageAllowed();
        LOGGER.d(create("MainManager", "onHeadsetSosButtonReleased"), "VOIP",
                "canStartEmergencyAmbientListeningCall = " + canStartEmergencyAmbientListeningCall + " , "
                        + "canStartEmergencyCall = " + canStartEmergencyCall + " , canStartEmergencyAlert = " + canStartEmergencyAlert);
        if (canStartEmergencyAmbientListeningCall) {
            HardwareButtonModeManager.executeHardwareAction(1, 4);
        } else if (canStartEmergencyCall) {
            boolean existStartedEmergencyCall = MainManager.isEmergencyCallInProgress();
            LOGGER.d(create("MainManager", "onHeadsetSosButtonReleased"),
                    "VOIP", "existStartedEmergencyCall = " + existStartedEmergencyCall);
            if (existStartedEmergencyCall) {
                HardwareButtonModeManager.getInstance().performPttAction(1);
            } else {
                HardwareButtonModeManager.executeHardwareAction(1, 3);
            }
        } else if (canStartEmergencyAlert) {
            HardwareButtonModeManager.executeHardwareAction(1, 2);
        }
    }
}
