/*
 * Handles the result of a floor request. Success is logged and the optional onSuccess action runs.
 * Failure is logged with its message and then dispatched on the CallError code, and some codes are
 * reported back through the optional ContactSearchCallback.
 */
package ptt

import android.Manifest
import android.util.Pair
import app.call4.ContactSearchCallback
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Both callback and onSuccess may be null; each call on them is null-safe, so only logging happens
 * then.
 */
internal class RequestFloorCallback(
    private val repository: PttRepository,
    private val callback: ContactSearchCallback?,
    private val onSuccess: (() -> Unit)?
)  : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "floor requested successfully"
        )
        // Runs on completion only, never on error.
        onSuccess?.invoke()
    }

    override fun onError(error: CallError?) {
        // A null error throws ClassCastException here, before anything is logged.
        val callError = error as CallError
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "fail to request the floor with error " + callError.message
        )
        when (callError.code) {
            // audio permission missing
            5 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository", "handleCallError"),
                    "VOIP_PTT",
                    "ask for PERMISSION_AUDIO_REQUIRED "
                )

                // The RECORD_AUDIO permission name is passed as the only element of the list given
                // to onContactsLoaded; this is how the caller is asked to request that permission.
                callback?.onContactsLoaded(listOf(Manifest.permission.RECORD_AUDIO))
            }
            // transmission denied for the group
            16 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository", "handleCallError"),
                    "VOIP_PTT",
                    "DENY_TRANSMIT_GROUP"
                )
                // Group transmission denial cancels the callback's search, and no permission is
                // requested.
                callback?.cancelSearch()
            }
            else -> {
                // Any other code invokes neither callback.
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository", "handleCallError"),
                    "VOIP_PTT",
                    "error not handled"
                )
            }
        }


    }
}
