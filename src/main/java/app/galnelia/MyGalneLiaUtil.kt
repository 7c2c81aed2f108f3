/*
 * Starts the attachment flows of a form widget: capturing a photo or video, picking from the
 * gallery, choosing a map location, and opening an existing attachment. The capture, gallery and
 * location entry points first check runtime permissions. When a permission is missing, they launch
 * a permission request built with handler objects for the granted and denied outcomes; otherwise
 * they go straight to the capture, picker or map step. Capture fills in the shared CameraConfig
 * singleton and then launches PelvaRaActivity through a result launcher registered under the
 * caller's key and callback. openAttachment dispatches on the item's media type to a preview, a
 * viewer, a detail screen, the map or an external app.
 */
package app.galnelia

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import app.camera4.CameraConfig
import app.dialog.DialogHelper
import app.util.ActionRunner
import app.util.DateUtils2
import app.util.DeviceCompatibility
import app.util.DialogClickListener3
import app.util.FileUtil
import app.util.IntentUtil2
import app.util.IntentUtil as IntentUtil3
import android.webkit.MimeTypeMap
import app.util.PermissionChecker
import app.util.PermissionUtil2
import androidx.core.content.ContextCompat
import text.StringFormatter
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem.FileMediaType
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import com.dormeren.smartms.ui.activity.CalendarDetailActivity
import com.dormeren.smartms.ui.activity.MBMediaPreviewActivity
import com.dormeren.smartms.ui.activity.VCardContactDetailsActivity
import form.widget.AttachmentCompletionHandler
import geolocation.util.GeolocationIntentUtil
import geolocation.util.MapActivityType
import java.io.File

/**
 * Declares no fields of its own; the shared state its methods change is the CameraConfig singleton
 * used by both capture methods.
 */
object MyGalneLiaUtil {

    // open Picture Camera
    fun openPictureCamera(activity: Activity, key: String, callback: ((Any?) -> Unit)?) {
        val cameraPermissionGranted: Boolean =
            PermissionChecker.checkPermission(activity, Manifest.permission.CAMERA)
        // Only CAMERA is checked for photos, while openVideoCamera also requires RECORD_AUDIO.
        if (!cameraPermissionGranted) { // for device with api >= marshmallow api: check permission run time
            STWLoggerHelper.LOGGER.d(
                android.util.Pair.create("MyGalneLiaUtil", "handleOpenPictureCamera"),
                "MY_BUSINESSWIDGET",
                "Request camera permission for marshmallow device => $cameraPermissionGranted"
            )
            // requestPermission may return null, in which case the safe call skips the launch and
            // the method ends without starting capture or calling the callback.
            PermissionUtil2.requestPermission(
                activity,
                key,
                PermissionGrantedHandler(0, activity, key, callback),
                PermissionDeniedHandler(activity, 1),
                ActionRunner(14)
            )?.launch(
                arrayOf(
                    Manifest.permission.CAMERA
                )
            )
        } else {
            // With permission already granted, capture starts immediately using the same key and
            // callback that the permission path hands to its granted handler.
            startPhotoCapture(activity, key, callback)
        }
    }

    // open Video Camera
    fun openVideoCamera(maxVideoSize: Long, callback: AttachmentCompletionHandler, context: Activity, requestKey: String) {
        val cameraPermissionGranted = PermissionChecker.checkPermission(
                context,
                Manifest.permission.CAMERA
            )
        val microphonePermissionGranted = PermissionChecker.checkPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        )
        // Both permissions must be granted; if either is missing, both are requested together in
        // one launch, e.g. camera granted but microphone denied still asks for both.
        if (!cameraPermissionGranted || !microphonePermissionGranted) { // for device with api >= marshmallow api: check permission run time
            STWLoggerHelper.LOGGER.d(
                android.util.Pair.create("MyGalneLiaUtil", "handleOpenVideoCamera"),
                "MY_BUSINESSWIDGET",
                StringFormatter.concat("Request camera & microphone permissions for marshmallow device => cameraPermissionGranted = ", cameraPermissionGranted, " - microphonePermissionGranted = ", microphonePermissionGranted)
            )
            // Where openPictureCamera passes PermissionGrantedHandler, this passes an
            // AttachmentSyncTask that receives the same size limit, completion handler and key
            // that startVideoCapture takes.
            PermissionUtil2.requestPermission(
                context,
                requestKey,
                AttachmentSyncTask(
                    context,
                    requestKey,
                    maxVideoSize,
                    callback,
                    0
                ),
                PermissionDeniedHandler(context, 0),
                ActionRunner(13)
            )?.launch(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
            )
        } else {
            // The completion handler goes to startVideoCapture unchanged and is registered there
            // as the launcher's result receiver.
            startVideoCapture(maxVideoSize, callback, context, requestKey)
        }
    }

    // open Gallery
    fun openGallery(activity: Activity, key: String, callback: ((Any?) -> Unit)?) {
        val storagePermissionChecked: Boolean =
            PermissionChecker.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The request is made only below Android 10 (Q); from Q on, a missing
        // READ_EXTERNAL_STORAGE falls through to the picker. Example: on API 28 without the
        // permission the request is launched, and on API 30 without it FilePickerUtil.openGallery
        // runs directly.
        if (!storagePermissionChecked && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // for device with api >= marshmallow api: check permission run time
            // for android 10 and above READ_EXTERNAL_STORAGE is obsolete/no-op
            STWLoggerHelper.LOGGER.i(
                android.util.Pair.create("MyGalneLiaUtil", "openGalleryAfterStoragePermissionCheck"),
                "MY_BUSINESS_WIDGET",
                "Read external storage permission not granted"
            )
            PermissionUtil2.requestPermission(
                activity,
                key,
                PermissionGrantedHandler(3, activity, key, callback),
                PermissionDeniedHandler(activity, 6),
                ActionRunner(19)
            )?.launch(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        } else {
            // Reached when the permission is held or the device runs Android 10 or later.
            FilePickerUtil.openGallery(activity, key, callback)
        }
    }

    // init Photo Capture
    fun startPhotoCapture(activity: Activity, requestKey: String, callback: ((Any?) -> Unit)?) {
        val imageOutputDir = FileUtil.getCameraCacheDirectory(activity)
        // A null or empty cache directory path ends the flow with only a warning log; this method
        // never invokes the callback in that case.
        if (!imageOutputDir.isNullOrEmpty()) { // in case of an external write failure
            // Create a File for saving an image
            val imageOutputFile = File(imageOutputDir)
            // The path must name an existing directory; otherwise the same warning is logged and
            // no camera is started.
            if (FileUtil.isExistingDirectory(imageOutputFile)) {
                // The literal is a date-time pattern rather than a finished file name, and it is
                // handed to CameraConfig as is.
                val imageFileName = "yyyy-MM-dd-HH-mm-ss_SSS"

                // Creates the singleton on first use; the !! below relies on create() having set
                // instance.
                if (CameraConfig.instance == null) {
                    CameraConfig.create()
                }
                // These are the same fields startVideoCapture sets, apart from captureMode 49 here
                // versus 50 there. maxFileSize is not set in this method, so it keeps whatever
                // value the singleton already holds, for example from an earlier video capture.
                CameraConfig.instance!!.apply {
                    captureMode = 49
                    resolution = 1
                    outputFormat = 20
                    fileName = imageFileName
                    outputDirectory = imageOutputFile.absolutePath
                    frameRate = 0
                    configure(activity, 0)
                }

                // The intent's context is read back from the singleton's activity after configure,
                // not taken from the activity parameter.
                val ctx = CameraConfig.instance!!.activity
                val intent = Intent(ctx?.applicationContext, PelvaRaActivity::class.java)

                // The launcher is registered under requestKey with the caller's callback, which is
                // where the capture result is delivered; a null launcher skips the launch.
                IntentUtil3
                    .registerActivityResultLauncher(
                        activity,
                        requestKey,
                        callback
                    )
                    ?.launch(intent)
            } else {
                STWLoggerHelper.LOGGER.w(
                    android.util.Pair.create("MyGalneLiaUtil", "openPhotoCamera"),
                    "MY_BUSINESSWIDGET",
                    "failed to create a file to save image"
                )
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                android.util.Pair.create("MyGalneLiaUtil", "openPhotoCamera"),
                "MY_BUSINESSWIDGET",
                "failed to create a file to save image"
            )
        }
    }

    // init Video capture
    fun startVideoCapture(maxVideoSize: Long, callback: AttachmentCompletionHandler, activity: Activity, requestKey: String) {
        val videoOutputDir = FileUtil.getCameraCacheDirectory(activity)
        if (!videoOutputDir.isNullOrEmpty()) { // in case of an external write failure
            // Create a File for saving a video
            val videoOutputFile = File(videoOutputDir)
            if (FileUtil.isExistingDirectory(videoOutputFile)) {
                // megabytes to bytes
                val maxVideoFileSize: Long = maxVideoSize * 1024 * 1024
                val videoFileName = "yyyy-MM-dd-HH-mm-ss_SSS"

                if (CameraConfig.instance == null) {
                    CameraConfig.create()
                }
                // Unlike the photo path, this path also sets maxFileSize, so the singleton carries
                // this limit into later captures until it is set again.
                CameraConfig.instance!!.apply {
                    captureMode = 50
                    resolution = 1
                    outputFormat = 20
                    fileName = videoFileName
                    outputDirectory = videoOutputFile.absolutePath
                    frameRate = 0
                    maxFileSize = maxVideoFileSize
                    configure(activity, 0)
                }

                val ctx = CameraConfig.instance!!.activity
                val intent = Intent(ctx?.applicationContext, PelvaRaActivity::class.java)

                // The completion handler is passed where the photo path passes a lambda, and it
                // becomes the receiver of the capture result for requestKey.
                IntentUtil3.registerActivityResultLauncher(
                    activity,
                    requestKey,
                    callback
                )
                    ?.launch(intent)
            } else {
                STWLoggerHelper.LOGGER.w(
                    android.util.Pair.create("MyGalneLiaUtil", "openVideoCamera"),
                    "MY_BUSINESSWIDGET",
                    "failed to create a file to save video"
                )
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                android.util.Pair.create("MyGalneLiaUtil", "openVideoCamera"),
                "MY_BUSINESSWIDGET",
                "failed to create a file to save video"
            )
        }
    }

    // showImageSourceChooser
    fun showImageSourceChooser(
        activity: Activity,
        key: String,
        callback: ((Any?) -> Unit)?,
        hasExtraLocation: Boolean
    ) {
        // Four outcomes: with a camera and hasExtraLocation, a gallery/camera choice dialog; with
        // a camera only, the photo camera; without a camera but with hasExtraLocation, the
        // gallery; with neither, a long toast and nothing else.
        if (DeviceCompatibility.hasCamera(activity)) {
            if (hasExtraLocation) {
                // The list order is gallery first, then camera.
                val contexteListAttachment = arrayOf<CharSequence>(
                    activity.getString(com.dormeren.smartms.R.string.gallery),
                    activity.getString(com.dormeren.smartms.R.string.camera)
                )

                // The click listener receives the same key and callback that the other branches
                // pass on to openPictureCamera and openGallery.
                DialogHelper.showListDialog(
                    activity,
                    activity.getString(com.dormeren.smartms.R.string.choose_attachment_source),
                    contexteListAttachment,
                    DialogClickListener3(activity, key, 2, callback),
                    null
                )
            } else {
                openPictureCamera(activity, key, callback)
            }
        } else {
            if (hasExtraLocation) {
                openGallery(activity, key, callback)
            } else {
                Toast.makeText(
                    activity,
                    com.dormeren.smartms.R.string.hardware_no_camera,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    // open Attachment
    fun openAttachment(context: Context, processId: String, attachmentSource: FileDataItem) {
        // Dispatches by comparing mediaType with each FileMediaType's type string; a mediaType
        // matching none of them, including null, does nothing and shows no message.
        if (attachmentSource.mediaType == FileMediaType.TYPE_IMAGE.type) {
            // handle click on image button
            STWLoggerHelper.LOGGER.i(
                android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                "MY_BUSINESSWIDGET",
                "Image button is pressed"
            )
            val attachmentUri = attachmentSource.fileUri
            // A missing URI is logged and reported with a short no-file-data toast instead of
            // opening a screen; the audio, video and file branches handle it the same way.
            if (attachmentUri == null) {
                STWLoggerHelper.LOGGER.w(
                    android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                    "MY_BUSINESSWIDGET",
                    "The fileUri is null"
                )
                Toast.makeText(context, com.dormeren.smartms.R.string.no_file_data, Toast.LENGTH_SHORT).show()
            } else {
                // GIFs are matched by exact MIME string and go to a separate viewer; any exception
                // from it is logged and swallowed without a toast.
                if (attachmentSource.mimeType == "image/gif") {
                    try {
                        IntentUtil2.openGifViewer(context, attachmentUri)
                    } catch (e: Exception) {
                        STWLoggerHelper.LOGGER.e(
                            android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                            e,
                            "MY_BUSINESSWIDGET",
                            "Error occurred when open attachment"
                        )
                    }
                } else {
                    // Other image types go to the in-app preview screen with the item's media
                    // type, which was just matched as the image type.
                    openMediaPreview(
                        context,
                        attachmentUri,
                        attachmentSource.fileName,
                        attachmentSource.mediaType!!
                    )
                }
            }
        } else if (attachmentSource.mediaType == FileMediaType.TYPE_AUDIO.type) {
            STWLoggerHelper.LOGGER.i(
                android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                "MY_BUSINESSWIDGET",
                "audio button is pressed"
            )
            val attachmentUri = attachmentSource.fileUri
            // handle click on audio button
            if (attachmentUri == null) {
                STWLoggerHelper.LOGGER.w(
                    android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                    "MY_BUSINESSWIDGET",
                    "the attachmentUri is null"
                )
                Toast.makeText(context, com.dormeren.smartms.R.string.no_file_data, Toast.LENGTH_SHORT).show()
            } else {
                // Audio and video use the same preview screen as images, told apart only by the
                // media type extra.
                openMediaPreview(
                    context,
                    attachmentUri,
                    attachmentSource.fileName,
                    attachmentSource.mediaType!!
                )
            }
        } else if (attachmentSource.mediaType == FileMediaType.TYPE_VIDEO.type) {
            STWLoggerHelper.LOGGER.i(
                android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                "MY_BUSINESSWIDGET",
                "Video Image button is pressed"
            )
            val attachmentUri = attachmentSource.fileUri
            if (attachmentUri == null) {
                STWLoggerHelper.LOGGER.w(
                    android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                    "MY_BUSINESSWIDGET",
                    "the attachmentUri is null"
                )
                Toast.makeText(context, com.dormeren.smartms.R.string.no_file_data, Toast.LENGTH_SHORT).show()
            } else {
                openMediaPreview(
                    context,
                    attachmentUri,
                    attachmentSource.fileName,
                    attachmentSource.mediaType!!
                )
            }
            // handle click on video button
        } else if (attachmentSource.mediaType == FileMediaType.TYPE_CONTACT.type) {
            STWLoggerHelper.LOGGER.i(
                android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                "MY_BUSINESSWIDGET",
                "contact button is pressed"
            )
            // handle click on contact button
            val contactAttachmentIntent = Intent(context, VCardContactDetailsActivity::class.java)
            // The item's URI and MIME type are passed as the EXTRA_STREAM extra and the intent
            // type, together with mode 0, with no null check on the URI.
            val attachmentUri = attachmentSource.fileUri
            contactAttachmentIntent.type = attachmentSource.mimeType
            contactAttachmentIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri)
            contactAttachmentIntent.putExtra("mode", 0)
            context.startActivity(contactAttachmentIntent)
        } else if (attachmentSource.mediaType == FileMediaType.TYPE_CALENDAR.type) {
            STWLoggerHelper.LOGGER.i(
                android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                "MY_BUSINESSWIDGET",
                "calendar button is pressed"
            )
            // handle click on calendar button
            val calendarAttachmentIntent = Intent(context, CalendarDetailActivity::class.java)
            // Builds a fresh model from the item: title and end timestamp are copied only when
            // calendarEventModel is present, eventSummary and eventStartDate must be non-null
            // because of the !!, and the start timestamp is set only when parsing returns a date.
            val calendarEventModel = CalendarEventModel()
            attachmentSource.calendarEventModel?.title?.let { calendarEventModel.title = it }
            calendarEventModel.description = attachmentSource.eventSummary!!
            DateUtils2.parseCalendarEventDate(attachmentSource.eventStartDate!!)?.let {
                calendarEventModel.startDatetimeStamp = it.time
            }
            attachmentSource.calendarEventModel?.let {
                calendarEventModel.endDateTimeStamp = it.endDateTimeStamp
            }
            calendarAttachmentIntent.putExtra(
                "CalendarEventModel",
                calendarEventModel
            )
            // mode_key is stored as a Short, so a receiver reading it as an Int would not get 1.
            calendarAttachmentIntent.putExtra(
                "mode_key",
                1.toShort()
            )
            context.startActivity(calendarAttachmentIntent)
        } else if (attachmentSource.mediaType == FileMediaType.TYPE_LOCATION.type) {
            STWLoggerHelper.LOGGER.i(
                android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                "MY_BUSINESSWIDGET",
                "location button is pressed"
            )
            // handle click on location button
            val locationPinPointColor = ContextCompat.getColor(
                    context,
                    com.dormeren.smartms.R.color.colorAccent
                )
            // A missing or unparsable coordinate becomes 0.0, e.g. "abc" or null gives 0.0, so the
            // map is still opened at that point.
            val latitude = attachmentSource.locationLat?.toDoubleOrNull() ?: 0.0
            val longitude = attachmentSource.locationLon?.toDoubleOrNull() ?: 0.0
            GeolocationIntentUtil.showLocationOnMap(
                context,
                "",
                latitude,
                longitude,
                locationPinPointColor
            )
        } else if (attachmentSource.mediaType == FileMediaType.TYPE_FILE.type || attachmentSource.mediaType == FileMediaType.TYPE_DOCUMENTS.type) {
            // handle click on file button
            STWLoggerHelper.LOGGER.i(
                android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                "MY_BUSINESSWIDGET",
                "file or document button is pressed"
            )
            try {
                var mimeType: String? = null
                val fileName = attachmentSource.fileName
                // The extension is taken after the last dot, e.g. "report.v2.pdf" gives "pdf"; a
                // name with no dot skips the lookup.
                if (!fileName.isNullOrEmpty() && fileName.contains(".")) {
                    val extensionString: String = fileName.substring(
                        fileName.lastIndexOf(".") + 1
                    )
                    // MimeTypeMap returns null for an unknown extension, which leaves the
                    // fallbacks below to choose the type.
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionString)
                }
                if (mimeType.isNullOrEmpty()) {
                    mimeType = if (attachmentSource.mimeType.isNullOrEmpty()) {
                        "*/*"
                    } else {
                        attachmentSource.mimeType
                    }
                }
                val attachmentUri = attachmentSource.fileUri
                // The URI is checked only after the MIME type is chosen, so a missing URI still
                // ends with the no-file-data toast.
                if (attachmentUri == null) {
                    STWLoggerHelper.LOGGER.w(
                        android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                        "MY_BUSINESSWIDGET",
                        "the attachmentUri is null"
                    )
                    Toast.makeText(
                        context,
                        com.dormeren.smartms.R.string.no_file_data,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    if (mimeType.isNullOrEmpty()) {
                        STWLoggerHelper.LOGGER.w(
                            android.util.Pair.create(
                                "MyGalneLiaUtil",
                                "openFileAttachment"
                            ),
                            "MY_BUSINESSWIDGET",
                            "mimeType is empty"
                        )
                    } else {
                        IntentUtil2.openFile(context, attachmentUri, mimeType)
                    }
                }
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.w(
                    android.util.Pair.create("MyGalneLiaUtil", "openAttachment"),
                    "MY_BUSINESSWIDGET",
                    "Press on attachment file send view : Exception = ${e.message}"
                )
                Toast.makeText(
                    context,
                    com.dormeren.smartms.R.string.no_application_open_this_file,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // open Location Chooser
    fun openLocationChooser(
        activity: Activity,
        key: String,
        callback: ((Any?) -> Unit)?,
        hasExtraLocation: Boolean
    ) {
        val accessFineLocationPermissionGranted: Boolean =
            PermissionChecker.checkPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        val accessCoarseLocationPermissionGranted: Boolean = PermissionChecker.checkPermission(
            activity,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Both fine and coarse location must be granted; missing either one requests both in a
        // single launch.
        if (!accessFineLocationPermissionGranted || !accessCoarseLocationPermissionGranted) { // for device with api >= marshmallow api: check permission run time
            STWLoggerHelper.LOGGER.d(
                android.util.Pair.create("MyGalneLiaUtil", "openLocation"),
                "MY_BUSINESSWIDGET",
                StringFormatter.concat("Request access fine & access coarse location permissions for marshmallow device => accessFineLocationPermissionGranted = ", accessFineLocationPermissionGranted, " - accessCoarseLocationPermissionGranted = ", accessCoarseLocationPermissionGranted)
            )
            // LocationPickerHandler receives hasExtraLocation as well as the key and callback, so
            // the permission path has the same inputs as the direct map launch below.
            PermissionUtil2.requestPermission(
                activity,
                key,
                LocationPickerHandler(activity, key, callback, hasExtraLocation),
                PermissionDeniedHandler(activity, 2),
                ActionRunner(15)
            )?.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            // start the map view for choosing a location
            val bundle = Bundle()
            // The flag travels in a separate Bundle that is merged into the intent's extras, next
            // to the map activity type.
            bundle.putBoolean("extraLocationMyBusinessWidget", hasExtraLocation)
            val intent = Intent(activity, MapContainerActivity::class.java)
            intent.putExtra("map_activity_type", MapActivityType.MapActivity)
            intent.putExtras(bundle)
            STWLoggerHelper.LOGGER.d(
                android.util.Pair.create("GeolocationIntentUtil", "startChooseLocationMapView"),
                "GEOLOCATION",
                "start choose location map view"
            )
            // The map screen is started through the launcher registered under the caller's key
            // with its callback; a null launcher skips the launch.
            IntentUtil3.registerActivityResultLauncher(
                activity,
                key,
                callback
            )
                ?.launch(intent)
        }
    }

    // open Media Preview
    fun openMediaPreview(context: Context, uri: Uri, fileName: String?, type: String) {
        // The media type, URI and title come from the arguments, while the forward flag, preview
        // mode and menu component are fixed values; a null fileName is stored as a null title
        // extra.
        val intent = Intent(context, MBMediaPreviewActivity::class.java)
        intent.putExtra("media_type", type)
        intent.putExtra(
            "extra_media_preview_attachment_uri",
            uri
        )
        intent.putExtra("forward_from_external", false)
        intent.putExtra("extra_media_preview_title", fileName)
        intent.putExtra(
            "extra_media_preview_mode",
            1
        )
        intent.putExtra(
            "extra_menu_component",
            2
        )

        // Started directly rather than through a result launcher, so nothing is returned to the
        // caller.
        context.startActivity(intent)
    }
}
