/*
 * Click handler for two kinds of dialog, chosen by which constructor built it. The first
 * constructor sets mode 0 and stores a String key; a click then opens the system
 * overlay-permission screen for this app, registering a result launcher under that key when
 * requestCode is positive. The second constructor sets mode 1 and stores a conversation; a click
 * is passed whole to MessageUtil.handleConversationDialogClick. All fields are fixed at
 * construction, and onClick casts payload back to the type its mode implies.
 */
package app.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.util.MessageUtil
import app.dispatch3.DispatchListener
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts

class OverlayPermissionClickListener2 : DialogInterface.OnClickListener {

    val mode: Int

    val requestCode: Int

    val activity: Activity

    /**
     * Holds the String key for mode 0 or the STWConversation for mode 1. The casts in onClick rely
     * on mode and payload matching as the constructors set them.
     */
    val payload: Any

    val resultCallback: Function1<Boolean, Unit>


    constructor(requestCode: Int, activity: Activity, key: String,
        resultCallback: Function1<Boolean, Unit>
    ) {
        mode = 0
        this.activity = activity
        this.requestCode = requestCode
        this.payload = key
        this.resultCallback = resultCallback
    }

    constructor(
        activity: Activity, conversation: STWConversation, requestCode: Int,
        resultCallback: Function1<Boolean, Unit>
    ) {
        mode = 1
        this.requestCode = requestCode
        this.activity = activity
        this.payload = conversation
        this.resultCallback = resultCallback
    }

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val activity = activity
                val key = payload as String
                val resultCallback = resultCallback
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)
                )
                // A positive requestCode asks for a result through the activity result registry.
                // In this branch only the sign of requestCode matters; its value is not passed on.
                if (requestCode > 0) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("PermissionUtilKt", "checkAndRequestOverlayPermission"),
                        "Permission", "start activity for result"
                    )
                    // Two callbacks are built from the same resultCallback and activity and differ
                    // only in their last argument, 0 and 1. Both are handed to DispatchListener
                    // with id 15.
                    val overlayPermissionCallback: OverlayPermissionCallback =
                        OverlayPermissionCallback(
                            resultCallback, activity,
                            0
                        )
                    val overlayPermissionCallback1: OverlayPermissionCallback =
                        OverlayPermissionCallback(
                            resultCallback, activity,
                            1
                        )
                    // Only activities exposing an activity result registry can launch for a result
                    val launcher = if (activity !is AppCompatActivity) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("ActivityForResultUtilKt", "startActivityForResult"),
                            "APPLICATION", "Your activity does not support the ActivityResultLauncher!"
                        )
                        null
                    } else {
                        // Registering with a key and no LifecycleOwner does not depend on the
                        // activity's lifecycle state, so it can be done from a click at any time.
                        // The launcher stays registered until unregister is called on it.
                        activity.activityResultRegistry.register(
                            key, ActivityResultContracts.StartActivityForResult(),
                            DispatchListener(15, overlayPermissionCallback, overlayPermissionCallback1) as androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>
                        )
                    }
                    // When the activity is not an AppCompatActivity, the launcher is null and
                    // nothing is launched; only the warning is logged.
                    launcher?.launch(intent)
                } else {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("PermissionUtilKt", "checkAndRequestOverlayPermission"),
                        "Permission", "start activity"
                    )
                    // With requestCode zero or negative, the screen opens without a result, so
                    // resultCallback is not called from this path.
                    activity.startActivity(intent)
                }
            }
            else -> {
                val conversation = payload as STWConversation
                val resultCallback = resultCallback
                // The conversation case hands every argument, including the dialog and which, to
                // MessageUtil, which decides what the click does.
                MessageUtil.handleConversationDialogClick(
                    requestCode, activity,
                    conversation, resultCallback, dialogInterface, which
                )
            }
        }
    }
}
