/*
 * Collects the helpers a messaging screen uses to pick, capture, read and convert attachments.
 * Picker and camera entry points check permissions, then launch a system picker, photo picker,
 * camera or map screen whose result returns to the caller's launcher or onActivityResult. The
 * result Intent is read by retrieveUriFromData, retrieveImageUriFromData or retrieveVideoFromData,
 * and retrieveAttachmentFromUri sorts the Uri by MIME type into an Attachment, parsing vCard,
 * contact or calendar data, for the sendMessage callback. stwBaseAttachmentToAttachment and
 * getFileNameOfAttachment work the other way, on stored STW attachments. No mutable state is kept;
 * permission results reach success and error callbacks through
 * handleForRequestPermissionsResultCheckPermission.
 */
package com.dormeren.smartms.messaging.util

import com.google.gson.Gson
import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ext.SdkExtensions
import android.provider.ContactsContract
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import app.camera4.CameraConfig
import app.messages.CameraUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioClipAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWCalendarAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWFileAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWGifAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWImageAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWSettingAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVideoAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVoiceMailAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import com.dormeren.smartms.lib.core.data.item.LinkMetadataModel
import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import com.dormeren.smartms.lib.template.security.SecureFile
import com.taltarel.android.syncml.pim.vcard.VCardException
import com.dormeren.smartms.lib.vcard.syncml.pim.vcard.VCardParser
import com.dormeren.smartms.ui.activity.CalendarViewActivity
import app.config7.AppConfig
import dialogs.DialogHelper
import geolocation.util.MapActivityType
import app.network.NetworkSettingsHelper
import preferences.PreferenceHelper
import app.util.BitmapUtil
import app.util.DeviceCompatibility
import app.util.FileUtil
import app.util.PermissionChecker
import app.util.PermissionDialogCallback
import app.util.PermissionUtil
import utils.ProfilePictureCallback
import app.media.StringUtil
import vcardbuilder.VDataBuilder
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AttachmentUtilKt {

    val iconFilekeyMap: Map<String, Int> = hashMapOf(
            "application/pdf" to R.drawable.ic_pdf,
            "application/msword" to R.drawable.ic_doc,
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to R.drawable.ic_doc,
            "application/vnd.ms-word.document.macroEnabled.12" to R.drawable.ic_doc,
            "application/vnd.ms-word.template.macroEnabled.12" to R.drawable.ic_doc,
            "application/vnd.oasis.opendocument.text" to R.drawable.ic_doc,
            "application/vnd.oasis.opendocument.text-master" to R.drawable.ic_doc,
            "application/vnd.oasis.opendocument.text-template" to R.drawable.ic_doc,
            "application/vnd.oasis.opendocument.text-web" to R.drawable.ic_doc,
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to R.drawable.ic_doc,
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template" to R.drawable.ic_doc,
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" to R.drawable.ic_power,
            "application/vnd.ms-powerpoint" to R.drawable.ic_power,
            "application/mspowerpoint" to R.drawable.ic_power,
            "application/vnd.ms-powerpoint.addin.macroEnabled.12" to R.drawable.ic_power,
            "application/vnd.ms-powerpoint.presentation.macroEnabled.12" to R.drawable.ic_power,
            "application/vnd.ms-powerpoint.slideshow.macroEnabled.12" to R.drawable.ic_power,
            "application/vnd.ms-powerpoint.template.macroEnabled.12" to R.drawable.ic_power,
            "application/vnd.oasis.opendocument.presentation" to R.drawable.ic_power,
            "application/vnd.oasis.opendocument.presentation-template" to R.drawable.ic_power,
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow" to R.drawable.ic_power,
            "application/vnd.openxmlformats-officedocument.presentationml.template" to R.drawable.ic_power,
            "application/x-iwork-keynote-sffkey" to R.drawable.ic_power,
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to R.drawable.ic_xls,
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template" to R.drawable.ic_xls,
            "application/vnd.ms-excel" to R.drawable.ic_xls,
            "application/msexcel" to R.drawable.ic_xls,
            "application/vnd.ms-excel.addin.macroEnabled.12" to R.drawable.ic_xls,
            "application/vnd.ms-excel.sheet.binary.macroEnabled.12" to R.drawable.ic_xls,
            "application/vnd.ms-excel.sheet.macroEnabled.12" to R.drawable.ic_xls,
            "application/vnd.ms-excel.template.macroEnabled.12" to R.drawable.ic_xls,
            "application/vnd.oasis.opendocument.spreadsheet" to R.drawable.ic_xls,
            "application/vnd.oasis.opendocument.spreadsheet-template" to R.drawable.ic_xls,
            "application/x-iwork-numbers-sffnumbers" to R.drawable.ic_xls,
            "text/csv" to R.drawable.ic_xls,
            "application/rtf" to R.drawable.ic_rtf,
            "text/rtf" to R.drawable.ic_rtf,
            "text/plain" to R.drawable.ic_txt,
            "audio/*" to R.drawable.ic_file_audio,
            "audio/basic" to R.drawable.ic_file_audio,
            "audio/L24" to R.drawable.ic_file_audio,
            "audio/mid" to R.drawable.ic_file_audio,
            "audio/mpeg" to R.drawable.ic_file_audio,
            "audio/mp4" to R.drawable.ic_file_audio,
            "audio/x-aiff" to R.drawable.ic_file_audio,
            "audio/x-mpegurl" to R.drawable.ic_file_audio,
            "audio/vnd.rn-realaudio" to R.drawable.ic_file_audio,
            "audio/ogg" to R.drawable.ic_file_audio,
            "audio/vorbis" to R.drawable.ic_file_audio,
            "audio/vnd.wav" to R.drawable.ic_file_audio,
            "video/*" to R.drawable.ic_video,
            "video/x-flv" to R.drawable.ic_video,
            "video/mp4" to R.drawable.ic_video,
            "application/x-mpegURL" to R.drawable.ic_video,
            "video/MP2T" to R.drawable.ic_video,
            "video/3gpp" to R.drawable.ic_video,
            "video/quicktime" to R.drawable.ic_video,
            "video/x-msvideo" to R.drawable.ic_video,
            "video/x-ms-wmv" to R.drawable.ic_video,
            "video/x-ms-asf" to R.drawable.ic_video,
            "video/mpeg" to R.drawable.ic_video,
            "video/x-sgi-movie" to R.drawable.ic_video,
            "text/json" to R.drawable.ic_file_setting,
    )

    /**
     * First element of the Pair passed to LOGGER, paired with the method name; a few calls below
     * use other names such as "CameraUtil" or "GeolocationIntentUtil" instead.
     */
    private const val CLASS_NAME = "AttachmentUtilKt"
    /**
     * Separator of the structured parts in a vCard N value; it is also stripped from ORG, TITLE,
     * URL and EMAIL values in getContactFromVCF.
     */
    private const val SEMI_COLON = ";"
    private const val LOGGER_MESSAGE_TAG = "MESSAGE"
    private const val LOGGER_ATTACHMENT_TAG = "ATTACHMENT"
    private const val LOGGER_NETWORK_TAG = "NETWORK"
    /**
     * Column names asked of the audio Uri's own provider by getAudioDetailFromLocalContent; they
     * are not MediaStore columns, so a provider that does not know them yields no row or an error,
     * and the lookup moves on to the next source.
     */
    private const val AUDIO_TITLE_COLUMN = "audio_title_column"
    private const val AUDIO_ARTIST_COLUMN = "audio_artist_column"
    /**
     * These are compared with startsWith, so "image/" accepts every image subtype; because
     * GIF_TYPE_PREFIX is also an image type, it has to be tested first wherever both are checked.
     */
    const val IMAGE_TYPE_PREFIX = "image/"
    const val VIDEO_TYPE_PREFIX = "video/"
    const val AUDIO_TYPE_PREFIX = "audio/"
    const val APPLICATION_TYPE_PREFIX = "application/"
    private const val TEXT_TYPE_PREFIX = "text/"
    /**
     * Though named prefixes, this and the constants below it are whole MIME types; startsWith
     * still accepts them with parameters appended, e.g. "text/vcard; charset=utf-8".
     */
    const val CONTACT_TYPE_PREFIX = "vnd.android.cursor.item/contact"
    const val VCARD_TYPE_PREFIX = "text/vcard"
    const val X_VCARD_TYPE_PREFIX = "text/x-vcard"
    const val CALENDAR_TYPE_PREFIX = "text/calendar"
    const val X_VCALENDAR_TYPE_PREFIX = "text/x-vcalendar"
    const val GIF_TYPE_PREFIX = "image/gif"
    /**
     * In retrieveAttachmentFromUri this is tested before the vCard and calendar types, and in
     * iconFilekeyMap it maps to the setting icon.
     */
    const val JSON_TYPE_PREFIX = "text/json"

    /**
     * Launches a system content picker filtered by mediaType through the given launcher; the
     * picked item comes back in the launcher's result Intent, which retrieveUriFromData can read.
     * Only "IMAGE", "AUDIO", "VIDEO" and "FILE" are known; any other word returns before an Intent
     * is built, with no toast or log. No permission is checked here; requestOpenGallery and
     * requestOpenMediaPicker do that first.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun openPhoneGallery(
        context: Context,
        mediaType: String,
        selectMultiple: Boolean = false,
        resultLauncher: ActivityResultLauncher<Intent>
    ) {
        val pickerType = when (mediaType) {
            "IMAGE" -> {
                IMAGE_TYPE_PREFIX + "*"
            }
            "AUDIO" -> {
                AUDIO_TYPE_PREFIX + "*"
            }
            "VIDEO" -> {
                VIDEO_TYPE_PREFIX + "*"
            }
            "FILE" -> {
                "*/*"
            }
            else -> return
        }

        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = pickerType
            // With selectMultiple true the picker may return several items; those arrive in the
            // result's ClipData, while retrieveUriFromData reads only EXTRA_STREAM and the data
            // Uri.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMultiple)

            // Wrapping in a chooser with a null title lets the user pick the serving app each time
            // instead of a remembered default.
            val chooser = Intent.createChooser(intent, null)
            resultLauncher.launch(chooser)
        } catch (exception: ActivityNotFoundException) {
            // When no app can handle the Intent, the user sees the errorPickingImage text whatever
            // mediaType was asked, and a warning is logged.
            val error = context.getString(R.string.errorPickingImage)
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            LOGGER.w(
                Pair.create(CLASS_NAME, "openGallery"), LOGGER_ATTACHMENT_TAG,
                "no activity found to select a picture from Gallery!"
            )
        }
    }

    /**
     * Gate in front of openPhoneGallery: below Android 10 (Q), reading shared storage needs
     * READ_EXTERNAL_STORAGE, so without it a rationale or system request is shown and nothing is
     * opened; from Q on the picker opens at once. Nothing here reopens the gallery after a later
     * grant, since this call has already returned.
     */
    @JvmStatic
    fun requestOpenGallery(
        activity: Activity,
        mediaType: String,
        selectMultiple: Boolean,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>
    ) {
        /* Show permission dialog if not granted */
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && !PermissionUtil.hasPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            showPermissionRequestRationale(
                activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                permissionRequestLauncher
            )
            return
        }
        openPhoneGallery(activity, mediaType, selectMultiple , galleryResultLauncher)
    }

    /**
     * Prefers the system photo picker, which needs no storage permission, and otherwise behaves
     * like requestOpenGallery. The photo picker is used on API 33 and up, and on API 30 to 32 when
     * the R SDK extension is at version 2 or higher.
     */
    @JvmStatic
    @RequiresApi(30)
    fun requestOpenMediaPicker(
        activity: Activity,
        mediaType: String,
        selectMultiple: Boolean,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
    ) {
        // The SDK_INT >= R test runs first and short-circuits getExtensionVersion on older
        // releases, where SdkExtensions is not available.
        if ((Build.VERSION.SDK_INT >= 33) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) {
            // openPhotoPicker knows only IMAGE and VIDEO, so on these devices an "AUDIO" or "FILE"
            // request returns here without launching anything.
            openPhotoPicker(mediaPickerLauncher, mediaType)
            return
        }

        /* Show permission dialog if not granted */
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && !PermissionUtil.hasPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            showPermissionRequestRationale(
                activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                permissionRequestLauncher
            )
            return
        }
        openPhoneGallery(activity, mediaType,selectMultiple, galleryResultLauncher)
    }

    /**
     * Builds an image-only or video-only PickVisualMediaRequest and launches it; the contract
     * behind the launcher, and so whether one or several items come back, is set where the
     * launcher was registered. Any other mediaType launches nothing.
     */
    private fun openPhotoPicker(
            mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
            mediaType: String,
    ) {
        when (mediaType) {
            "IMAGE" -> {
                mediaPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            "VIDEO" -> {
                mediaPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
            }
            else -> return
        }
    }

    /**
     * Builds one explanatory text per recognised permission, in the order given, for the app's own
     * permission dialog. Permissions outside the five listed add nothing, so ACCESS_FINE_LOCATION
     * plus ACCESS_COARSE_LOCATION yields one location text, while CAMERA plus RECORD_AUDIO yields
     * two texts. An empty or unrecognised array gives an empty array.
     */
    private fun createPermissionsRequestRationaleDialogTexts(
        context: Context,
        permissions: Array<String>
    ): Array<String> {
        // Arrays have a fixed size, so each plus call builds a new array one longer and the
        // variable is reassigned.
        var requestRationale = arrayOf<String>()
        permissions.let {
            for (permission in permissions) {
                when (permission) {
                    Manifest.permission.READ_CALENDAR -> {
                        requestRationale = requestRationale.plus(
                            context.getString(R.string.calendar_permission_required)
                        )
                    }
                    Manifest.permission.READ_EXTERNAL_STORAGE -> {
                        // From Android 11 (R) on, the wording refers to the gallery; before it, to
                        // storage.
                        requestRationale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            requestRationale.plus(
                                context.getString(R.string.gallery_permission_required)
                            )
                        } else {
                            requestRationale.plus(
                                context.getString(R.string.storage_permission_required)
                            )
                        }
                    }
                    Manifest.permission.ACCESS_COARSE_LOCATION -> {
                        requestRationale = requestRationale.plus(
                            context.getString(R.string.location_permission_required)
                        )
                    }
                    Manifest.permission.CAMERA -> {
                        requestRationale = requestRationale.plus(
                            context.getString(R.string.camera_permission_required)
                        )
                    }
                    Manifest.permission.RECORD_AUDIO -> {
                        requestRationale = requestRationale.plus(
                            context.getString(R.string.audio_recording_permission_required)
                        )
                    }
                }
            }
        }

        return requestRationale
    }

    /**
     * Either launches the system permission request or, when the rationale flag of the last
     * permission is false, shows the app's own dialog with the texts from
     * createPermissionsRequestRationaleDialogTexts. That flag is false both before a permission
     * was ever requested and after the user chose not to be asked again, so either case leads to
     * the app dialog; it gets request code 0 and a null callback, so nothing here reacts to its
     * buttons. An empty array leaves the flag true and launches a request for no permissions.
     */
    private fun showPermissionRequestRationale(
        activity: Activity,
        permissions: Array<String>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>
    ) {
        // only the last permission's rationale flag is taken into account
        var shouldShowRationale = true
        for (permission in permissions) {
            shouldShowRationale = activity.shouldShowRequestPermissionRationale(permission)
        }
        if (!shouldShowRationale) {
            PermissionUtil.showRequestPermissionDialog(
                activity,
                createPermissionsRequestRationaleDialogTexts(activity, permissions),
                0,
                null
            )
        } else {
            // The system dialog's answer goes to the callback the caller registered on
            // permissionRequestLauncher.
            permissionRequestLauncher.launch(permissions)
        }
    }

    /**
     * Interprets a permission result. All granted leads straight to success; an empty grantResults
     * or any PERMISSION_DENIED entry counts as refusal, e.g. [PERMISSION_GRANTED,
     * PERMISSION_DENIED] takes the refusal path. On refusal the app dialog is shown when the last
     * permission's rationale flag is false, and its allow and deny buttons call success and error;
     * otherwise error runs at once. The check methods below pass their follow-up as success, and
     * most of them leave error as the empty default.
     */
    private fun handleForRequestPermissionsResultCheckPermission(
        activity: Activity,
        grantResults: IntArray,
        permissions: Array<String>,
        success: () -> Unit = {},
        error: () -> Unit = {}
    ) {
        // Android reports an empty grantResults when the request was interrupted before the user
        // answered, and that is handled as a refusal here.
        if (grantResults.isEmpty() || grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            // only the last permission's rationale flag is taken into account
            var shouldShowRationale = true
            for (permission in permissions) {
                shouldShowRationale = activity.shouldShowRequestPermissionRationale(permission)
            }
            if (!shouldShowRationale) {
                PermissionUtil.showRequestPermissionDialog(
                    activity,
                    createPermissionsRequestRationaleDialogTexts(activity, permissions),
                    0,
                    object : PermissionDialogCallback {
                        override fun onCallbackDeniedPermissionDialog() {
                            error()
                        }

                        // In this path success follows the dialog's allow button rather than an
                        // actual grant, which is why checkSendCalendarAttachmentPermission checks
                        // the permissions again.
                        override fun onCallbackAllowPermissionDialog() {
                            success()
                        }
                    }
                )
            } else {
                error()
            }
        } else {
            success()
        }
    }

    fun handleForRequestPermissionsResultCheckPermission(
        activity: Activity,
        permissions: Array<String>,
        success: () -> Unit = {},
        error: () -> Unit = {}
    ) {
        // only the last permission's rationale flag is taken into account
        var shouldShowRationale = true
        for (permission in permissions) {
            shouldShowRationale = activity.shouldShowRequestPermissionRationale(permission)
        }
        if (!shouldShowRationale) {
            PermissionUtil.showRequestPermissionDialog(
                activity,
                createPermissionsRequestRationaleDialogTexts(activity, permissions),
                0,
                object : PermissionDialogCallback {
                    override fun onCallbackDeniedPermissionDialog() {
                        error()
                    }

                    override fun onCallbackAllowPermissionDialog() {
                        success()
                    }
                }
            )
        } else {
            error()
        }
    }

    /**
     * Forwards unchanged to AttachmentUtilKtImpl.askForPermissionByType.
     */
    fun askForPermissionByType(activity: Activity, requestCode: Int, type: String?, success: (() -> Unit)?) {
        AttachmentUtilKtImpl.askForPermissionByType(activity, requestCode, type, success)
    }

    /**
     * Decides whether the attachment is fetched automatically. Null gives false, type 4 or 12
     * gives false, and types 15 and 17 give true only while uri is still null, without looking at
     * settings. Every other type is fetched only when requestId is null and the
     * "automatic_download" preference is 1; if "automatic_download_only_on_wifi" is non-zero, a
     * Wi-Fi connection is needed too. Example: automatic_download 1 and Wi-Fi-only 1 on mobile
     * data give false; with Wi-Fi-only 0 they give true.
     */
    fun autoRetrievalAttachments(context: Context, attachment: STWBaseAttachment?): Boolean {
        LOGGER.d(
            Pair.create(CLASS_NAME, "autoRetrievalAttachments"), LOGGER_NETWORK_TAG,
            "Call to autoRetrievalAttachments method"
        )
        if (attachment == null) {
            LOGGER.w(
                Pair.create(CLASS_NAME, "autoRetrievalAttachments"), LOGGER_NETWORK_TAG,
                "autoRetrievalAttachments : attachment is null"
            )
            return false
        }
        val type = attachment.type
        if (type == 4 || type == 12) {
            LOGGER.w(
                Pair.create(CLASS_NAME, "autoRetrievalAttachments"), LOGGER_NETWORK_TAG,
                "autoRetrievalAttachments : no need to download location/Link/Youtube/News attachment"
            )
            return false
        }
        if (type == 15 || type == 17) {
            if (attachment.uri == null) {
                LOGGER.d(
                    Pair.create(CLASS_NAME, "autoRetrievalAttachments"), LOGGER_NETWORK_TAG,
                    "autoRetrievalAttachments : need to download audio clip / voicemail attachment without check auto download settings values"
                )
                return true
            }
            return false
        }
        // Both preferences are read on every call, so a settings change applies at the next check;
        // when a key is absent the AppConfig value is the default.
        val automaticDownload = PreferenceHelper.getPreferences(context)
            .getInt("automatic_download", AppConfig.itemSpacing)
        val automaticDownloadOnlyOnWifi = PreferenceHelper.getPreferences(context)
            .getInt("automatic_download_only_on_wifi", AppConfig.secondaryItemSpacing)
        // Any non-null requestId ends with false, whatever the settings.
        if (attachment.requestId == null && automaticDownload == 1) {
            var download = true
            if (automaticDownloadOnlyOnWifi != 0) {
                download = NetworkSettingsHelper.isOnWifiNetwork()
                LOGGER.d(
                    Pair.create(CLASS_NAME, "autoRetrievalAttachments"), LOGGER_NETWORK_TAG,
                    "isOnWifi = $download"
                )
            }
            return download
        }
        return false
    }

    /**
     * Result handler for the location permission request: on success it opens the map screen in
     * MapActivity mode for a result on request code 1.
     */
    fun checkLocationAttachmentPermission(activity: Activity, grantResults: IntArray, permissions: Array<String>) {
        handleForRequestPermissionsResultCheckPermission(activity, grantResults, permissions, {
            LOGGER.d(
                Pair.create(CLASS_NAME, "checkLocationAttachmentPermission"), LOGGER_MESSAGE_TAG,
                "permissions granted"
            )
            // Unlike openLocation, which stores its caller's flag, this path always puts false
            // under extraLocationMyBusinessWidget.
            val bundle = Bundle()
            bundle.putBoolean("extraLocationMyBusinessWidget", false)
            val intent = Intent(activity, MapContainerActivity::class.java)
            intent.putExtra("map_activity_type", MapActivityType.MapActivity)
            intent.putExtras(bundle)
            LOGGER.d(
                Pair.create("GeolocationIntentUtil", "startChooseLocationMapView"), "GEOLOCATION",
                "start choose location map view"
            )
            activity.startActivityForResult(intent, 1)
        }, {
            LOGGER.d(
                Pair.create(CLASS_NAME, "checkLocationAttachmentPermission"), LOGGER_MESSAGE_TAG,
                "permissions granted"
            )
            val bundle = Bundle()
            bundle.putBoolean("extraLocationMyBusinessWidget", false)
            val intent = Intent(activity, MapContainerActivity::class.java)
            intent.putExtra("map_activity_type", MapActivityType.MapActivity)
            intent.putExtras(bundle)
            LOGGER.d(
                Pair.create("GeolocationIntentUtil", "startChooseLocationMapView"), "GEOLOCATION",
                "start choose location map view"
            )
            activity.startActivityForResult(intent, 1)
        })
    }

    /**
     * Result handler for the calendar permission request: after success it confirms every
     * permission in the array is actually granted and only then opens CalendarViewActivity for a
     * result on request code 2. The confirmation matters because success can also come from the
     * app dialog's allow button. A refusal does nothing, since no error callback is given.
     */
    fun checkSendCalendarAttachmentPermission(activity: Activity, grantResults: IntArray, permissions: Array<String>) {
        handleForRequestPermissionsResultCheckPermission(activity, grantResults, permissions, {
            LOGGER.d(
                Pair.create(CLASS_NAME, "`checkSendCalendarAttachmentPermission`"), LOGGER_MESSAGE_TAG,
                "CALENDAR permission granted"
            )
            val isPermissionGranted = permissions.toList().all { permission ->
                PermissionChecker.checkPermission(activity, permission)
            }
            LOGGER.d(
                Pair.create(CLASS_NAME, "checkSendCalendarAttachmentPermission"), LOGGER_MESSAGE_TAG,
                "isPermissionGranted = $isPermissionGranted"
            )
            if (isPermissionGranted) {
                activity.startActivityForResult(Intent(activity, CalendarViewActivity::class.java), 2)
            }
        })
    }

    /**
     * Result handler for the camera permission request; on success the photo camera opens with
     * request code 3, the same code openImageCamera uses.
     */
    fun checkTakePictureAttachmentPermission(activity: Activity, grantResults: IntArray, permissions: Array<String>) {
        handleForRequestPermissionsResultCheckPermission(activity, grantResults, permissions, {
            LOGGER.d(
                Pair.create(CLASS_NAME, "checkTakePictureAttachmentPermission"), LOGGER_MESSAGE_TAG,
                "permissions granted"
            )
            CameraUtil.openPhotoCamera(activity, 3)
        })
    }

    /**
     * Entry point for a calendar attachment: asks AttachmentUtilKtImpl.handleCheckPermission for
     * READ_CALENDAR with code 64 and gives it a block that checks the grant once more before
     * opening CalendarViewActivity on request code 2. A null activity does nothing.
     */
    fun chooseAttachmentCalendar(activity: Activity?) {
        if (activity != null) {
            LOGGER.i(
                Pair.create(CLASS_NAME, "chooseAttachmentCalendar"), LOGGER_MESSAGE_TAG,
                "Calendar attachment clicked"
            )
            AttachmentUtilKtImpl.handleCheckPermission(
                activity, 64, arrayOf(Manifest.permission.READ_CALENDAR)
            ) {
                val isPermissionGranted =
                    PermissionChecker.checkPermission(activity, Manifest.permission.READ_CALENDAR)
                LOGGER.d(
                    Pair.create(CLASS_NAME, "chooseAttachmentCalendar"), LOGGER_MESSAGE_TAG,
                    "isPermissionGranted = $isPermissionGranted"
                )
                if (isPermissionGranted) {
                    activity.startActivityForResult(Intent(activity, CalendarViewActivity::class.java), 2)
                }
            }
        }
    }

    /**
     * Returns the address of a location attachment, which may itself be null; for null or any
     * other attachment kind it logs a warning and returns "" rather than null.
     */
    fun getAddressFromAttachment(attachment: STWBaseAttachment?): String? {
        if (attachment != null && attachment is STWLocationAttachment) {
            return attachment.address
        }
        LOGGER.w(
            Pair.create(CLASS_NAME, "getAddressFromAttachment"), LOGGER_ATTACHMENT_TAG,
            "attachment is null or is not location attachment"
        )
        return ""
    }

    /**
     * Reads title and artist from MediaStore for an audio Uri. The numeric media id comes from the
     * Uri: when the last segment mentions audio, as a document Uri ending in audio%3A42 does, the
     * document id "audio:42" is split at the colon to give "42"; otherwise the last segment itself
     * is used, so .../audio/media/42 also gives "42". A numeric id is looked up in the external
     * audio table; anything else queries the Uri itself. Any exception, including one from a null
     * uri, gives null.
     */
    private fun getAudioDetailFromContent(context: Context, uri: Uri?): Pair<String?, String?>? {
        LOGGER.d(
            Pair.create(CLASS_NAME, "getAudioDetailFromLocalContent"), LOGGER_ATTACHMENT_TAG,
            "getAudio detail from content provider"
        )
        val projection = arrayOf(
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DISPLAY_NAME
        )
        val uriString = uri.toString()
        val lastSegment = uriString.substring(uriString.lastIndexOf('/') + 1)
        var audioDetail: Pair<String?, String?>? = null
        var cursor: Cursor? = null
        try {
            val audioId = if (lastSegment.contains("audio")) {
                val documentId = DocumentsContract.getDocumentId(uri)
                // A document id without a colon makes index 1 throw, and the catch below turns
                // that into a null result.
                documentId.split(":".toRegex()).toTypedArray()[1]
            } else {
                uriString.substring(uriString.lastIndexOf('/') + 1)
            }
            cursor = if (TextUtils.isDigitsOnly(audioId)) {
                // The id is passed as a bound argument for "_id= ?", so it is never spliced into
                // the selection text.
                context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    "_id= ?",
                    arrayOf(audioId),
                    null
                )
            } else {
                context.contentResolver.query(uri!!, projection, null, null, null)
            }
            // Only the first row is read. A blank title falls back to the display name, and a
            // blank artist or MediaStore's "<unknown>" placeholder becomes ""; no pair is returned
            // when the title is still empty.
            if (cursor != null && cursor.moveToNext()) {
                var title = cursor.getString(0)
                if (title == null || title.isBlank()) {
                    title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                }
                var artist = cursor.getString(1)
                if (artist == null || artist.isBlank() || artist == "<unknown>") {
                    artist = ""
                }
                // The cursor is closed once the row is read; the finally block closes it on every
                // other path.
                cursor.close()
                if (!title.isNullOrEmpty()) {
                    audioDetail = Pair.create(title, artist)
                }
            }
        } catch (e: Exception) {
            // no detail available from the content provider
        } finally {
            cursor?.close()
        }
        return audioDetail
    }

    /**
     * First source tried by getAudioAttachmentDetail: queries the Uri itself for the two
     * app-defined columns and returns their values when at least one is non-empty, so here, unlike
     * getAudioDetailFromContent, a pair with a null or empty title is possible. Absent columns, a
     * null uri or any other exception give null.
     */
    private fun getAudioDetailFromLocalContent(context: Context, uri: Uri?): Pair<String?, String?>? {
        LOGGER.d(
            Pair.create(CLASS_NAME, "getAudioDetailFromLocalContent"), LOGGER_ATTACHMENT_TAG,
            "getAudio detail from local content provider"
        )
        val contentResolver = context.contentResolver
        val projection = arrayOf(AUDIO_TITLE_COLUMN, AUDIO_ARTIST_COLUMN)
        var audioDetail: Pair<String?, String?>? = null
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(uri!!, projection, null, null, null)
            if (cursor != null && cursor.moveToNext()) {
                val title = cursor.getString(0)
                val artist = cursor.getString(1)
                cursor.close()
                if (!title.isNullOrEmpty() || !artist.isNullOrEmpty()) {
                    audioDetail = Pair.create(title, artist)
                }
            }
        } catch (e: Exception) {
            // no detail available from the local content provider
        } finally {
            cursor?.close()
        }
        return audioDetail
    }

    /**
     * Returns (title, artist) for an audio Uri, trying three sources in turn: the app-defined
     * columns, then MediaStore, then the file's own metadata through MediaMetadataRetriever; the
     * first non-null result wins. Null comes back only when the first two fail and the retriever
     * cannot open the Uri. In the retriever path, a blank title falls back to the Uri's display
     * name and then to the name of a file built from the Uri's path, and the artist is "" rather
     * than null when absent, blank or "<unknown>".
     */
    fun getAudioAttachmentDetail(context: Context, uri: Uri?): Pair<String?, String?>? {
        LOGGER.d(Pair.create(CLASS_NAME, "getAudioDetail"), LOGGER_ATTACHMENT_TAG, "getAudio detail")
        val audioDetailFromLocalContent = getAudioDetailFromLocalContent(context, uri)
        if (audioDetailFromLocalContent != null) {
            return Pair.create(audioDetailFromLocalContent.first, audioDetailFromLocalContent.second)
        }
        val audioDetailFromContent = getAudioDetailFromContent(context, uri)
        if (audioDetailFromContent != null) {
            return Pair.create(audioDetailFromContent.first, audioDetailFromContent.second)
        }
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
        } catch (e: Exception) {
            // The retriever is released on this early exit as well as on the normal path below.
            retriever.release()
            return null
        }
        var title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
        val artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
        // Released right after reading; the two extracted strings stay usable.
        retriever.release()
        if (title != null && title.isBlank()) {
            title = null
        }
        if (title == null) {
            title = getFileNameFromUri(context, uri)
            if (title == null) {
                val uriString = uri.toString()
                val filePath = if (TextUtils.isEmpty(uriString)) {
                    null
                } else if (uriString.startsWith("file://") && uriString.length > 7) {
                    Uri.decode(uriString.substring(7))
                } else {
                    Uri.decode(uriString)
                }
                title = if (filePath != null) {
                    SecureFile.createSecureFile(filePath)?.name
                } else {
                    null
                }
            }
        }
        // Example: an artist of "<unknown>" or "  " becomes "" in the returned pair.
        val validArtist = if (artist != null && !artist.isBlank() && artist != "<unknown>") artist else null
        return Pair.create(title, validArtist ?: "")
    }

    /**
     * Builds a contact attachment from a vCard file: the whole file is read into a string, parsed
     * into the VDataBuilder's node list, and only the first card becomes an Attachment.Contact,
     * since the loop returns on its first pass. An empty card list, an unreadable stream, a null
     * uri or a parse error gives null.
     */
    fun getContactFromVCF(context: Context, uri: Uri?): Attachment.Contact? {
        if (uri == null) {
            LOGGER.w(Pair.create(CLASS_NAME, "getContactFromVCF"), LOGGER_ATTACHMENT_TAG, "uri is null ")
            return null
        }

        LOGGER.d(
            Pair.create(CLASS_NAME, "getContactFromVCF"), LOGGER_ATTACHMENT_TAG,
            "retrieve contact from uri =$uri"
        )
        // openInputStream can return null, which leaves fileContent null and is then logged as an
        // unparseable file.
        var fileContent: String?
        val vCardParser = VCardParser()
        val vCardHandler = VDataBuilder()
        try {
            fileContent =
                context.contentResolver.openInputStream(uri)?.let { inputStream -> FileUtil.readStreamToString(inputStream) }
        } catch (ie: IOException) {
            LOGGER.e(
                Pair.create(CLASS_NAME, "getContactFromVCF"), ie, LOGGER_ATTACHMENT_TAG,
                "IOException occurred!"
            )
            fileContent = null
        }
        try {
            if (fileContent != null) {
                vCardParser.parse(fileContent, vCardHandler)
            } else {
                LOGGER.w(
                    Pair.create(CLASS_NAME, "getContactFromVCF"), LOGGER_ATTACHMENT_TAG,
                    "Could not parse vCard file:"
                )
                return null
            }
        } catch (vcaExeption: VCardException) {
            LOGGER.e(
                Pair.create(CLASS_NAME, "getContactFromVCF"), vcaExeption, LOGGER_ATTACHMENT_TAG,
                "VCardException occurred!"
            )
            return null
        } catch (exc: Exception) {
            // Any other failure while parsing is logged the same way and also gives null.
            LOGGER.e(
                Pair.create(CLASS_NAME, "getContactFromVCF"), exc, LOGGER_ATTACHMENT_TAG,
                "VCardException occurred!"
            )
            return null
        }
        for (vCardv in vCardHandler.vNodeList) {
            var firstName: String? = null
            var lastName: String? = null
            var name: String? = null  // The cardName
            var company: String? = null
            var job: String? = null
            var photoUri: Uri? = null
            var mail: String? = null // The cardMail
            var webSite: String? = null // The webSite
            val numbers = ArrayList<String>() // The numbers

            // Properties are read in file order, so a repeated FN, N, ORG, TITLE, EMAIL or URL
            // keeps its last value.
            for (vCardp in vCardv.propList) {

                if ("FN" == vCardp.propName) {
                    name = vCardp.propValue
                }
                // The N value is split at each semicolon and its first two parts go to firstName
                // and lastName in that order, e.g. "A;B;;;" gives "A" and "B"; a value without a
                // semicolon leaves both null.
                if ("N" == vCardp.propName) {
                    val vCardN = vCardp.propValue!!
                    if (vCardN.isNotEmpty()) {
                        val toks = vCardN.split(SEMI_COLON.toRegex()).toTypedArray()
                        if (toks.size >= 2) {
                            firstName = toks[0]
                            lastName = toks[1]
                        }
                    }
                }
                if ("ORG" == vCardp.propName) {
                    company = vCardp.propValue
                }
                if ("TITLE" == vCardp.propName) {
                    job = vCardp.propValue
                }
                // A phone number is added only once, so two TEL lines with the same value give one
                // list entry; the list keeps file order.
                if ("TEL" == vCardp.propName && !numbers.contains(vCardp.propValue))
                    numbers.add(vCardp.propValue)

                if ("EMAIL" == vCardp.propName) {
                    mail = vCardp.propValue
                }
                if ("PHOTO" == vCardp.propName) {
                    val vCardPhoto = vCardp.propValue
                    Base64.decode(vCardPhoto.toByteArray(), Base64.DEFAULT)
                }
                if ("URL" == vCardp.propName) {
                    webSite = vCardp.propValue
                }
            }

            // replacing semi-colons characters
            company = company?.replace(SEMI_COLON, "")
            // The semicolons are removed, not turned into spaces, so an ORG of "North;Sales"
            // becomes "NorthSales".
            job = job?.replace(SEMI_COLON, "")
            webSite = webSite?.replace(SEMI_COLON, "")
            mail = mail?.replace(SEMI_COLON, "")

            return Attachment.Contact(
                firstName = firstName,
                lastName = lastName,
                contactName = name,
                photoUri = photoUri,
                jobTitle = job,
                companyName = company,
                email = mail,
                website = webSite,
                mobileNumberList = numbers
            )
        }

        return null
    }

    /**
     * Returns the display name the Uri's provider reports, read from the first row of an
     * OpenableColumns query. A null uri, a null or empty cursor, or any exception such as an
     * absent column gives null. use closes the cursor on every path, including the return inside
     * its block, which leaves the whole function because use is inline.
     */
    fun getFileNameFromUri(context: Context, uri: Uri?): String? {
        LOGGER.d(
            Pair.create(CLASS_NAME, "getFileNameFromUri"), LOGGER_ATTACHMENT_TAG,
            "get attachment name from uri $uri"
        )
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        if (uri != null) {
            try {
                context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                    return if (cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                LOGGER.e(
                    Pair.create(CLASS_NAME, "getFileNameFromUri"), e, LOGGER_ATTACHMENT_TAG,
                    "an error occurs whent rying to get cursor infor"
                )
            }
        }
        return null
    }

    /**
     * Produces the label shown for a stored attachment, chosen by its subtype. Images and GIFs
     * share one label and videos get another; the other kinds use their own title, name, file name
     * or address, with "" when that field is empty. An unlisted subtype gives "" and a null
     * attachment gives null.
     */
    fun getFileNameOfAttachment(context: Context, attachment: STWBaseAttachment?): String? {
        if (attachment == null) {
            return null
        }
        return when (attachment) {
            is STWImageAttachment, is STWGifAttachment -> {
                context.resources.getString(R.string.attachment_image)
            }
            is STWVideoAttachment -> {
                context.resources.getString(R.string.attachment_video)
            }
            is STWAudioAttachment -> {
                // Artist and title are joined with a dash, e.g. "Artist" + "Song" gives
                // "Artist - Song".
                if (!attachment.artist.isNullOrEmpty() && !attachment.title.isNullOrEmpty()) {
                    return (attachment.artist + " - " + attachment.title).trim()
                }
                // With an empty artist the title is returned as it is, so it can be null or empty
                // too.
                if (attachment.artist.isNullOrEmpty()) {
                    return attachment.title
                }
                if (attachment.title.isNullOrEmpty()) {
                    return attachment.artist
                }
                ""
            }
            is STWFileAttachment -> {
                if (!attachment.fileName.isNullOrEmpty()) {
                    return attachment.fileName
                }
                ""
            }
            is STWLocationAttachment -> {
                // A list with more than one entry takes this count branch; a single entry takes
                // the next one.
                if (!attachment.locationsList.isNullOrEmpty() && attachment.locationsList?.size != 1) {
                    val format = context.resources.getString(R.string.attachment_locations_count)
                    // Example: three locations give the count string formatted with "3", one
                    // location gives the single-location string with "1", and an empty or null
                    // list falls back to the address.
                    return String.format(format, attachment.locationsList?.size.toString())
                }
                if (!attachment.locationsList.isNullOrEmpty() && attachment.locationsList?.size == 1) {
                    return context.getString(
                        R.string.attachment_single_location,
                        attachment.locationsList?.size.toString()
                    )
                }
                if (!attachment.address.isNullOrEmpty()) {
                    return attachment.address
                }
                ""
            }
            is STWCalendarAttachment -> {
                if (!attachment.title.isNullOrEmpty()) {
                    return attachment.title
                }
                ""
            }
            is STWContactAttachment -> {
                if (!attachment.name.isNullOrEmpty()) {
                    return attachment.name
                }
                ""
            }
            is STWLinkAttachment -> {
                if (!attachment.title.isNullOrEmpty()) {
                    return attachment.title
                }
                ""
            }
            is STWSettingAttachment -> {
                val title = attachment.title
                if (title != null) {
                    // Setting titles pass through a MessageUtil helper, with the context, before
                    // display; a null title gives "".
                    return MessageUtil.fixSettingsFileNAme(context, title)
                }
                ""
            }
            else -> ""
        }
    }

    /**
     * Result handler for the camera and microphone request: on success it calls openVideoCamera,
     * which passes through AttachmentUtilKtImpl.handleCheckPermission again before recording.
     */
    fun handleCameraMicroCheckPermission(
        activity: Activity,
        grantResults: IntArray,
        permissions: Array<String>,
        canOpenVideo: (Activity) -> Boolean,
        maxVideoSize: (Activity) -> Long
    ) {
        handleForRequestPermissionsResultCheckPermission(activity, grantResults, permissions, {
            LOGGER.d(
                Pair.create(CLASS_NAME, "handleCameraMicroCheckPermission"), LOGGER_MESSAGE_TAG,
                "permissions granted"
            )
            openVideoCamera(activity, canOpenVideo, maxVideoSize)
        })
    }

    /**
     * Forwards unchanged to AttachmentUtilKtImpl.openDocument.
     */
    fun openDocument(
        activity: Activity?,
        mediaType: String,
        requestStoragePermissionLauncher: ActivityResultLauncher<String>,
        success: (() -> Unit)?
    ) {
        AttachmentUtilKtImpl.openDocument(activity, mediaType, requestStoragePermissionLauncher, success)
    }

    /**
     * On a device without a camera this goes straight to a single-image picker; with a camera the
     * choice is left to showDialog, and a null showDialog means nothing happens. A null activity
     * also does nothing.
     */
    fun openImage(
        activity: Activity?,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        showDialog: (() -> Unit)?
    ) {
        if (activity == null) {
            return
        }
        if (!DeviceCompatibility.hasCamera(activity)) {
            requestOpenMediaPicker(
                activity, "IMAGE", false, permissionRequestLauncher, mediaPickerLauncher,
                galleryResultLauncher
            )
        } else {
            showDialog?.invoke()
        }
    }

    /**
     * Asks for CAMERA through handleCheckPermission with code 16 and, in the block given to it,
     * opens the photo camera for a result on request code 3.
     */
    fun openImageCamera(activity: Activity?) {
        if (activity != null) {
            AttachmentUtilKtImpl.handleCheckPermission(activity, 16, arrayOf(Manifest.permission.CAMERA)) {
                CameraUtil.openPhotoCamera(activity, 3)
            }
        }
    }

    /**
     * Asks for fine and coarse location with code 48 and, in the given block, opens the map screen
     * in MapActivity mode for a result on request code 1; the caller's isUploadAttachmentMandatory
     * is stored in the bundle under extraLocationMyBusinessWidget.
     */
    fun openLocation(activity: Activity?, isUploadAttachmentMandatory: Boolean) {
        if (activity != null) {
            AttachmentUtilKtImpl.handleCheckPermission(
                activity, 48,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
                val bundle = Bundle()
                bundle.putBoolean("extraLocationMyBusinessWidget", isUploadAttachmentMandatory)
                val intent = Intent(activity, MapContainerActivity::class.java)
                intent.putExtra("map_activity_type", MapActivityType.MapActivity)
                intent.putExtras(bundle)
                LOGGER.d(
                    Pair.create("GeolocationIntentUtil", "startChooseLocationMapView"), "GEOLOCATION",
                    "start choose location map view"
                )
                activity.startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * Makes the same choice as openImage, but for a single video.
     */
    fun openVideo(
        activity: Activity?,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        canOpenVideo: (Activity) -> Boolean,
        maxVideoSize: (Activity) -> Long,
        showDialog: (() -> Unit)?
    ) {
        if (activity == null) {
            return
        }
        if (!DeviceCompatibility.hasCamera(activity)) {
            requestOpenMediaPicker(
                activity, "VIDEO", false, permissionRequestLauncher, mediaPickerLauncher,
                galleryResultLauncher
            )
        } else {
            showDialog?.invoke()
        }
    }

    /**
     * Records a video through the capture activity: after CAMERA and RECORD_AUDIO are handled with
     * code 32, canOpenVideo must allow it, a video file path must be made and the file created;
     * each failed step logs and stops without launching. The camera config then points at that
     * file and carries the size limit, and the capture activity starts for the config's request
     * code.
     */
    fun openVideoCamera(activity: Activity?, canOpenVideo: (Activity) -> Boolean, maxVideoSize: (Activity) -> Long) {
        if (activity != null) {
            AttachmentUtilKtImpl.handleCheckPermission(
                activity, 32,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            ) {
                if (canOpenVideo(activity)) {
                    // maxVideoSize is asked only after the permission step and canOpenVideo, on
                    // each recording.
                    val maxVideoSizeInMb = maxVideoSize(activity)
                    val videoFilePath = FileUtil.createVideoFilePath(activity)
                    if (StringUtil.isEmpty(videoFilePath)) {
                        LOGGER.w(
                            Pair.create("CameraUtil", "openVideoCamera"), LOGGER_ATTACHMENT_TAG,
                            "failed to create a file to save video"
                        )
                    } else {
                        val videoFile = File(videoFilePath)
                        if (!FileUtil.createFile(videoFile)) {
                            LOGGER.w(
                                Pair.create("CameraUtil", "openVideoCamera"), LOGGER_ATTACHMENT_TAG,
                                "failed to create a file to save video"
                            )
                        } else {
                            // size limit is given in megabytes
                            val maxFileSize = maxVideoSizeInMb * 1048576L
                            LOGGER.w(
                                Pair.create("CameraUtil", "openVideoCamera"), LOGGER_ATTACHMENT_TAG,
                                "maxFileSize$maxFileSize"
                            )
                            val cameraConfig = CameraConfig.getDefaultConfig()
                            cameraConfig.fileName = "yyyy-MM-dd-HH-mm-ss_SSS"
                            // 50 is the video capture mode.
                            cameraConfig.captureMode = 50
                            cameraConfig.outputFormat = 20
                            cameraConfig.resolution = 1
                            cameraConfig.outputDirectory = videoFile.absolutePath
                            cameraConfig.frameRate = 0
                            cameraConfig.maxFileSize = maxFileSize
                            // The launch below reads activity and requestCode from the config, so
                            // every field is set before this call and the Intent is built only
                            // after it.
                            cameraConfig.configure(activity, 6)
                            val intent = Intent(cameraConfig.activity, PelvaRaActivity::class.java)
                            // The capture is started with the request code configure kept.
                            cameraConfig.activity?.startActivityForResult(
                                intent,
                                cameraConfig.requestCode
                            )
                        }
                    }
                } else {
                    LOGGER.d(
                        Pair.create(CLASS_NAME, "openVideoCamera"), LOGGER_ATTACHMENT_TAG,
                        "cannot open camera"
                    )
                }
            }
        }
    }

    /**
     * Turns a picked Uri into an Attachment and passes it to sendMessage. The MIME type is uriType
     * when given, otherwise what FileUtil.getMimeType reports; a null type sends nothing. Branches
     * are tried in order and the first match wins, so "image/gif" must be tested before "image/"
     * or GIFs would be sent as images. vCard, contact and calendar types are parsed first and send
     * nothing when parsing gives null; any leftover type, such as "text/plain", is sent as a plain
     * file.
     */
    fun retrieveAttachmentFromUri(
        context: Context,
        uri: Uri?,
        contact: STWContact?,
        uriType: String? = null,
        sendMessage: (Attachment) -> Unit = {}
    ) {
        val attachmentType: String? = uriType ?: FileUtil.getMimeType(context, uri)

        attachmentType?.let {
            when {
                it.startsWith(GIF_TYPE_PREFIX) -> sendMessage(Attachment.Gif(uri))
                it.startsWith(IMAGE_TYPE_PREFIX) -> sendMessage(Attachment.Image(uri))
                it.startsWith(VIDEO_TYPE_PREFIX) -> sendMessage(Attachment.Video(uri))
                it.startsWith(AUDIO_TYPE_PREFIX) -> sendMessage(Attachment.Audio(uri))
                // Every application/ subtype lands here, including application/json; only
                // text/json reaches the setting branch.
                it.startsWith(APPLICATION_TYPE_PREFIX) -> sendMessage(Attachment.File(uri))
                it.startsWith(JSON_TYPE_PREFIX) -> {
                    val txt = context.getString(R.string.messaging_session_configuration_parameters)
                    // The setting label is the configuration text followed by a space and the
                    // contact's display name.
                    sendMessage(Attachment.Setting(uri, "$txt ${contact?.displayName}"))
                }
                /**
                 *  VCARD URI
                 */
                it.startsWith(VCARD_TYPE_PREFIX) || it.startsWith(X_VCARD_TYPE_PREFIX) -> {
                    getContactFromVCF(context, uri)
                        ?.let { contactAttachment -> sendMessage(contactAttachment) }
                }
                /**
                 *  CONTACT URI
                 */
                it.startsWith(CONTACT_TYPE_PREFIX) -> {
                    // The lambda runs only when the contacts query throws SecurityException, and
                    // it only logs; the attachment is then null and nothing is sent.
                    retrieveContactLookup(context, uri) {
                        LOGGER.w(
                            Pair.create(CLASS_NAME, "retrieveAttachmentFromUri"), LOGGER_MESSAGE_TAG,
                            "read contact permission required"
                        )
                    }?.let { contactAttachment -> sendMessage(contactAttachment) }
                }
                /**
                 *  Calendar URI
                 */
                it.startsWith(CALENDAR_TYPE_PREFIX) || it.startsWith(X_VCALENDAR_TYPE_PREFIX) -> {
                    retrieveCalendarFromUri(context, uri)
                        ?.let { calendarAttachment -> sendMessage(calendarAttachment) }
                }
                /**
                 *  NO MIME TYPE MATCHING
                 */
                else -> {
                    sendMessage(Attachment.File(uri))
                }
            }
        }
    }

    /**
     * Reads an ICS Uri as text and maps what CalendarEventModel.parseIcsContent returns onto an
     * Attachment.Calendar. A read error is logged and leaves the content null, which is still
     * handed to the parser; a null parse result gives null. The video-conference and meeting-room
     * fields are not passed here, unlike in stwBaseAttachmentToAttachment.
     */
    fun retrieveCalendarFromUri(context: Context, uri: Uri?): Attachment.Calendar? {
        if (uri == null) {
            LOGGER.w(
                Pair.create(CLASS_NAME, "retrieveCalendarFromUri"), LOGGER_ATTACHMENT_TAG,
                "uri is null "
            )
            return null
        }

        LOGGER.d(
            Pair.create(CLASS_NAME, "retrieveCalendarFromUri"), LOGGER_ATTACHMENT_TAG,
            "retrieve contact from uri =$uri"
        )

        var icsFileContent : String? = null
        try {
            icsFileContent =
                context.contentResolver.openInputStream(uri)?.let { inputStream -> FileUtil.readStreamToString(inputStream) }
        } catch (ie: IOException) {
            LOGGER.e(
                Pair.create(CLASS_NAME, "retrieveCalendarFromUri"), ie,
                LOGGER_ATTACHMENT_TAG, "Error when read file!"
            )
        }

        val parsedCalendar = CalendarEventModel.parseIcsContent(icsFileContent)

        return parsedCalendar?.let {
            Attachment.Calendar(
                creationDate = parsedCalendar.creationDateTimeStamp,
                startDate = parsedCalendar.startDatetimeStamp,
                endDate = parsedCalendar.endDateTimeStamp,
                title = parsedCalendar.title,
                description = parsedCalendar.description,
                location = parsedCalendar.location,
                sequence = parsedCalendar.sequence,
            )
        }
    }

    /**
     * Builds a contact attachment from a contacts Uri. The first row gives the id, lookup key,
     * display name and phone flag; then the first e-mail row and, when the flag is above zero, the
     * first phone row are read by contact_id, and the thumbnail comes from the lookup key. At most
     * one e-mail and one number reach the result, and the name-part, job, company and website
     * fields are "". A SecurityException calls permissionRequired and, like an
     * IllegalArgumentException from an absent column, leaves the result null.
     */
    fun retrieveContactLookup(
        context: Context,
        uri: Uri?,
        permissionRequired: () -> Unit
    ): Attachment.Contact? {

        if (uri == null) {
            LOGGER.w(
                Pair.create(CLASS_NAME, "retrieveContactLookup"), LOGGER_ATTACHMENT_TAG,
                "uri is null "
            )
            return null
        }

        LOGGER.d(
            Pair.create(CLASS_NAME, "retrieveContactLookup"), LOGGER_ATTACHMENT_TAG,
            "retrieve contact from uri =$uri"
        )

        var attachmentContact: Attachment.Contact? = null
        /**
         * Cursor instances declared here so they can be closed once the lookup is over.
         */
        var cursorOfContacts: Cursor? = null
        var emailCursor: Cursor? = null
        var phoneCursor: Cursor? = null
        try {
            // A null projection asks for all columns, so _ID, LOOKUP_KEY, DISPLAY_NAME and
            // HAS_PHONE_NUMBER have to be among them; an absent one makes getColumnIndexOrThrow
            // throw IllegalArgumentException.
            cursorOfContacts = context.contentResolver.query(uri, null, null, null, null)
            if (cursorOfContacts?.moveToFirst() == true) {
                val contactId = cursorOfContacts.getString(
                    cursorOfContacts.getColumnIndexOrThrow(ContactsContract.Contacts._ID)
                )
                val lookupKey = cursorOfContacts.getString(
                    cursorOfContacts.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY)
                )

                LOGGER.d(
                    Pair.create(CLASS_NAME, "retrieveContactLookup"), LOGGER_ATTACHMENT_TAG,
                    "retrieve contact with id =$contactId"
                )

                val displayName = cursorOfContacts.getString(
                    cursorOfContacts.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)
                )

                val hasPhoneNumber = cursorOfContacts.getInt(
                    cursorOfContacts.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                )

                // Data rows are matched by contact_id, and only the first e-mail row is read,
                // whatever its e-mail type.
                emailCursor = context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    "contact_id = ?",
                    arrayOf(contactId),
                    null
                )

                var email: String? = null
                if (emailCursor?.moveToFirst() == true) {
                    email =
                        emailCursor.getString(
                            emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS)
                        )
                }

                var contactNumberList: ArrayList<String>? = null
                if (hasPhoneNumber > 0) {
                    phoneCursor = context.contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        "contact_id = ?",
                        arrayOf(contactId),
                        null
                    )
                    // mobileNumberList stays null, not empty, when the contact has no phone or the
                    // phone query finds no row.
                    if (phoneCursor?.moveToFirst() == true) {
                        contactNumberList = arrayListOf()
                        contactNumberList.add(
                            phoneCursor.getString(
                                phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            )
                        )
                        phoneCursor.close()
                    }
                }
                val photoThumbnailUri = getPhotoThumbnailUri(context, lookupKey)

                attachmentContact = Attachment.Contact(
                    firstName = "",
                    lastName = "",
                    contactName = displayName,
                    photoUri = photoThumbnailUri,
                    jobTitle = "",
                    companyName = "",
                    email = email,
                    website = "",
                    mobileNumberList = contactNumberList
                )
            }
        } catch (ex: IllegalArgumentException) {
            LOGGER.e(
                Pair.create(CLASS_NAME, "retrieveContactLookup"), ex, LOGGER_ATTACHMENT_TAG,
                "error when retrieving contact"
            )
        } catch (ex: SecurityException) {
            LOGGER.e(
                Pair.create(CLASS_NAME, "retrieveContactLookup"), ex, LOGGER_ATTACHMENT_TAG,
                "error when retrieving contact"
            )
            permissionRequired.invoke()
        }
        // All three cursors are closed here, after whichever catch block ran.
        LOGGER.d(Pair.create(CLASS_NAME, "retrieveContactLookup"), LOGGER_ATTACHMENT_TAG, "close cursor")
        cursorOfContacts?.close()
        emailCursor?.close()
        phoneCursor?.close()
        return attachmentContact
    }

    /**
     * Looks up the contact by its lookup key and returns its thumbnail Uri. A contact without a
     * thumbnail gives a null string, Uri.parse then throws, and the catch turns that into null; a
     * null cursor or no row also gives null, and use closes the cursor.
     */
    private fun getPhotoThumbnailUri(context: Context, lookupKey: String): Uri? {
        return context.contentResolver
                .query(
                        Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey),
                        arrayOf(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI),
                        null,
                        null,
                        null
                )
                ?.use { cursor ->
                    try {
                        if (cursor.moveToFirst()) {
                            Uri.parse(cursor.getString(0))
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        null
                    }
                }
    }

    /**
     * Finds the Uri of an image returned by a picker or camera, in three steps. A Uri in the
     * Intent is returned only if its MIME type is an image; a non-image one gives null at once,
     * without the other steps. Without such a Uri, a non-blank camera file path extra becomes a
     * file Uri. Failing both, the small bitmap in the "data" extra is compressed, written to an
     * Attachments folder under the IO root, and exposed through FileProvider.
     */
    fun retrieveImageUriFromData(context: Context, data: Intent?): Uri? {
        var uri = retrieveUriFromData(data)
        if (uri != null) {
            val mimeType = FileUtil.getMimeType(context, uri)
            // && binds tighter than ||, so this reads as (non-null and gif) or (non-null and
            // image); "image/gif" passes the second test on its own as well.
            if (mimeType != null && mimeType.startsWith(GIF_TYPE_PREFIX) ||
                mimeType != null && mimeType.startsWith(IMAGE_TYPE_PREFIX)
            ) {
                return uri
            }
            return null
        }
        // A blank path counts as absent.
        val cameraFilePath = data?.getStringExtra("com.dormeren.smartms.lib.camerax.output_camera_file_path")
        if (cameraFilePath != null && !cameraFilePath.isBlank()) {
            uri = Uri.fromFile(File(cameraFilePath))
        }
        if (uri == null) {
            LOGGER.d(
                Pair.create(CLASS_NAME, "retrieveImageUriFromData"), LOGGER_ATTACHMENT_TAG,
                "Image Attachment - URI extraction: trying alternate method"
            )
            // The "data" extra is the small bitmap a camera app returns when given no output
            // location; an extra of another type makes this cast throw.
            val imageBitmap = data?.extras?.get("data") as Bitmap?
            if (imageBitmap == null) {
                LOGGER.w(
                    Pair.create(CLASS_NAME, "retrieveImageUriFromData"), LOGGER_ATTACHMENT_TAG,
                    "Image Attachment - failed to create a file to save image : imageBitmap is null"
                )
                return null
            }
            // The name has the form JPEG_<yyyyMMdd_HHmmss>_.jpg in the device's default locale, so
            // two captures within the same second get the same name.
            val displayName = "JPEG_" +
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + "_" + ".jpg"
            LOGGER.w(
                Pair.create(CLASS_NAME, "retrieveImageUriFromData"), LOGGER_ATTACHMENT_TAG,
                "Image Attachment - failed to create a file to save image : displayName = $displayName"
            )
            // The folder is made on first use; later calls find it and skip mkdirs.
            val attachmentsDirectory = SecureFile.createSecureFile(
                STWIOFileHelper.getIOFileStrategy().getRootDirectoryPath(context) + File.separator + "Attachments"
            )
            if (attachmentsDirectory != null && !attachmentsDirectory.exists()) {
                attachmentsDirectory.mkdirs()
            }
            val imageFile = SecureFile.createSecureFile(attachmentsDirectory?.path, displayName)
            // The bytes are taken from the stream before it is closed quietly; a null stream gives
            // null bytes and ends the method with null.
            val imageStream = BitmapUtil.compressBitmap(context, imageBitmap, false)
            val imageBytes = imageStream?.bufferedData
            FileUtil.closeQuietly(imageStream)
            if (imageBytes == null) {
                LOGGER.e(
                    Pair.create(CLASS_NAME, "retrieveImageUriFromData"), LOGGER_ATTACHMENT_TAG,
                    "OutputStream is null"
                )
                return null
            }
            // A failed write is logged and null is returned, so no URI is built for a file that
            // may be empty or absent.
            try {
                STWIOFileHelper.getIOFileStrategy().write(imageBytes, imageFile.path, false)
            } catch (e: IOException) {
                LOGGER.e(
                    Pair.create(CLASS_NAME, "retrieveImageUriFromData"), e, LOGGER_ATTACHMENT_TAG,
                    "Error when trying to write data"
                )
                return null
            } catch (e: GeneralSecurityException) {
                LOGGER.e(
                    Pair.create(CLASS_NAME, "retrieveImageUriFromData"), e, LOGGER_ATTACHMENT_TAG,
                    "Error when trying to write data"
                )
                return null
            }
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for that provider authority, and that exception is not caught here.
            uri = FileProvider.getUriForFile(context, "com.teamontherun.provider", imageFile)
            if (uri == null) {
                LOGGER.e(
                    Pair.create(CLASS_NAME, "retrieveImageUriFromData"), LOGGER_ATTACHMENT_TAG,
                    "Image Attachment - failed to create a file to save image"
                )
            }
        }
        return uri
    }

    /**
     * Reads the CalendarEventModel put in the result Intent under "CalendarEventModel" and copies
     * its fields into an Attachment.Calendar; an absent Intent, extras or key gives null.
     */
    fun retrieveLocalCalendarEventModel(data: Intent?): Attachment.Calendar? {
        LOGGER.d(
            Pair.create(CLASS_NAME, "retrieveLocalCalendarEventModel"), LOGGER_ATTACHMENT_TAG,
            "retrieve local calendar from data"
        )
        val calendarEventModel = data?.extras?.get("CalendarEventModel") as CalendarEventModel?
        return calendarEventModel?.let {
            Attachment.Calendar(
                creationDate = calendarEventModel.creationDateTimeStamp,
                startDate = calendarEventModel.startDatetimeStamp,
                endDate = calendarEventModel.endDateTimeStamp,
                title = calendarEventModel.title,
                description = calendarEventModel.description,
                location = calendarEventModel.location,
                sequence = calendarEventModel.sequence,
            )
        }
    }

    /**
     * Takes the Attachment.Contact placed in the extras under "contact_item" and sets its photoUri
     * to the Intent's data Uri, replacing any earlier value even with null. When no contact is
     * present the data Uri is ignored and null is returned.
     */
    fun retrieveLocalContact(data: Intent?): Attachment.Contact? {
        val contact = data?.extras?.get("contact_item") as Attachment.Contact?
        val photoUri = data?.data
        LOGGER.d(
            Pair.create(CLASS_NAME, "retrieveLocalContact"), LOGGER_ATTACHMENT_TAG,
            "retrieve local contact from data photoUri = $photoUri"
        )
        contact?.photoUri = photoUri
        return contact
    }

    /**
     * Prefers the EXTRA_STREAM Uri, as sent with share Intents, and falls back to parsing the
     * Intent's data string; a null Intent gives null.
     */
    fun retrieveUriFromData(data: Intent?): Uri? {
        var uri = data?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        if (uri == null) {
            val dataString = data?.dataString
            if (dataString != null) {
                uri = Uri.parse(dataString)
            }
        }
        return uri
    }

    /**
     * Same two lookups as retrieveUriFromData, then the camera file path extra as a last resort;
     * unlike retrieveImageUriFromData, the MIME type is not checked and a blank path is not
     * filtered out.
     */
    fun retrieveVideoFromData(data: Intent?): Uri? {
        var videoUri = data?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        if (videoUri == null && data != null) {
            val dataString = data.dataString
            if (dataString != null) {
                videoUri = Uri.parse(dataString)
            }
        }
        if (videoUri == null) {
            val cameraFilePath = data?.getStringExtra("com.dormeren.smartms.lib.camerax.output_camera_file_path")
            if (cameraFilePath != null) {
                videoUri = Uri.fromFile(File(cameraFilePath))
            }
        }
        return videoUri
    }

    fun showProfilePictureOptions(
        activity: Activity,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        callback: ProfilePictureCallback,
        galleryLauncher: ActivityResultLauncher<Intent>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>
    ) {
        val strArrayList = ArrayList<String>()
        if (DeviceCompatibility.hasCamera(activity)) {
            strArrayList.add(activity.getString(R.string.profile_picture_take_photo))
        }
        strArrayList.add(activity.getString(R.string.profile_picture_choose_from_gallery))
        val myContact = STWContactApi.getMyContact(activity)
        myContact?.photoUri?.path
            ?.takeIf { path -> path.isNotEmpty() && !path.contains("content://") }
            ?.let {
                strArrayList.add(activity.getString(R.string.profile_picture_remove))
            }
        DialogHelper.showListDialog(
            activity,
            activity.getString(R.string.profile_picture_options_title),
            strArrayList,
            DialogInterface.OnClickListener { _, which ->
                val option = strArrayList[which]
                // Without the camera permission this shows the rationale or the system request and
                // stops; the camera is not opened from here after a later grant. With it, the
                // camera opens on request code 1806.
                if (option == activity.getString(R.string.profile_picture_take_photo)) {
                    val cameraPermissionGranted = PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)
                    LOGGER.d(
                        Pair.create(CLASS_NAME, "showProfilePictureOptions"), LOGGER_ATTACHMENT_TAG,
                        "cameraPermissionGranted => $cameraPermissionGranted"
                    )
                    if (!cameraPermissionGranted) {
                        showPermissionRequestRationale(
                            activity,
                            arrayOf(Manifest.permission.CAMERA),
                            permissionRequestLauncher
                        )
                    } else {
                        CameraUtil.openPhotoCamera(activity, 1806)
                    }
                } else if (option == activity.getString(R.string.profile_picture_choose_from_gallery)) {
                    requestOpenMediaPicker(
                        activity, "IMAGE", false, permissionRequestLauncher, mediaPickerLauncher,
                        galleryLauncher
                    )
                } else {
                    // Any option other than the first two is taken as remove and handed to
                    // callback.onDeletePicture.
                    callback.onDeletePicture()
                }
            },
            null
        )
    }

    /**
     * Converts a stored STW attachment into the Attachment used in messages. Each subtype maps to
     * its counterpart; voice mails become AudioClip just as audio clips do, links keep their
     * metadata as JSON, and a null input or any unlisted subtype gives null.
     */
    fun stwBaseAttachmentToAttachment(attachment: STWBaseAttachment?): Attachment? {
        LOGGER.d(Pair.create(CLASS_NAME, "stwBaseAttachmentToAttachment"), LOGGER_ATTACHMENT_TAG, "attachment is ${attachment?.type}")
        return when (attachment) {
            is STWImageAttachment ->  {
                Attachment.Image(attachment.uri)
            }
            is STWVideoAttachment -> {
                // The larger thumbnail is preferred; the small one is used only when
                // bigThumbnailUri is null.
                val thumbnailUri = attachment.bigThumbnailUri ?: attachment.thumbnailUri
                LOGGER.d(Pair.create(CLASS_NAME, "stwBaseAttachmentToAttachment"), LOGGER_ATTACHMENT_TAG, "thumbnailUri = $thumbnailUri")
                Attachment.Video(attachment.uri, thumbnailUri)
            }
            is STWAudioAttachment ->  {
                Attachment.Audio(attachment.uri)
            }
            is STWAudioClipAttachment ->  {
                Attachment.AudioClip(attachment.uri, attachment.size, null, attachment.mimeType, attachment.duration)
            }
            is STWLocationAttachment ->  {
                // Coordinates and accuracy are held as text and parsed here; text that is not a
                // number becomes null, e.g. "48.85" gives 48.85 and "" gives null.
                Attachment.Location(
                    attachment.thumbnailUri, attachment.latitude.toDoubleOrNull(),
                    attachment.longitude.toDoubleOrNull(), accuracy = attachment.accuracy.toFloatOrNull(), address = attachment.address,
                    attachment.locationsList
                )
            }
            is STWContactAttachment ->  {
                Attachment.Contact(
                    attachment.firstName,
                    attachment.lastName,
                    attachment.name,
                    attachment.photoUri,
                    attachment.jobTitle,
                    attachment.company,
                    attachment.email,
                    attachment.website,
                    attachment.mobileNumberList
                )
            }
            is STWCalendarAttachment ->  {
                Attachment.Calendar(
                    creationDate = attachment.creationDateTimeStamp,
                    startDate = attachment.startDatetimeStamp,
                    endDate = attachment.endDateTimeStamp,
                    title = attachment.title,
                    description = attachment.description,
                    location = attachment.location,
                    sequence = attachment.sequence,
                    isVideoConference = attachment.isVideoConference,
                    isMeetingRoom = attachment.isMeetingRoom,
                    meetingRoomType = attachment.meetingRoomType,
                )
            }
            is STWSettingAttachment -> {
                Attachment.Setting(attachment.uri, attachment.title)
            }
            is STWFileAttachment ->  {
                Attachment.File(attachment.uri)
            }
            is STWGifAttachment ->  {
                Attachment.Gif(attachment.uri)
            }

            //  Rich media messages ===========================================

            is STWVoiceMailAttachment -> {
                Attachment.AudioClip(
                    attachment.uri,
                    attachment.size,
                    null,
                    attachment.mimeType,
                    attachment.duration
                )
            }

            is STWLinkAttachment -> {
                // Link types 1 and 3 carry meetingRoomType in their metadata, type 2 carries
                // reference instead, and any other linkType gives null.
                when (attachment.linkType) {
                    1, 3 -> {
                        val linkMetaData = LinkMetadataModel().apply {
                            description = attachment.description
                            link = attachment.link
                            title = attachment.title
                            linkType = attachment.linkType
                            meetingRoomType = attachment.meetingRoomType
                            status = attachment.linkStatus
                        }
                        // Gson serialises the metadata model to a JSON string stored in extra,
                        // next to the plain link.
                        Attachment.Link(
                            link = attachment.link,
                            extra = Gson().toJson(linkMetaData)
                        )
                    }
                    2 -> {
                        val linkMetaData = LinkMetadataModel().apply {
                            description = attachment.description
                            link = attachment.link
                            title = attachment.title
                            linkType = attachment.linkType
                            status = attachment.linkStatus
                            reference = attachment.reference
                        }
                        Attachment.Link(
                            link = attachment.link,
                            extra = Gson().toJson(linkMetaData)
                        )
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }
}
