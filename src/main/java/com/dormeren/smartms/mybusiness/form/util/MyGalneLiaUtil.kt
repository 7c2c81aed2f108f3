/*
 * Starts the capture, pick and view screens behind a form's attachment buttons and hands their
 * results back through callbacks. Each capture or pick entry point first checks runtime
 * permissions with PermissionUtil. When any permission is missing, it calls requestForPermission
 * with three lambdas: the first calls the matching open method, the second only logs, and the
 * third logs and shows a PermissionUtil2 dialog naming the missing permission. The open methods
 * build an Intent and pass it, with the caller's key and onResult, to
 * initializeActivityResultLauncher. openAttachment works the other way: it resolves a stored
 * FileDataItem to a URI through STWProcessManager and picks a screen by media type.
 */
package com.dormeren.smartms.mybusiness.form.util

import android.Manifest
import android.Manifest.permission
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.dormeren.smartms.lib.camera.SwCameraLib
import com.dormeren.smartms.lib.camera.configuration.SwCameraLibConfiguration
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import app.callbacks.BaseMediaPreviewActivity
import com.dormeren.smartms.ui.activity.CalendarDetailActivity
import com.dormeren.smartms.ui.activity.MBMediaPreviewActivity
import com.dormeren.smartms.ui.activity.VCardContactDetailsActivity
import app.util.FileUtil
import com.dormeren.smartms.scheduling.util.W3CDateFormat
import com.teamontherun.R

import java.io.File
import java.util.Date

import utils.LocationUtil
import utils.MimeTypeUtil
import app.util.PermissionUtil
import utils.initializeActivityResultLauncher
import utils.openFileAttachment
import utils.openFileWithMimeType
import utils.openUrlInGoogleMap
import utils.requestForPermission
import app.util.PermissionUtil2

/**
 * A Kotlin object with no fields, so callers use MyGalneLiaUtil.method without an instance and
 * separate flows share no state here.
 */
object MyGalneLiaUtil {

    /**
     * Returns early, with a warning log and without launching anything or calling onResult, when
     * the camera cache path is null or empty or the directory cannot be made.
     * handleOpenPictureCamera is the entry that checks CAMERA first.
     */
    fun openPhotoCamera(activity: Activity, key: String, onResult: (Intent?) -> Unit) {
        val imagePath = FileUtil.getCameraCacheDirectory(activity)
        if (imagePath.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.w(
                    Pair.create("MyGalneLiaUtil", "openPhotoCamera"),
                    "MY_BUSINESSWIDGET"
            ) { "failed to create a file to save image" }
            return
        }
        val imageFile = File(imagePath)
        // The directory is ensured before the camera is configured, so the library is never given
        // an output path that does not exist; a false result stops the flow here.
        if (!FileUtil.ensureDirectoryExists(imageFile)) {
            STWLoggerHelper.LOGGER.w(
                    Pair.create("MyGalneLiaUtil", "openPhotoCamera"),
                    "MY_BUSINESSWIDGET"
            ) { "failed to create a file to save image" }
            return
        }
        // The numeric settings pass straight through to the camera library. Compared with
        // openVideoCamera, only mediaAction differs, and the video path also sets videoFileSize.
        val builder = SwCameraLibConfiguration.Builder(activity, 0)
        builder.mediaAction = 49
        builder.mediaQuality = 20
        builder.cameraFace = 34
        builder.mediaResultBehaviour = 1
        builder.outPutDirectoryPath = imageFile.absolutePath
        // The name pattern goes down to milliseconds through SSS.
        builder.mediaNamePattern = "yyyy-MM-dd-HH-mm-ss_SSS"
        builder.zoomDisplayMode = 98
        // The configured library is asked only for its launch Intent; the actual launch happens
        // inside initializeActivityResultLauncher under the caller's key.
        val intent = SwCameraLib(builder.build()).intent

        // The method's return type is Unit, so this return just ends the method after the Intent
        // is handed over.
        return intent.initializeActivityResultLauncher(activity, key, onResult)
    }

    /**
     * Opens the camera at once when CAMERA is already held; otherwise it requests CAMERA and opens
     * the camera only from the first callback. Neither of the other two callbacks calls onResult.
     */
    fun handleOpenPictureCamera(activity: Activity, key: String, onResult: (Intent?) -> Unit) {
        val cameraPermissionGranted = PermissionUtil.hasPermission(
                activity,
                Manifest.permission.CAMERA
        )
        if (cameraPermissionGranted) {
            openPhotoCamera(activity, key, onResult)
        } else {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(
                            "MyGalneLiaUtil",
                            "handleOpenPictureCamera"
                    ), "MY_BUSINESSWIDGET"
            ) { "Request camera permission for marshmallow device => $cameraPermissionGranted" }
            // Argument order matters: the activity and key come first, then the open-camera
            // lambda, the log-only lambda and the dialog lambda, and the permissions to request
            // come last. The same key and onResult are reused when the first lambda reruns
            // openPhotoCamera.
            requestForPermission(
                    activity, key, {
                STWLoggerHelper.LOGGER.d(
                        Pair.create(
                                "MyGalneLiaUtil",
                                "handleOpenPictureCamera"
                        ), "MY_BUSINESSWIDGET"
                ) { "access to the camera is allowed, open the camera" }
                openPhotoCamera(activity, key, onResult)
            },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "handleOpenPictureCamera"
                                ), "MY_BUSINESSWIDGET"
                        ) { "access to the camera is not granted, the user has rejected the request" }
                    },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "handleOpenPictureCamera"
                                ), "MY_BUSINESSWIDGET"
                        ) { "access to the camera is denied, the user has checked the Don't ask again." }
                        PermissionUtil2.showRequestPermissionDialog(activity,
                                arrayOf(activity.getString(R.string.require_permission_camera)), 0, null
                        )
                    }, Manifest.permission.CAMERA
            )
        }
    }

    /**
     * Video counterpart of openPhotoCamera, with the same cache-directory checks and early
     * returns. videoMaxSize is scaled by 1024 * 1024 before it reaches the library.
     */
    fun openVideoCamera(activity: Activity, key: String, videoMaxSize: Long, onResult: (Intent?) -> Unit) {
        val imagePath = FileUtil.getCameraCacheDirectory(activity)
        if (imagePath.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.w(
                    Pair.create("MyGalneLiaUtil", "openVideoCamera"),
                    "MY_BUSINESSWIDGET"
            ) { "failed to create a file to save video" }
            return
        }
        val videoFile = File(imagePath)
        if (!FileUtil.ensureDirectoryExists(videoFile)) {
            STWLoggerHelper.LOGGER.w(
                    Pair.create("MyGalneLiaUtil", "openVideoCamera"),
                    "MY_BUSINESSWIDGET"
            ) { "failed to create a file to save video" }
            return
        }
        val builder = SwCameraLibConfiguration.Builder(activity, 0)
        builder.mediaAction = 50
        builder.mediaQuality = 20
        builder.cameraFace = 34
        builder.mediaResultBehaviour = 1
        builder.outPutDirectoryPath = videoFile.absolutePath
        // Example: videoMaxSize 25 gives 25 * 1024 * 1024 = 26214400. The arithmetic is Long, so
        // it wraps only from 8796093022208 upward; zero or a negative input passes through as 0 or
        // a negative value.
        builder.videoFileSize = videoMaxSize * 1024 * 1024
        builder.mediaNamePattern = "yyyy-MM-dd-HH-mm-ss_SSS"
        builder.zoomDisplayMode = 98
        val intent = SwCameraLib(builder.build()).intent

        return intent.initializeActivityResultLauncher(activity, key, onResult)
    }

    /**
     * Needs both CAMERA and RECORD_AUDIO. If either is missing, both are requested together, and
     * only the first callback goes on to openVideoCamera with the same size limit, key and
     * onResult.
     */
    fun handleOpenVideoCamera(activity: Activity, key: String, videoMaxSize: Long, onResult: (Intent?) -> Unit) {
        val cameraPermissionGranted = PermissionUtil.hasPermission(
                activity,
                Manifest.permission.CAMERA
        )
        val microphonePermissionGranted = PermissionUtil.hasPermission(
                activity,
                Manifest.permission.RECORD_AUDIO
        )
        if (cameraPermissionGranted && microphonePermissionGranted) {
            openVideoCamera(activity, key, videoMaxSize, onResult)
        } else {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(
                            "MyGalneLiaUtil",
                            "handleOpenVideoCamera"
                    ), "MY_BUSINESSWIDGET"
            ) { "Request camera & microphone permissions for marshmallow device => cameraPermissionGranted = $cameraPermissionGranted - microphonePermissionGranted = $microphonePermissionGranted" }
            requestForPermission(
                    activity, key, {
                STWLoggerHelper.LOGGER.d(
                        Pair.create(
                                "MyGalneLiaUtil",
                                "handleOpenVideoCamera"
                        ), "MY_BUSINESSWIDGET"
                ) { "access to the camera & microphone are allowed" }
                openVideoCamera(activity, key, videoMaxSize, onResult)
            },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "handleOpenVideoCamera"
                                ), "MY_BUSINESSWIDGET"
                ) { "access to the camera or microphone is not granted, the user has rejected the request" }
                    },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "handleOpenVideoCamera"
                                ), "MY_BUSINESSWIDGET"
                ) { "access to the camera or microphone is denied, the user has checked the Don't ask again." }
                        // The dialog lists two rationale strings, camera then microphone, in the
                        // same order as the two permissions named after the lambdas.
                        PermissionUtil2.showRequestPermissionDialog(activity,
                                arrayOf(
                                        activity.getString(R.string.require_permission_camera),
                                        activity.getString(R.string.require_permission_microphone)
                                ), 0, null
                        )
                    },
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            )
        }
    }

    /**
     * Chooses a screen by mediaType. Images, audio and video go to openMediaPreview, except GIF
     * images, which go to openFileAttachment. Contacts and calendar items open their detail
     * activities, locations go to the map URL helper, and files and documents go to
     * openFileWithMimeType. A mediaType that matches no branch does nothing, because the when has
     * no else. In the image, audio, video and file branches, a null URI produces the
     * attachment_error_file_unexist toast instead of opening anything.
     */
    fun openAttachment(context: Context, key: String, fileDataItem: FileDataItem) {
        //handle attachments button click
        when (fileDataItem.mediaType) {
            FileDataItem.FileMediaType.TYPE_IMAGE.type -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("MyGalneLiaUtil", "openAttachment"),
                        "MY_BUSINESSWIDGET"
                ) { "Image button is pressed" }

                // The image and video branches look up the URI by key and attachment only, while
                // the audio and file branches also pass fileName. A null fileAttachment throws
                // NullPointerException at the !! before any check.
                val fileUri = STWProcessManager.getInstance()
                        .getAttachmentFileUri(key, fileDataItem.fileAttachment!!)

                if (fileUri == null) {
                    STWLoggerHelper.LOGGER.w(
                            Pair.create("MyGalneLiaUtil", "openAttachment"),
                            "MY_BUSINESSWIDGET"
                    ) { "The fileUri is null" }
                    Toast.makeText(context, R.string.attachment_error_file_unexist, Toast.LENGTH_SHORT)
                            .show()
                } else if (fileDataItem.mimeType.equals("image/gif", ignoreCase = true)) {
                    // A failure in openFileAttachment is only logged; no toast is shown, unlike
                    // the null-URI case.
                    try {
                        openFileAttachment(context, fileUri)
                    } catch (e: Exception) {
                        STWLoggerHelper.LOGGER.e(
                                Pair.create("MyGalneLiaUtil", "openAttachment"),
                                e,
                                "MY_BUSINESSWIDGET"
                        ) { "Error occurred when open attachment" }
                    }
                } else {
                    // fileName may be null here; it is passed on as the preview title.
                    openMediaPreview(
                            context,
                            fileUri,
                            fileDataItem.fileName,
                            fileDataItem.mediaType!!
                    )
                }
            }
            FileDataItem.FileMediaType.TYPE_AUDIO.type -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("MyGalneLiaUtil", "openAttachment"),
                        "MY_BUSINESSWIDGET"
                ) { "audio button is pressed" }
                // The audio lookup also takes fileName, so a null fileName throws
                // NullPointerException before the lookup, which the image and video branches do
                // not do.
                val attachmentUri = STWProcessManager.getInstance().getAttachmentFileUri(
                        key,
                        fileDataItem.fileAttachment!!, fileDataItem.fileName!!
                )
                if (attachmentUri == null) {
                    STWLoggerHelper.LOGGER.w(
                            Pair.create("MyGalneLiaUtil", "openAttachment"),
                            "MY_BUSINESSWIDGET"
                    ) { "the attachmentUri is null" }
                    Toast.makeText(context, R.string.attachment_error_file_unexist, Toast.LENGTH_SHORT)
                            .show()
                } else {
                    openMediaPreview(
                            context,
                            attachmentUri,
                            fileDataItem.fileName,
                            fileDataItem.mediaType!!
                    )
                }
            }
            FileDataItem.FileMediaType.TYPE_VIDEO.type -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("MyGalneLiaUtil", "openAttachment"),
                        "MY_BUSINESSWIDGET"
                ) { "Video Image button is pressed" }

                // Same shape as the audio branch, but the lookup leaves out fileName, as the image
                // branch does.
                val attachmentUri = STWProcessManager.getInstance()
                        .getAttachmentFileUri(key, fileDataItem.fileAttachment!!)
                if (attachmentUri == null) {
                    STWLoggerHelper.LOGGER.w(
                            Pair.create("MyGalneLiaUtil", "openAttachment"),
                            "MY_BUSINESSWIDGET"
                    ) { "the attachmentUri is null" }
                    Toast.makeText(context, R.string.attachment_error_file_unexist, Toast.LENGTH_SHORT)
                            .show()
                } else {
                    openMediaPreview(
                            context,
                            attachmentUri,
                            fileDataItem.fileName,
                            fileDataItem.mediaType!!
                    )
                }
            }
            FileDataItem.FileMediaType.TYPE_CONTACT.type -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("MyGalneLiaUtil", "openAttachment"),
                        "MY_BUSINESSWIDGET"
                ) { "contact button is pressed" }
                // The contact screen gets the item's MIME type as the Intent type and the
                // looked-up URI under EXTRA_STREAM. The URI is not checked for null, so a null
                // value is passed on as is.
                val intent2 = Intent(context, VCardContactDetailsActivity::class.java)
                val fileContactUri = STWProcessManager.getInstance()
                        .getAttachmentFileUri(key, fileDataItem.fileAttachment!!)

                intent2.type = fileDataItem.mimeType
                intent2.putExtra(Intent.EXTRA_STREAM, fileContactUri)
                intent2.putExtra("mode", 0)
                // No FLAG_ACTIVITY_NEW_TASK is added here or in the other startActivity calls of
                // this object, so context must be an Activity context for the launch to succeed.
                context.startActivity(intent2)
            }
            FileDataItem.FileMediaType.TYPE_CALENDAR.type -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("MyGalneLiaUtil", "openAttachment"),
                        "MY_BUSINESSWIDGET"
                ) { "calendar button is pressed" }
                val intent2 = Intent(context, CalendarDetailActivity::class.java)
                // Only the title, description and start time are filled in. eventTitle,
                // eventSummary and eventStartDate must be non-null, or a !! throws before the
                // activity starts.
                val calendarEventModel = CalendarEventModel()
                calendarEventModel.setTitle(fileDataItem.eventTitle!!)
                calendarEventModel.setDescription(fileDataItem.eventSummary!!)
                val formatter = W3CDateFormat()
                var startDate = fileDataItem.eventStartDate!!
                var pattern: Date?
                pattern = try {
                    formatter.parse(startDate)
                } catch (e: Exception) {
                    Date()
                }
                if (pattern != null) {
                    // Date.time is milliseconds since the epoch.
                    calendarEventModel.setStartDatetimeStamp(pattern.time)
                }
                // putExtra has no overload for an arbitrary object, so CalendarEventModel has to
                // be Parcelable or Serializable for this line to compile.
                intent2.putExtra("CalendarEventModel", calendarEventModel)
                // 1.toShort() selects the Short overload of putExtra, so the receiver has to read
                // mode_key as a short; reading it with getIntExtra would return the default
                // instead.
                intent2.putExtra("mode_key", 1.toShort())
                context.startActivity(intent2)
            }
            FileDataItem.FileMediaType.TYPE_LOCATION.type -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("MyGalneLiaUtil", "openAttachment"),
                        "MY_BUSINESSWIDGET"
                ) { "location button is pressed" }
                // Latitude and longitude come straight from the item, and the theme's colorPrimary
                // is resolved to a colour int through ContextCompat.
                context.openUrlInGoogleMap(
                        "", fileDataItem.locationLat, fileDataItem.locationLon,
                        ContextCompat.getColor(context, R.color.colorPrimary)
                )
            }
            // Files and documents share one path wrapped in a try. Any exception, including a
            // NullPointerException from fileAttachment!! or fileName!!, ends in a debug log and
            // the attachment_error_file_corrupt toast.
            FileDataItem.FileMediaType.TYPE_FILE.type, FileDataItem.FileMediaType.TYPE_DOCUMENTS.type -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("MyGalneLiaUtil", "openAttachment"),
                        "MY_BUSINESSWIDGET"
                ) { "file or document button is pressed" }
                try {
                    var mimeType: String? = null
                    val fileName = fileDataItem.fileName
                    // The extension is whatever follows the last dot: "report.v2.PDF" gives "PDF".
                    // A null, empty or dotless name skips the lookup and leaves mimeType null.
                    if (!fileName.isNullOrEmpty() && fileName.contains(".")) {
                        val suffixFileName = fileName.substring(fileName.lastIndexOf(".") + 1)
                        mimeType = MimeTypeUtil.getMimeTypeFromExtension(suffixFileName)
                    }
                    if (mimeType.isNullOrEmpty()) {
                        if (!fileDataItem.mimeType.isNullOrEmpty()) {
                            mimeType = fileDataItem.mimeType
                        } else {
                            mimeType = "*/*"
                        }
                    }
                    // The lookup with fileName runs after the MIME type is settled. A null URI
                    // gives the file-missing toast, not the corrupt-file one.
                    val fileUri = (STWProcessManager.getInstance().getAttachmentFileUri(
                            key, fileDataItem.fileAttachment!!,
                            fileDataItem.fileName!!
                    ))
                    if (fileUri == null) {
                        STWLoggerHelper.LOGGER.w(
                                Pair.create("MyGalneLiaUtil", "openAttachment"),
                                "MY_BUSINESSWIDGET"
                        ) { "the attachmentUri is null" }
                        Toast.makeText(context, R.string.attachment_error_file_unexist, Toast.LENGTH_SHORT)
                                .show()
                    } else if (mimeType.isNullOrEmpty()) {
                        STWLoggerHelper.LOGGER.w(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "openFileAttachment"
                                ), "MY_BUSINESSWIDGET"
                        ) { "mimeType is empty" }
                    } else {
                        // Any exception thrown by this Context extension is caught below and shown
                        // as the corrupt-file toast.
                        context.openFileWithMimeType(fileUri, mimeType)
                    }
                } catch (e: Exception) {
                    STWLoggerHelper.LOGGER.d(
                            Pair.create("MyGalneLiaUtil", "openAttachment"),
                            "MY_BUSINESSWIDGET"
                    ) { "Press on attachment file send view : Exception = " + e.message }
                    Toast.makeText(context, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT)
                            .show()
                }
            }
        }
    }

    /**
     * With READ_EXTERNAL_STORAGE held, this opens the gallery directly; otherwise the first
     * permission callback opens it. Both paths leave allowMultiple at its default false, so
     * EXTRA_ALLOW_MULTIPLE is never set from here.
     */
    fun selectImage(activity: Activity, key: String, onResult: (Intent?) -> Unit) {
        val storagePermissionsGranted = PermissionUtil.hasPermission(
                activity, READ_EXTERNAL_STORAGE
        )
        if (!storagePermissionsGranted) {
            STWLoggerHelper.LOGGER.i(
                    Pair.create("MyGalneLiaUtil", "selectImage"),
                    "MY_BUSINESSWIDGET"
            ) { "Read external storage permission not granted" }
            //register a callback
            requestForPermission(
                    activity, key, {
                STWLoggerHelper.LOGGER.d(
                        Pair.create(
                                "MyGalneLiaUtil",
                                "openGalleryAfterStoragePermissionCheck"
                        ), "MY_BUSINESSWIDGET"
                ) { "Read external storage permission is allowed" }
                openGallery(activity, key, onResult = onResult)
            },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "openGalleryAfterStoragePermissionCheck"
                                ), "MY_BUSINESSWIDGET"
                ) { "Read external storage is not granted, the user has rejected the request" }
                    },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "openGalleryAfterStoragePermissionCheck"
                                ), "MY_BUSINESSWIDGET"
                ) { "Read external storage permission is denied, the user has checked the Don't ask again." }
                        PermissionUtil2.showRequestPermissionDialog(activity,
                                arrayOf(activity.getString(R.string.require_permission_storage)), 0, null
                        )
                    },
                    READ_EXTERNAL_STORAGE
            )
        } else {
            openGallery(activity, key, onResult = onResult)
        }
    }

    fun openGallery(activity: Activity, key: String, allowMultiple: Boolean = false, onResult: (Intent?) -> Unit) {
        try {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            if (allowMultiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            val selectFromGalleryIntent = Intent.createChooser(intent, null)
            selectFromGalleryIntent.initializeActivityResultLauncher(activity, key, onResult)
        } catch (e: ActivityNotFoundException) {
            val message = activity.resources.getString(R.string.no_application_found)
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            STWLoggerHelper.LOGGER.w(
                    Pair.create("MyGalneLiaUtil", "openGallery"),
                    "MY_BUSINESSWIDGET"
            ) { "no activity found to select a picture from Gallery!" }
        }
    }

    /**
     * Same permission pattern as selectImage, leading to openFile. Here the missing-permission
     * case logs twice, once at info and once at debug, before the request.
     */
    fun openDocumentsAfterStoragePermissionCheck(activity: Activity, key: String, onResult: (Intent?) -> Unit) {
        val storagePermissionsGranted = PermissionUtil.hasPermission(
                activity, READ_EXTERNAL_STORAGE
        )

        if (storagePermissionsGranted) {
            openFile(activity, key, onResult)
        } else {
            STWLoggerHelper.LOGGER.i(
                    Pair.create(
                            "MyGalneLiaUtil",
                            "openDocumentsAfterStoragePermissionCheck"
                    ), "MY_BUSINESSWIDGET"
            ) { "Read external storage permission not granted" }
            STWLoggerHelper.LOGGER.d(
                    Pair.create(
                            "MyGalneLiaUtil",
                            "openDocumentsAfterStoragePermissionCheck"
                    ), "MY_BUSINESSWIDGET"
            ) { "Request read external storage for marshmallow device" }
            requestForPermission(
                    activity,
                    key,
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil", "requestPermissionResult"
                                ), "MY_BUSINESSWIDGET"
                ) {
                            "Read external storage permission is allowed"
                        }
                        openFile(activity, key, onResult)
                    },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil", "requestPermissionResult"
                                ), "MY_BUSINESSWIDGET"
                ) {
                            "Read external storage is not granted, the user has rejected the request"
                        }
                    },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil", "requestPermissionResult"
                                ), "MY_BUSINESSWIDGET"
                ) {
                            "Read external storage permission is denied, the user has checked the Don't ask again."
                        }
                        PermissionUtil2.showRequestPermissionDialog(activity,
                                arrayOf(activity.getString(R.string.require_permission_storage)), 0, null
                        )
                    },
                    permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    fun openFile(activity: Activity, key: String, onResult: (Intent?) -> Unit) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openFile"), "MY_BUSINESSWIDGET") {
            "openFile"
        }
        try {
            intent.initializeActivityResultLauncher(activity, key, onResult)
        } catch (e: ActivityNotFoundException) {
            STWLoggerHelper.LOGGER.e(
                    Pair.create("MyGalneLiaUtil", "openFile"),
                    e,
                    "MY_BUSINESSWIDGET"
            ) { "openFile : context or  callback are null " }
            Toast.makeText(
                    activity,
                    activity.getString(R.string.attachment_file_browser_error),
                    Toast.LENGTH_LONG
            )
                    .show()
        }
    }

    /**
     * Checks READ_EXTERNAL_STORAGE inline, then calls openVideoGallery either directly or from the
     * first permission callback with the same key and onResult.
     */
    fun openVideoGalleryWithPermissionCheck(activity: Activity, key: String, onResult: (Intent?) -> Unit) {
        if (!PermissionUtil.hasPermission(
                        activity,
                        permission.READ_EXTERNAL_STORAGE
                )
        ) {
            STWLoggerHelper.LOGGER.i(
                    Pair.create(
                            "MyGalneLiaUtil",
                            "handleCheckReadExternalStoragePermission"
                    ),
                    "MY_BUSINESSWIDGET"
            ) { "Read external storage permission not granted" }
            //register a callback
            requestForPermission(
                    activity, key, {
                STWLoggerHelper.LOGGER.d(
                        Pair.create(
                                "MyGalneLiaUtil",
                                "openVideoGalleryAfterStoragePermissionCheck"
                        ), "MY_BUSINESSWIDGET"
                ) { "Read external storage permission is allowed" }
                openVideoGallery(activity, key, onResult)
            },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "openVideoGalleryAfterStoragePermissionCheck"
                                ), "MY_BUSINESSWIDGET"
                ) { "Read external storage is not granted, the user has rejected the request" }
                    },
                    {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                        "MyGalneLiaUtil",
                                        "openVideoGalleryAfterStoragePermissionCheck"
                                ), "MY_BUSINESSWIDGET"
                ) { "Read external storage permission is denied, the user has checked the Don't ask again." }
                        PermissionUtil2.showRequestPermissionDialog(activity,
                                arrayOf(activity.getString(R.string.require_permission_storage)), 0, null
                        )
                    },
                    permission.READ_EXTERNAL_STORAGE
            )
        } else {
            openVideoGallery(activity, key, onResult)
        }
    }

    fun openVideoGallery(activity: Activity, key: String, onResult: (Intent?) -> Unit) {
        try {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "video/*"
            val selectFromGalleryIntent = Intent.createChooser(intent, null)
            selectFromGalleryIntent.initializeActivityResultLauncher(activity, key, onResult)
        } catch (e: ActivityNotFoundException) {
            val message = activity.resources.getString(R.string.no_application_found)
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            STWLoggerHelper.LOGGER.w(
                    Pair.create("MyGalneLiaUtil", "openVideoGallery"),
                    "MY_BUSINESSWIDGET"
            ) { "no activity found to select a video from Gallery!" }
        }
    }

    /**
     * Needs both ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION; if either is missing, both are
     * requested. In both paths isLocationAttachmentMandatory reaches the location activity as the
     * boolean extra extraLocationMyBusinessWidget.
     */
    fun openLocation(activity: Activity, isLocationAttachmentMandatory: Boolean, key: String, onResult: (Intent?) -> Unit) {
        val accessFineLocationPermissionGranted = PermissionUtil.hasPermission(
                activity,
                permission.ACCESS_FINE_LOCATION
        )
        val accessCoarseLocationPermissionGranted = PermissionUtil.hasPermission(
                activity,
                permission.ACCESS_COARSE_LOCATION
        )
        if (accessFineLocationPermissionGranted && accessCoarseLocationPermissionGranted) {
            val extras = Bundle()
            extras.putBoolean(
                    "extraLocationMyBusinessWidget",
                    isLocationAttachmentMandatory
            )
            launchLocationActivityForResult(activity, extras, key, onResult)
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openLocation"), "MY_BUSINESSWIDGET") {
                "Request access fine & access coarse location permissions for marshmallow device => accessFineLocationPermissionGranted = $accessFineLocationPermissionGranted - accessCoarseLocationPermissionGranted = $accessCoarseLocationPermissionGranted"
            }
            requestForPermission(activity, key, {
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openLocation"), "MY_BUSINESSWIDGET") {
                    "Access fine & access coarse permission is allowed"
                }
                // The Bundle is built inside the callback from the flag captured when openLocation
                // was called, so a late grant still carries the original value.
                val extras = Bundle()
                extras.putBoolean(
                        "extraLocationMyBusinessWidget",
                        isLocationAttachmentMandatory
                )
                launchLocationActivityForResult(activity, extras, key, onResult)
            },
                    {
                        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openLocation"), "MY_BUSINESSWIDGET") {
                            "Access fine & access coarse permission is not granted, the user has rejected the request"
                        }
                    },
                    {
                        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openLocation"), "MY_BUSINESSWIDGET") {
                            "Access fine & access coarse permission is denied, the user has checked the Don't ask again."
                        }
                        PermissionUtil2.showRequestPermissionDialog(activity,
                                arrayOf(activity.getString(R.string.require_permission_location)), 0, null
                        )
                    },
                    permission.ACCESS_FINE_LOCATION,
                    permission.ACCESS_COARSE_LOCATION
            )
        }
    }

    /**
     * The target class comes from LocationUtil at call time. A null bundle adds no extras; a
     * non-null one is merged into the Intent's extras before launch.
     */
    fun launchLocationActivityForResult(activity: Activity?, bundle: Bundle?, key: String, onResult: (Intent?) -> Unit) {
        val intent = Intent(activity, LocationUtil.getLocationActivityClass())
        if (bundle != null) {
            intent.putExtras(bundle)
        }

        return intent.initializeActivityResultLauncher(activity, key, onResult)
    }

    /**
     * Starts MBMediaPreviewActivity for one URI. mediaType is passed through as given, a null
     * title is stored under extra_media_preview_title as is, and forward_from_external is always
     * false from this call.
     */
    fun openMediaPreview(context: Context, uri: Uri, title: String?, mediaType: String) {
        val intent2 = Intent(context, MBMediaPreviewActivity::class.java)

        intent2.putExtra("media_type", mediaType)
        intent2.putExtra("extra_media_preview_attachment_uri", uri)
        intent2.putExtra("forward_from_external", false)
        intent2.putExtra("extra_media_preview_title", title)
        intent2.putExtra(
                "extra_media_preview_mode",
                BaseMediaPreviewActivity.MediaPreviewMode.VIEW_MODE.a()
        )
        intent2.putExtra("extra_menu_component", 2)
        context.startActivity(intent2)
    }

}
