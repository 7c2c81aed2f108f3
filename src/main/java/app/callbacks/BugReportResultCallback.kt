/*
 * Receives the results of the bug report screen's pickers, chosen by kind: 0 handles a gallery
 * activity result, 1 a single picked Uri, and any other value a list of Uris. The last two are
 * passed straight to handlePickedUris. For the gallery result it works out a MIME type from the
 * intent, its stream extra, its data string, the content resolver or the file extension. It then
 * starts a GIF or image load through STWAttachmentManager with a progress dialog shown. With no
 * type it falls back to the intent's clip data and loads each item as an image if the adapter has
 * room.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.util.Pair
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.compat.IntentExtras
import app.dialog.ProgressDialogs
import app.util.MimeTypeUtils
import app.util.StringUtils
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.ui.activity.BugReportActivity

class BugReportResultCallback(
    private val activity: BugReportActivity,
    private val kind: Int,
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                val activityResult = result as ActivityResult
                // -1 is Activity.RESULT_OK; a cancelled or failed pick does nothing at all, not
                // even the warning below.
                if (activityResult.resultCode == -1) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("BugReportActivity", "onActivityResult"),
                        "APPLICATION",
                        "Request code: REQUEST_CODE_GALLERY"
                    )
                    val resultData = activityResult.data
                    if (resultData != null) {
                        var type = resultData.type
                        // Set to Unit once a branch has handled the result; it stays null only
                        // when no type was found and there is no clip data, and then the warning
                        // after this block runs.
                        var value: Unit? = null
                        // The lookup below runs only when the intent carries no type, trying the
                        // stream extra first and then the data string as the source Uri.
                        if (type == null || type.isBlank()) {
                            // From API 33 the extra is read through IntentExtras.getStreamExtra;
                            // older releases use the untyped getParcelableExtra.
                            var uri = (if (Build.VERSION.SDK_INT >= 33) IntentExtras.getStreamExtra(resultData) else resultData.getParcelableExtra<Parcelable?>("android.intent.extra.STREAM")) as Uri?
                            val dataString = resultData.dataString
                            if (uri == null) {
                                uri = if (dataString != null && !dataString.isBlank()) {
                                    Uri.parse(dataString)
                                } else {
                                    null
                                }
                            }
                            if (uri != null) {
                                type = activity.contentResolver.getType(uri)
                                // If the content resolver knows no type, the extension of the
                                // Uri's string form is mapped instead, e.g. a path ending in .png
                                // gives the extension png.
                                if (StringUtils.isEmpty(type)) {
                                    val fileExtensionFromUrl =
                                        MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                                    if (!StringUtils.isEmpty(fileExtensionFromUrl)) {
                                        type = MimeTypeUtils.getMimeTypeFromExtension(fileExtensionFromUrl)
                                    }
                                }
                            }
                        }
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("BugReportActivity", "onActivityResult"),
                            "APPLICATION",
                            "REQUEST_CODE_GALLERY, type = $type"
                        )
                        val unit = Unit
                        if (type != null && !type.isBlank()) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("BugReportActivity", "onActivityResult"),
                                "APPLICATION",
                                "MIME type for REQUEST_CODE_GALLERY : $type"
                            )
                            // The GIF check must come before the general image check because
                            // image/gif also starts with image/; both comparisons are
                            // case-sensitive since ignoreCase is false.
                            if (type.startsWith("image/gif", false)) {
                                ProgressDialogs.show(activity, null, null, false)
                                STWAttachmentManager.getInstance()
                                    .loadGIFAttachment(activity, resultData, activity)
                            } else if (type.startsWith("image/", false)) {
                                ProgressDialogs.show(activity, null, null, false)
                                STWAttachmentManager.getInstance().loadImageAttachment(
                                    activity,
                                    resultData,
                                    null,
                                    false,
                                    activity
                                )
                            } else {
                                // Types other than images are only logged; no dialog is shown and
                                // no attachment is added.
                                STWLoggerHelper.LOGGER.w(
                                    Pair.create(
                                        "BugReportActivity",
                                        "onActivityResult"
                                    ),
                                    "ATTACHMENT",
                                    "MIME type $type for REQUEST_CODE_GALLERY is not supported"
                                )
                            }
                            value = unit
                        } else {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("BugReportActivity", "onActivityResult"),
                                "APPLICATION",
                                "MIME type is null for REQUEST_CODE_GALLERY"
                            )
                            val clipData = resultData.clipData
                            if (clipData != null) {
                                val itemCount = clipData.itemCount
                                // All items are checked against the adapter's free room at once,
                                // so a selection that does not fit loads none of them rather than
                                // a part.
                                if (activity.uploadFileAdapter.canFit(itemCount)) {
                                    ProgressDialogs.show(activity, null, null, false)
                                    for (i in 0 until itemCount) {
                                        val uri = clipData.getItemAt(i).uri
                                        // Each clip item is wrapped in a fresh Intent holding only
                                        // its Uri, so loadImageAttachment reads it as a single
                                        // pick; the progress dialog is shown once for the whole
                                        // batch.
                                        val intent = Intent()
                                        intent.setData(uri)
                                        STWAttachmentManager.getInstance().loadImageAttachment(
                                            activity,
                                            intent,
                                            null,
                                            false,
                                            activity
                                        )
                                    }
                                } else {
                                    Toast.makeText(
                                        activity,
                                        activity.getString(R.string.image_attachment_no_free_space, "3"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                value = unit
                            }
                        }
                        if (value != null) {
                            return
                        }
                    }
                    // Reached when the intent's data is null, or when no type was found and there
                    // is no clip data.
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("BugReportActivity", "onActivityResult"),
                        "APPLICATION",
                        "Intent is null for REQUEST_CODE_GALLERY"
                    )
                }
            }
            1 -> {
                val uri = result as Uri?
                if (uri != null) {
                    activity.handlePickedUris(listOf(uri))
                }
            }
            else -> {
                // Any kind other than 0 and 1 must receive a List of Uri; the cast is unchecked.
                val value = result as List<Uri>
                activity.handlePickedUris(value)
            }
        }
    }
}
