/*
 * Registers for call-state change notifications, but only when READ_PHONE_STATE is granted. On
 * Android S and later it registers a telephony callback directly. On older versions it posts a
 * PhoneStateTask to the main looper instead. The telephonyCallback, legacyListener and registering
 * fields together act as a guard, so a call made while a registration exists or is pending only
 * logs a message. The concrete subclass is handed to whichever mechanism is used, and callState is
 * reset each time a new registration starts.
 */
package app.media

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Pair
import app.call3.CallStateHolder
import androidx.core.content.ContextCompat
import app.util.CallStateTelephonyCallback
import app.util.LegacyCallStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.concurrent.Executors

/**
 * Both registration paths cast this to CallStateHolder, so a subclass that is not one makes
 * registerToPhoneStateListener throw ClassCastException.
 */
abstract class PhoneStateHelper {

    var telephonyCallback: CallStateTelephonyCallback? = null
    var legacyListener: LegacyCallStateListener? = null

    /**
     * Set before the registration starts, so a second call made while a registration is still
     * pending takes the already-registered branch.
     */
    var registering = false
    /**
     * Starts at 0, which equals TelephonyManager.CALL_STATE_IDLE, and is set back to 0 at the
     * start of each new registration.
     */
    var callState = 0

    fun registerToPhoneStateListener(context: Context) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // All three must be clear to proceed, because a registered callback, a legacy listener
            // or an in-progress registration each counts as already registered.
            if (telephonyCallback == null
                && legacyListener == null
                && !registering
            ) {
                registering = true
                val tm =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                if (tm != null) {
                    callState = 0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("PhoneStateHelperUtil", "registerToPhoneStateListener"),
                            "GSM_CALL",
                            "register to CellularCallListenerApi31 "
                        )
                        // the concrete helper is always a CallStateHolder
                        val callback = CallStateTelephonyCallback(this as CallStateHolder, 1)
                        telephonyCallback = callback
                        // A dedicated single-thread pool delivers the callbacks off the main
                        // thread, one at a time.
                        tm.registerTelephonyCallback(
                            Executors.newFixedThreadPool(1),
                            callback
                        )
                        // The callback is assigned and registered synchronously above, so the
                        // guard can be released at once on this path.
                        registering = false
                    } else {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("PhoneStateHelperUtil", "registerToPhoneStateListener"),
                            "GSM_CALL",
                            "register to CellularCallListener "
                        )
                        // Registration happens later, on the main thread, and this method returns
                        // with registering still true.
                        Handler(Looper.getMainLooper())
                            .post(PhoneStateTask(this as CallStateHolder, tm))
                    }
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("PhoneStateHelperUtil", "registerToPhoneStateListener"),
                        "GSM_CALL",
                        "telephonyManager is null "
                    )
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PhoneStateHelperUtil", "registerToPhoneStateListener"),
                    "GSM_CALL",
                    "already registered to Phone State changes "
                )
            }
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create("PhoneStateHelperUtil", "registerToPhoneStateListener"),
                "GSM_CALL",
                "READ_PHONE_STATE permission not granted ! "
            )
        }
    }

}
