/*
 * Handles ACTION_MEDIA_BUTTON broadcasts below Android 9, turning headset key events into PTT
 * press and release or debounced media-button clicks on the shared HeadsetManager. Events are
 * dropped from Android 9 on, and on Galmerio devices while a Bluetooth socket is connected. When
 * HeadsetManager is active, each ACTION_DOWN toggles between PTT press and release. Otherwise,
 * play/pause and hook keys are limited to one click per second by down time and passed to the
 * registered IHeadsetActionCallback. The debounce and toggle state live in static fields, so every
 * instance shares them and they persist across registrations.
 */
package com.dormeren.smartms.lib.hardware.api.headset;

import headset.HeadsetManager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import java.io.InvalidClassException;

public class HeadsetMediaButtonReceiver extends BaseReceiver
{

    /**
     * Minimum gap, in milliseconds, between two accepted media-button down times.
     */
    private static final long DELTA_TIME = 1000l;
    /**
     * Starts at -1, so the first event passes the gap check when its down time is at least 999 ms.
     */
    private static long lastEventDownTime = -1;
    private static final String CLASS_NAME = "HeadsetMediaButtonReceiver";
    /**
     * Toggle that decides whether the next ACTION_DOWN means PTT press (false) or release (true).
     */
    private static boolean isActionDownReceived = false;

    public HeadsetMediaButtonReceiver()
    {
        addIntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority 1000 is the top of the range for ordinary app filters, so this receiver runs
        // ahead of lower-priority receivers of the ordered broadcast.
        getIntentFilter().setPriority(1000);
    }

    @Override
    public void onDataReceived(Context context, String intentAction, ValidatingIntent intent)
    {
        // From Android 9 every event is ignored, even though the receiver stays registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            Logger.error(CLASS_NAME, "onDataReceived : ignore media button, started from android 9 media session will handle it");
            return;
        }

        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
        {
            Logger.debug(CLASS_NAME, "onDataReceived : " + intentAction);

            // On Galmerio a connected Bluetooth socket takes the button, so the headset path is
            // skipped.
            if (Build.MANUFACTURER.equalsIgnoreCase("GALMERIO") && STWBluetoothClassicManager.getInstance().isSocketConnected())
            {
                Logger.debug(CLASS_NAME, "onDataReceived: bluetooth device is connected, abord the headset receiver");
                return;
            }
            try
            {
                // getKeyEvent can throw InvalidClassException, which the catch below logs; a null
                // event ends handling.
                KeyEvent event = intent.getKeyEvent(Intent.EXTRA_KEY_EVENT);
                if (event == null)
                {
                    Logger.debug(CLASS_NAME, "KeyEvent is null");
                    return;
                }

                int keyCode = event.getKeyCode();
                int keyAction = event.getAction();
                long eventDownTime = event.getDownTime();
                // In the active state any key code drives the PTT toggle and the debounce is
                // bypassed.
                if (HeadsetManager.getInstance().isActive)
                {
                    Logger.debug(CLASS_NAME, "onDataReceived : isActionDownReceived  = " + isActionDownReceived + " keyAction = " + keyAction);
                    // ACTION_UP is ignored, so with the sequence down, up, down, up the first down
                    // presses and the second down releases.
                    if (keyAction == KeyEvent.ACTION_DOWN)
                    {
                        // each action down alternates between press start and press end
                        if (!isActionDownReceived)
                        {
                            HeadsetManager.getInstance().onHeadsetPttButtonPressed();
                            isActionDownReceived = true;
                        }
                        else
                        {
                            HeadsetManager.getInstance().onHeadsetPttButtonReleased();
                            isActionDownReceived = false;
                        }
                    }
                }
                else
                {
                    // Falls back to the event time, then to elapsed realtime converted from
                    // nanoseconds to milliseconds, so the debounce never compares against a zero
                    // down time.
                    if (eventDownTime == 0)
                    {
                        eventDownTime = event.getEventTime();
                    }
                    if (eventDownTime == 0)
                    {
                        eventDownTime = SystemClock.elapsedRealtimeNanos() / 1000000;
                    }
                    Logger.debug(CLASS_NAME, "event.getDownTime : " + event.getDownTime() + " - event.getEventTime = " + event.getEventTime() + " - SystemClock.elapsedRealtimeNanos = " + SystemClock.elapsedRealtimeNanos() / 1000000);
                    Logger.debug(CLASS_NAME, "onDataReceived : keyCode : " + keyCode + ", keyAction : " + keyAction + ", eventDownTime : " + eventDownTime);

                    // Other key codes are ignored while HeadsetManager is inactive.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
                    {

                        Logger.debug(CLASS_NAME, "onDataReceived : ACTION_MEDIA_BUTTON => keycode = " + keyCode + " - keyAction = " + keyAction + " - eventDownTime = " + eventDownTime);
                        // Example: an accepted down time of 5000 ms makes 5600 ignored (600 <
                        // 1000) and 6100 accepted (1100 >= 1000). Ignored events leave
                        // lastEventDownTime unchanged.
                        if ((eventDownTime - lastEventDownTime) >= DELTA_TIME)
                        {
                            Logger.debug(CLASS_NAME, "onDataReceived : ACTION_MEDIA_BUTTON => delta eventDown times is >= 1000ms : handle media button clicked...");
                            // Recorded before the callback check, so an event that a missing or
                            // declining callback drops still starts a new one-second window.
                            lastEventDownTime = eventDownTime;

                            HeadsetManager headsetManager = HeadsetManager.getInstance();
                            IHeadsetActionCallback callback = headsetManager.headsetActionCallback;
                            // A null callback, or one whose shouldHandleActions returns false,
                            // results only in a log line.
                            if (callback == null || !callback.shouldHandleActions())
                            {
                                Logger.info("HeadsetManager", "onHeadsetMediaButtonClicked : abort handle action");
                            }
                            else
                            {
                                // The field is read again and checked for null before the click is
                                // delivered.
                                IHeadsetActionCallback actionCallback = headsetManager.headsetActionCallback;
                                if (actionCallback != null)
                                {
                                    actionCallback.onHeadsetMediaButtonClicked();
                                }
                            }

                        }
                    }
                }
            }
            catch (InvalidClassException e)
            {
                // Failure to read the key event extra is logged, and the broadcast produces no
                // action.
                Logger.error(CLASS_NAME, "Error when trying to retrieve some extras from Intent!", e);
            }
        }
    }
}
