/*
 * Links headset plug events to the media-button callback and to listeners kept by MainManager.
 * Plugging in registers mainManager.headsetAtxListener for media-button events, using the toggle
 * flag read through LogHelper.readBoolean(2131034154). Unplugging unregisters it. After the
 * register or unregister call returns, MainManager's plug listeners are told true or false.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.hardware.headset.IHeadSetListener;
import com.dormeren.smartms.lib.hardware.api.headset.STWHeadsetManager;

import logging.LogHelper;

public final class HeadSetPlugListener implements IHeadSetListener {

    public final MainManager mainManager;

    public HeadSetPlugListener(MainManager mainManager) {
        this.mainManager = mainManager;
    }

    @Override
    public final void onHeadSetPlugged() {
        boolean isToggleModeDisabled = LogHelper.readBoolean(2131034154);
        LOGGER.d(create("MainManager", "onHeadSetPlugged"), "HARDWARE",
                "registerForHeadsetMediaButtonCallback, isToggleModeDiabled = " + isToggleModeDisabled);
        // The flag is read again on each plug-in, so a changed value applies from the next
        // plug-in.
        STWHeadsetManager.getInstance().registerForHeadsetMediaButtonCallback(MainApplication.getContext(), isToggleModeDisabled, mainManager.headsetAtxListener);
        notifyHeadsetPlugListeners(true);
    }

    @Override
    public final void onHeadSetUnplugged() {
        LOGGER.d(create("MainManager", "onHeadSetUnplugged"), "HARDWARE", "unregister From HeadsetMediaButton Callbacks");
        STWHeadsetManager.getInstance().unregisterForHeadsetMediaButtonCallback(MainApplication.getContext());
        notifyHeadsetPlugListeners(false);
    }

    /** Iterates over a copy, so a listener may remove itself while being told. */
    private void notifyHeadsetPlugListeners(boolean plugged) {
        for (kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> listener : new java.util.ArrayList<>(mainManager.getHeadsetPlugListeners())) {
            listener.invoke(plugged);
        }
    }

}
