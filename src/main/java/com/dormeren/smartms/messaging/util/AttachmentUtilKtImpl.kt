/*
 * Gates attachment picking behind runtime permissions: the attachment's MIME type decides which
 * permissions are needed, and the success callback runs only when they are already granted or not
 * needed. When one is missing, the request is started instead and success is not called, so the
 * caller must react to the permission result under the request code or through the storage
 * launcher. Storage is requested only below Android 10, while calendar and contact types check
 * their own permission on every SDK.
 */
package com.dormeren.smartms.messaging.util

import android.Manifest
import android.app.Activity
import android.os.Build
import android.util.Pair
import androidx.activity.result.ActivityResultLauncher
import app.util.PermissionChecker
import app.util.PermissionUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

object AttachmentUtilKtImpl {

    private const val LOGGER_MESSAGE_TAG = "MESSAGE"
    private const val LOGGER_ATTACHMENT_TAG = "ATTACHMENT"
    private const val CLASS_NAME = "AttachmentUtilKt"
    private const val TEXT_TYPE_PREFIX = "text/"

    fun askForPermissionByType(activity: Activity, requestCode: Int, type: String?, success: (() -> Unit)?) {

        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "askForPermissionByType"), LOGGER_ATTACHMENT_TAG,
            "ask for permission by type = $type")

        val permissions = getRequiredMediaPermissions()

        // A null type does nothing: no permission is checked and success is never invoked.
        type?.let {
            when {
                // Calendar types are tested before the generic text/ prefix, so they check
                // READ_CALENDAR rather than storage. For example, "text/calendar" checks
                // READ_CALENDAR on any SDK, and "image/png" checks READ_EXTERNAL_STORAGE on API 28
                // but succeeds at once on API 29.
                type.startsWith("text/calendar") || type.startsWith("text/x-vcalendar") -> {
                    handleCheckPermission(
                        activity, requestCode, arrayOf(Manifest.permission.READ_CALENDAR),
                        { success?.invoke() }
                    )
                }
                type.startsWith("application/") || type.startsWith(TEXT_TYPE_PREFIX) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        success?.invoke()
                    } else {
                        handleCheckPermission(
                            activity, requestCode, permissions,
                            { success?.invoke() }
                        )
                    }
                }
                type.startsWith("image/gif") || type.startsWith("image/") -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        success?.invoke()
                    } else {
                        handleCheckPermission(
                            activity, requestCode, permissions,
                            { success?.invoke() }
                        )
                    }
                }
                type.startsWith("video/") -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        success?.invoke()
                    } else {
                        handleCheckPermission(
                            activity, requestCode, permissions,
                            { success?.invoke() }
                        )
                    }
                }
                type.startsWith("vnd.android.cursor.item/contact") || type.startsWith("text/vcard") || type.startsWith(
                    "text/x-vcard"
                ) -> {
                    handleCheckPermission(
                        activity, requestCode, arrayOf(Manifest.permission.READ_CONTACTS),
                        { success?.invoke() }
                    )
                }
                else -> {
                    // Types that no branch matches, such as "audio/mpeg", need no permission and
                    // succeed at once.
                    success?.invoke()
                }
            }
        }
    }

    fun openDocument(
        activity: Activity?,
        mediaType: String,
        requestStoragePermissionLauncher: ActivityResultLauncher<String>,
        success: (() -> Unit)?
    ) {

        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "openDocument"), LOGGER_MESSAGE_TAG,
            "Open doc type : $mediaType"
        )

        // A null activity makes the call do nothing. When the launcher is started, success is not
        // invoked here, and what follows is left to the launcher's registered result callback.
        activity?.apply {
            val hasPermission =
                PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            // The storage permission is only requested below Android 10
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasPermission) {
                requestStoragePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else success?.invoke()
        }
    }

    fun handleCheckPermission(activity: Activity, permissionRequestCode: Int, permissions: Array<String>, success: (() -> Unit)?) {
        // The whole permissions array is requested as soon as one entry is missing, and the method
        // then returns without success; an empty array succeeds immediately.
        for (permission in permissions) {
            if (!PermissionChecker.checkPermission(activity, permission)) {
                PermissionUtil.requestPermissions(
                    activity,
                    permissions,
                    permissionRequestCode,
                )
                return
            }
        }

        success?.invoke()
    }

    fun getRequiredMediaPermissions(): Array<String> {
        // A new single-entry array is built on each call.
        return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

}
