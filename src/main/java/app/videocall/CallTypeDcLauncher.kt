/*
 * Builds the intent that opens VideoCallActivity for a call. The intent passes the call's session
 * identifier under "call_id". The required-permission check adds the camera on top of whatever the
 * base class requires.
 */
package app.videocall

import android.Manifest
import android.content.Context
import android.content.Intent
import app.call.base.PermissionAwareCall
import app.util.PermissionChecker
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class CallTypeDcLauncher(context: Context, call: STWVCall) : PermissionAwareCall(
    context, call
) {
    override fun createCallIntent(): Intent {
        val intent = Intent(context, VideoCallActivity::class.java)
        intent.putExtra("call_id", call.sessionIdentifier)
        // NEW_TASK lets the activity start from a non-Activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // CLEAR_TOP reuses an existing VideoCallActivity in the task and finishes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    /** No auto answer: a video call always rings. */
    override val autoAnswerType: Int
        get() = 0

    override fun isRequiredPermissionGranted(): Boolean {
        val permissionsToAsk = ArrayList<String>()
        if (!PermissionChecker.checkPermission(context, Manifest.permission.CAMERA)) permissionsToAsk.add(Manifest.permission.CAMERA)
        // The list can only ever hold CAMERA, so an empty list means the camera is granted. Both
        // checks must pass.
        return super.isRequiredPermissionGranted() && permissionsToAsk.isEmpty()
    }
}
