package headset;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.os.Build;

import com.dormeren.smartms.lib.hardware.api.headset.HeadsetMediaButtonReceiver;
import com.dormeren.smartms.lib.hardware.api.headset.IHeadsetActionCallback;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;

/**
 * Headset button state behind STWHeadsetManager and the headset receivers: the registered
 * button receivers and the action callback that button presses go to.
 */
public final class HeadsetManager {
    private static final String CLASS_NAME = "HeadsetManager";

    private static final HeadsetManager INSTANCE = new HeadsetManager();

    /** Receives the button actions; set on registration. */
    public IHeadsetActionCallback headsetActionCallback;
    /** Toggle (Savox) mode: each press alternates between button pressed and released. */
    public boolean isActive;
    public BaseReceiver atxReceiver;
    /** Media button receiver, below Android 9. */
    public BaseReceiver mediaButtonReceiver;
    /** Media browser connected to BackgroundAudioService, from Android 9. */
    public Object mediaBrowser;

    private HeadsetManager() {
    }

    public static HeadsetManager getInstance() {
        return INSTANCE;
    }

    public boolean canHandleAction() {
        return headsetActionCallback != null && headsetActionCallback.shouldHandleActions();
    }

    /**
     * From Android 9 the media buttons reach BackgroundAudioService's media session, which a
     * connected media browser keeps running; before, HeadsetMediaButtonReceiver gets them.
     */
    public void registerForHeadsetMediaButtonCallback(Context context, boolean savoxMode, IHeadsetActionCallback callback) {
        Logger.info(CLASS_NAME, "register For Headset Media Button Callback, savoxMode = " + savoxMode);
        headsetActionCallback = callback;
        isActive = savoxMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mediaBrowser == null) {
                ComponentName service = new ComponentName(context.getPackageName(),
                        "com.dormeren.smartms.lib.hardware.api.headset.BackgroundAudioService");
                MediaBrowserCompat browser = new MediaBrowserCompat(context, service, new MediaBrowserCompat.ConnectionCallback(), null);
                browser.connect();
                mediaBrowser = browser;
            }
        } else if (mediaButtonReceiver == null) {
            BaseReceiver receiver = new HeadsetMediaButtonReceiver();
            context.registerReceiver(receiver, receiver.getIntentFilter());
            mediaButtonReceiver = receiver;
        }
    }

    public void onHeadsetPttButtonPressed() {
        onButton(true, "onHeadsetPttButtonPressed");
    }

    public void onHeadsetPttButtonReleased() {
        onButton(false, "onHeadsetPttButtonReleased");
    }

    private void onButton(boolean pressed, String action) {
        if (!canHandleAction()) {
            Logger.info(CLASS_NAME, action + " : abort handle action");
            return;
        }
        if (pressed) {
            headsetActionCallback.onHeadsetButtonPressed();
        } else {
            headsetActionCallback.onHeadsetButtonReleased();
        }
    }
}
