/*
 * Routes one untyped result to one of eight handlers, chosen by the integer selector fixed at
 * construction. Selectors 0, 2, 3, 4 and 5 treat the argument as a nullable Intent. They show the
 * widget's progress dialog and pass the intent to STWAttachmentManager with a callback bound to
 * the widget, for audio, image, file, calendar or contact. Selector 1 logs a MyBusinessError and
 * dismisses the dialog. Selector 6 reads a MapLocation from the intent extras and starts a
 * location download whose listener holds a new handler with selector 7. Any other selector treats
 * the argument as a LocationAttachment and either downloads it again or saves it on the widget.
 */
package form.widget

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.galnelia.LocationDownloadListener
import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import kotlinx.coroutines.launch

class AttachmentResultHandler(
    private val widget: UploadFileWidget,
    private val selector: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // Each branch casts p1 to the type its selector expects, and a mismatched argument throws
        // ClassCastException. In the intent branches a null intent skips the work, so no progress
        // dialog is shown.
        when (selector) {
            0 -> {
                (p1 as Intent?)?.let { intent ->
                    widget.showProgressDialog()
                    // The maximum process file size is added to the intent under
                    // "maximum_file_size" before the loader receives it. Audio (0), image (2) and
                    // file (3) do this.
                    intent.putExtra(
                        "maximum_file_size",
                        STWMyBusinessSettingsApi.getMaxProcessFileSize(widget.context)
                    )
                    STWAttachmentManager.getInstance().loadAudioAttachment(
                        widget.context,
                        intent,
                        AudioAttachmentCallback(widget)
                    )
                }
            }
            1 -> {
                    // The cast only asserts the argument's type; the log message does not use the
                    // error's code or message.
                    p1 as MyBusinessError
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("UploadFileWidget", "saveAttachmentInProcessDirectory"),
                        "MY_BUSINESSWIDGET",
                        "An error occurred when saving attachment "
                    )
                    (widget.context as LifecycleOwner).lifecycleScope.launch {
                        // Dismissal runs in a coroutine on the lifecycle scope, which requires
                        // widget.context to be a LifecycleOwner; otherwise the cast throws before
                        // anything is launched.
                        widget.dismissProgressDialog()
                    }
                }
            2 ->{
                    (p1 as Intent?)?.let { intent ->
                    widget.showProgressDialog()
                    intent.putExtra(
                        "maximum_file_size",
                        STWMyBusinessSettingsApi.getMaxProcessFileSize(widget.context)
                    )
                    STWAttachmentManager.getInstance().loadImageAttachment(
                        widget.context,
                        intent,
                        "com.dormeren.smartms.lib.camerax.output_camera_file_path",
                        false,
                        ImageAttachmentCallback(widget)
                    )
                }
            }
            3 ->{
                (p1 as Intent?)?.let { intent ->
                    widget.showProgressDialog()
                    intent.putExtra(
                        "maximum_file_size",
                        STWMyBusinessSettingsApi.getMaxProcessFileSize(widget.context)
                    )
                    STWAttachmentManager.getInstance().loadFileAttachment(
                        widget.context,
                        intent,
                        FileAttachmentCallback(widget)
                    )
                }
            }
            // Calendar (4) and contact (5) intents get no size-limit extra, unlike audio, image
            // and file.
            4 ->{
                (p1 as Intent?)?.let { intent ->
                    widget.showProgressDialog()
                    STWAttachmentManager.getInstance().loadCalendarAttachment(
                        widget.context,
                        intent,
                        CalendarAttachmentCallback(widget)
                    )
                }
            }
            5 -> {
                //contact
                (p1 as Intent?)?.let { intent ->
                    widget.showProgressDialog()
                    STWAttachmentManager.getInstance().loadVcardAttachment(
                        widget.context,
                        intent,
                        ContactAttachmentCallback(widget)
                    )
                }
            }
            6 -> {
                //location
                val resultData: Bundle? = (p1 as Intent?)?.extras
                // The extras must exist and be non-empty. A missing bundle, an empty bundle, or a
                // null location or activity ends this branch without doing anything.
                if (resultData != null && resultData.size() > 0) {
                    val location = resultData.getParcelable<MapLocation?>("attachment_location")
                    val activity = widget.activity
                    // Selector 7 falls into the else branch, so when this handler is invoked it
                    // treats its argument as a LocationAttachment for the same widget.
                    val attachmentResultHandler =
                        AttachmentResultHandler(widget,7)
                    if (location != null && activity != null) {
                        // The first download uses the activity rather than widget.context and
                        // passes the listener that carries the selector-7 handler.
                        STWAttachmentManager.getInstance().downloadLocationAttachmentAsynchronous(
                            activity,
                            location.latitude,
                            location.longitude,
                            "green",
                            true,
                            LocationDownloadListener(
                                activity,
                                location,
                                attachmentResultHandler
                            )
                        )
                    }
                }
            }
            else -> {
                (p1 as LocationAttachment).let { locationAttachment ->
                    if (locationAttachment.isAddressType){
                        locationAttachment.latitude.let { latitude ->
                            locationAttachment.longitude.let { longitude ->
                                if (!latitude.isNullOrEmpty() && !longitude.isNullOrEmpty()) {
                                    // An address-type location is downloaded again from its own
                                    // coordinates with a null listener, so no handler is attached
                                    // to this download.
                                    STWAttachmentManager.getInstance().downloadLocationAttachmentAsynchronous(
                                        widget.context,
                                        latitude.toDouble(),
                                        longitude.toDouble(),
                                        "green",
                                        true,
                                        null
                                    )
                                }
                            }
                        }
                    }else {
                        // A non-address location is logged and then saved on the widget as
                        // TYPE_LOCATION media.
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(
                                "UploadFileWidget",
                                "setAttachmentLocation"
                            ), "MY_BUSINESSWIDGET", "Set location attachment"
                        )

                        locationAttachment.let {
                            widget.saveAttachment(
                                it,
                                FileDataItem.FileMediaType.TYPE_LOCATION
                            )
                        }
                    }
                }
            }
        }
        return Unit
    }
}
