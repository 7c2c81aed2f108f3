/*
 * Handles the two buttons of the bug report screen, chosen by kind: 0 runs the activity's back
 * handling, and any other value sends a report. Sending first checks connectivity. It then reads
 * the attachments from the upload adapter and converts the device info from HTML to plain text.
 * Description, device info and attachment URIs go to STWLoggerHelper.createReport, and the
 * matching file paths go to a LogUploadCallback.
 */
package app.callbacks

import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import app.network.NetworkSettingsHelper
import androidx.core.text.HtmlCompat
import app.util.CommonUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.ui.activity.BugReportActivity

class BugReportClickListener(
    private val activity: BugReportActivity,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                activity.handleBackPress()
            }
            else -> {
                STWLoggerHelper.LOGGER.i(Pair.create("BugReportActivity", "onClick"), "APPLICATION", "Send button clicked")
                // When offline, the send is dropped after a warning and a toast, and the button
                // stays enabled so the user can retry.
                if (!NetworkSettingsHelper.isConnected(activity)) {
                    STWLoggerHelper.LOGGER.w(Pair.create("BugReportActivity", "onClick"), "APPLICATION", "Network unavailable")
                    Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
                } else {
                    (activity.binding.sendButton as Button).setEnabled(false)
                    val attachments = activity.uploadFileAdapter.items
                    val listAttachments = attachments.toList()
                    val uris = ArrayList<Uri>()
                    val paths = ArrayList<String>()
                    // URIs and paths are mapped from the same list in the same order, so index i
                    // in both refers to one attachment; every adapter item must be a
                    // BaseAttachment or the cast throws.
                    if (listAttachments.isNotEmpty()) {
                        uris.addAll(listAttachments.map { (it as BaseAttachment).attachmentUri })
                        paths.addAll(listAttachments.map { (it as BaseAttachment).attachmentPath })
                    }
                    // Flag 0 is the legacy HTML mode, and toString drops the markup so the report
                    // gets plain text.
                    val deviceInfo = HtmlCompat.fromHtml(CommonUtil.getDeviceInfo(activity), 0).toString()
                    STWLoggerHelper.createReport(
                        activity,
                        (activity.binding.descriptionInput as AppCompatEditText).getText().toString(),
                        deviceInfo,
                        uris,
                        LogUploadCallback(activity, paths)
                    )
                }
            }
        }
    }
}
