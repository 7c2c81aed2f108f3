/*
 * Runs one small UI or background step, picked by the integer kind, against a target and an
 * argument whose types depend on that kind. Each branch casts target and argument to the types its
 * kind expects, makes one call and returns, so a wrong pairing throws ClassCastException inside
 * run. Kind 14 gathers report files as content URIs and posts them to the uploader's handler, and
 * any kind not listed falls through to a conversation callback.
 */
package app.dispatch

import android.app.Activity
import android.net.Uri
import android.util.Pair
import android.view.Window
import androidx.core.view.WindowCompat
import com.dormeren.smartms.emergency.view.EmergencyAlertButton
import com.dormeren.smartms.emergency.view.EmergencyAmbientListeningCallButton
import com.dormeren.smartms.emergency.view.EmergencyCallButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWTrackingDeviceLocationListener
import com.dormeren.smartms.lib.core.api.messaging.CreateConversationCallback
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import app.callbacks.BaseLoginActivity
import app.dispatch5.AttachmentUploader
import app.geolocation.GeolocationManager
import app.emergency.state.EmergencyAmbientListeningState
import app.emergency.state.EmergencyCallUIState
import app.emergency.state.EmergencyState
import app.media.StringUtil
import app.provider.ContentProviderHelper
import app.storage2.AppStorage

/**
 * Runs one of several small tasks, chosen by [kind], on [target] with [argument].
 */
class ActionTask : Runnable {

    /**
     * Its real type is known only inside run and is set by kind, e.g. AttachmentUploader for 14
     * and Activity for 28.
     */
    val target: Any?
    val kind: Int
    val argument: Any?

    constructor (kind: Int, target: Any?, argument: Any?) {
        this.target = target
        this.kind = kind
        this.argument = argument
    }

    override fun run() {

        when (kind) {
            14 -> {
                target as AttachmentUploader
                // Stays null, not empty, when there is no reports directory or it holds no files,
                // so the handler can receive a null list.
                var crashFileUris: ArrayList<Uri>? = null

                val storageDir = AppStorage.getReportsDir()
                if (!StringUtil.isEmpty(storageDir)) {
                    val traceDir = File(storageDir)
                    // listFiles gives null for a missing directory or an I/O error, and the safe
                    // call then skips the loop.
                    traceDir.listFiles()?.forEach {
                        if (crashFileUris == null) crashFileUris =
                            ArrayList()
                        crashFileUris?.add(
                            Uri.Builder().scheme("content")
                                .authority(ContentProviderHelper.authority).appendPath("crash_file")
                                .appendPath(it.name).build()
                        )
                    }
                }

                // Posts message code 2 carrying Pair(callback, uris); if the uploader has no
                // handler, nothing is sent and the callback is never reached.
                target.handler?.obtainMessage(
                    2,
                    Pair.create(
                        argument as STWLoggerHelper.LoggerCallback<*>,
                        crashFileUris
                    )
                )?.sendToTarget()
                return
            }
            21 -> {
                target as GeolocationManager
                for (listener in target.listeners) {

                    // Every registered listener gets the same error object.
                    listener.onError(argument as GeolocationError)
                }
                return
            }
            23 -> {
                (target as BaseLoginActivity).startLoginWithSmsActivationCode(argument as String)
                return
            }
            24 -> {

                (argument as EmergencyAlertButton).applyEmergencyState(target as EmergencyState)
                return
            }
            25 -> {

                (target as EmergencyAmbientListeningCallButton).applyEmergencyState(argument as EmergencyAmbientListeningState)
                return
            }
            26 -> {

               EmergencyCallButton.updateEmergencyButton(target as EmergencyCallUIState,
                    (argument as EmergencyCallButton))
                return
            }
            28 -> {
                target as Activity
                val theme = argument as String

                val window: Window = target.window
                // Light status-bar appearance is turned on only for exactly "dark"; any other
                // string turns it off.
                WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = theme == "dark"
                return
            }
            else -> {

                // Every kind without its own branch lands here.
                target as CreateConversationCallback
                target.onCompletion(argument as ThreadItem)
                return
            }

        }
    }

}
