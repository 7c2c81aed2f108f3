/*
 * Tracks the device's cellular call state for a subclass, which receives changes through
 * onCallStateChanged. registerPhoneStateListener needs READ_PHONE_STATE and picks the mechanism by
 * OS level: on API 31 and above it registers a CallStateTelephonyCallback on the main executor,
 * and below that it posts a PhoneStateTask to the main looper. Unregistering removes the callback
 * directly on API 31 and above and posts a PhoneStateTask otherwise. The kind 0 listeners write
 * each delivered state back into callState and use it to drop repeats.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public abstract class PhoneStateHelper {

    /**
     * Last state passed to onCallStateChanged; it is reset to CALL_STATE_IDLE on registration.
     */
    public int callState;
    public LegacyCallStateListener legacyListener;
    public CallStateTelephonyCallback telephonyCallback;

    /**
     * Called only when the reported state differs from callState, and before callState is updated.
     */
    public abstract void onCallStateChanged(int i);


    public void registerPhoneStateListener(Context context) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0) {
            // A set listener field means registration already happened, so a second call only
            // logs.
            if (telephonyCallback == null && legacyListener == null) {
                TelephonyManager telephonyManager =
                        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                if (telephonyManager != null) {
                    // Starting from idle means a first report of idle is suppressed, while
                    // off-hook or ringing at registration time is delivered.
                    callState = TelephonyManager.CALL_STATE_IDLE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        STWLoggerHelper.LOGGER.i(Pair
                                .create("PhoneStateHelperUtil", "registerToPhoneStateListener"), "GSM_CALL", "register to CellularCallListenerApi31 ");
                        CallStateTelephonyCallback callback = telephonyCallback = new CallStateTelephonyCallback(this, 0);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                    } else {
                        // Older devices register through PhoneStateTask, posted to run on the main
                        // thread.
                        STWLoggerHelper.LOGGER.i(Pair
                                .create("PhoneStateHelperUtil", "registerToPhoneStateListener"), "GSM_CALL", "register to CellularCallListener ");
                        (new Handler(Looper.getMainLooper())).post(new PhoneStateTask(this, telephonyManager));
                    }
                } else STWLoggerHelper.LOGGER.w(Pair
                        .create("PhoneStateHelperUtil", "registerToPhoneStateListener"), "GSM_CALL", "telephonyManager is null ");
            } else
                STWLoggerHelper.LOGGER.d(Pair
                        .create("PhoneStateHelperUtil", "registerToPhoneStateListener"), "GSM_CALL", "already registered to Phone State changes ");
        } else
            STWLoggerHelper.LOGGER.i(Pair
                    .create("PhoneStateHelperUtil", "registerToPhoneStateListener"), "GSM_CALL", "READ_PHONE_STATE permission not granted ! ");
    }

    /**
     * No permission check is made here, and nothing happens when the listener field for this OS
     * level is null.
     */
    public void unregisterPhoneStateListener(Context context) {
        TelephonyManager telephonyManager =
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (telephonyCallback != null) {
                    STWLoggerHelper.LOGGER.i(Pair
                            .create("PhoneStateHelperUtil", "unregisterFromPhoneStateListener"), "GSM_CALL", "unregister from CellularCallListenerApi31 ");
                    // The field is cleared after unregistering, so a later register call can set
                    // up a new callback.
                    CallStateTelephonyCallback callback = telephonyCallback;
                    if (callback != null)
                        telephonyManager.unregisterTelephonyCallback(callback);
                    telephonyCallback = null;
                }
            } else {
                // Unregistration uses the PhoneStateTask constructor with the manager first, the
                // reverse of the argument order used for registration.
                if (legacyListener != null) {
                    STWLoggerHelper.LOGGER.i(Pair
                            .create("PhoneStateHelperUtil", "unregisterFromPhoneStateListener"), "GSM_CALL", "unregister from CellularCallListener ");
                    (new Handler(Looper.getMainLooper()))
                            .post(new PhoneStateTask(telephonyManager, this));
                }
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair
                    .create("PhoneStateHelperUtil", "unregisterFromPhoneStateListener"), "GSM_CALL", "telephonyManager is null ");
        }
    }
}
