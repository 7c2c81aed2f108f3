/*
 * Routes activity results by the request code fixed at construction. Codes 0, 1 and 2 treat the
 * callback value as an ActivityResult and drive the OpenID view model's login, new-session and
 * logout steps. Every other code treats the value as a nullable Uri from a media picker. In the
 * logout branch, a successful result with data ends the session through the view model, while a
 * successful result without data, or any other result, clears local account data; when that
 * clearing finishes, the call is stopped and the session reset on the activity. The media branch
 * must resolve a MIME type before it hands a URI to the message activity.
 */
package com.dormeren.smartms.common.security.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Pair
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.util.SessionUtil
import com.dormeren.smartms.messaging.activity.BaseMessageActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

/**
 * One handler is made per registered launcher, and requestCode alone picks the branch of
 * onActivityResult. Each branch casts the callback value, so the code must match the kind of
 * result that launcher delivers.
 */
class ActivityResultHandler(
    private val activity: OpenIdActivity,
    private val requestCode: Int,
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(callbackInstance: Any?) {
        when (requestCode) {
            // Login result: true is emitted for any RESULT_OK, even when data is null and
            // completeLogin is skipped. Any other result code emits false.
            0 -> {
                val result = callbackInstance as ActivityResult
                val openActivity = activity

                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (data != null) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("OpenIdActivity", "completeOpenIdLogin"),
                            "OpenID",
                            "Finishing authentication with OpenID Connect"
                        )
                        // completeLogin is called before the launcher result is emitted, so
                        // observers of that result see it only after completion has been started.
                        openActivity.openIDViewModel.completeLogin(data)
                    }
                    openActivity.openIDViewModel.emitLoginLauncherResult(true)
                } else {
                    openActivity.openIDViewModel.emitLoginLauncherResult(false)
                }
            }
            // A new session starts only on RESULT_OK with non-null data. A cancel or missing data
            // makes no call and emits nothing.
            1 -> {
                val result = callbackInstance as ActivityResult
                val openActivity = activity
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data
                    data?.let {
                        openActivity.openIDViewModel.startNewSession(it)
                    }
                }
            }
            2 -> {
                val resultActivity = callbackInstance as ActivityResult
                val openActivity = activity

                STWLoggerHelper.LOGGER.d(
                    Pair.create("OpenIdActivity", "openIdLogoutLauncher"),
                    "OpenID",
                    " resultCode = ${resultActivity.resultCode}, data is null = ${resultActivity.data == null}"
                )

                // With data, ending the session is left to the view model. RESULT_OK without data
                // takes the same local clear-account path as a non-OK result.
                if (resultActivity.resultCode == Activity.RESULT_OK) {
                    resultActivity.data?.let { openActivity.openIDViewModel.endSession(it) } ?: run {
                        STWAccountManagerKt.clearAccountData(
                            object : LogoutCallBack {
                                override fun onStart() {
                                    STWLoggerHelper.LOGGER.i(
                                        Pair.create("OpenIdActivity", "clearAppData"),
                                        "OpenID",
                                        "Start logout"
                                    )
                                }

                                override fun onFinish() {
                                    STWLoggerHelper.LOGGER.i(
                                        Pair.create("OpenIdActivity", "clearAppData"),
                                        "OpenID",
                                        "Finish logout"
                                    )
                                    // This runs only once clearing has finished. onError only logs
                                    // the error code and does not reset the session.
                                    SessionUtil.stopCallAndReset(openActivity)
                                }

                                override fun onError(error: STWAccountError) {
                                    STWLoggerHelper.LOGGER.e(
                                        Pair.create("OpenIdActivity", "clearAppData"),
                                        "OpenID",
                                        "onError = ${error.code}",
                                    )
                                }
                            })
                    }
                } else {
                    // A cancelled or failed logout screen still clears local account data, with
                    // the same callback behaviour as above.
                    STWAccountManagerKt.clearAccountData(
                        object : LogoutCallBack {
                            override fun onStart() {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("OpenIdActivity", "clearAppData"),
                                    "OpenID",
                                    "Start logout"
                                )
                            }

                            override fun onFinish() {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("OpenIdActivity", "clearAppData"),
                                    "OpenID",
                                    "Finish logout"
                                )
                                SessionUtil.stopCallAndReset(openActivity)
                            }

                            override fun onError(error: STWAccountError) {
                                STWLoggerHelper.LOGGER.e(
                                    Pair.create("OpenIdActivity", "clearAppData"),
                                    "OpenID",
                                    "onError = ${error.code}",
                                )
                            }
                        })
                }
            }

            else -> {
                // Every other request code is read as a picker result, where null means nothing
                // was picked.
                val uri = callbackInstance as Uri?
                val arrivedActivity = activity as BaseMessageActivity
                if (uri != null) {

                    STWLoggerHelper.LOGGER.i(
                        Pair.create("BaseMessageActivity", "registerForActivityResult"),
                        "MESSAGE", "MediaPicker : Selected URI = $uri"
                    )

                    val mimeType: String? = arrivedActivity.contentResolver.getType(uri)
                    val hasMimeType: Boolean = mimeType != null

                    STWLoggerHelper.LOGGER.i(
                        Pair.create("BaseMessageActivity", "registerForActivityResult"),
                        "MESSAGE", "hasMimeType $hasMimeType"
                    )
                    // mediaUri starts as the picked URI and is replaced only when the resolver
                    // returns no type.
                    var mediaUri: Uri = uri
                    val mediaHasType: Boolean =
                        if (!hasMimeType) {

                            // No MIME type: retry the lookup under the external video media store
                            mediaUri =
                                Uri.withAppendedPath(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    uri.toString().substringAfterLast('/')
                                )
                            arrivedActivity.contentResolver.getType(mediaUri) != null
                        } else {
                            true
                        }


                    STWLoggerHelper.LOGGER.i(
                        Pair.create("BaseMessageActivity", "registerForActivityResult"),
                        "MESSAGE", "hasMimeType $mediaHasType"
                    )
                    if (mediaHasType) {
                        // This receives either the original URI or the rebuilt video URI,
                        // whichever one resolved a type.
                        arrivedActivity.handleMediaPickerResult(selectedMedia = mediaUri)
                    } else {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("BaseMessageActivity", "registerForActivityResult"),
                            "MESSAGE", "No media found"
                        )
                    }
                } else {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("BaseMessageActivity", "registerForActivityResult"),
                        "MESSAGE", "No media selected"
                    )
                }
            }
        }
    }

}
