/*
 * Reports whether both RECORD_AUDIO and READ_PHONE_STATE are granted, for call flows built on
 * BaseCallReceiver. It checks each permission separately with PermissionChecker against the
 * receiver's context.
 */
package app.call.base

import android.Manifest
import android.content.Context
import app.util.PermissionChecker
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Base for call flows that need RECORD_AUDIO + READ_PHONE_STATE.
 */
abstract class PermissionAwareCall(context: Context, callInfo: STWVCall) : BaseCallReceiver(context, callInfo) {

    /** RECORD_AUDIO + READ_PHONE_STATE must be granted. */
    override fun isRequiredPermissionGranted(): Boolean {
        // Each permission that is not granted is added to the list. For example, if RECORD_AUDIO
        // is granted and READ_PHONE_STATE is not, one entry remains and the result is false.
        val missing = ArrayList<String>()
        if (!PermissionChecker.checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
            missing.add(Manifest.permission.RECORD_AUDIO)
        }
        if (!PermissionChecker.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            missing.add(Manifest.permission.READ_PHONE_STATE)
        }
        return missing.isEmpty()
    }
}
