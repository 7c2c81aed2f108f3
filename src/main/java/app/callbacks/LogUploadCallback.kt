/*
 * Reacts to the stages of a bug report log upload. A blocking progress dialog appears on start and
 * is dismissed on the main thread when the upload succeeds or fails. Success deletes the given
 * local files and closes the activity. Failure keeps the activity open, re-enables the upload
 * button and shows a toast.
 */
package app.callbacks

import android.util.Pair
import android.widget.Toast
import app.util.FileUtil
import app.dialog.ProgressDialogs
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.LoggerError
import com.dormeren.smartms.lib.core.api.environment.logger.ReportCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BugReportActivity

class LogUploadCallback(private val activity: BugReportActivity, private val filePaths: List<String>) :
    ReportCallback {
    override fun onStarted() {
        ProgressDialogs.show(activity, null, null, false)
    }

    override fun onProgress(totalSize: Long, partSize: Long) {
    }

    // The uploader and the archive builder call back on their own threads; the dialog, the toasts
    // and finish() run on the main thread.
    override fun onCompleted(deliveryTime: Long) = activity.runOnUiThread { onCompletedOnMain() }

    private fun onCompletedOnMain() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("BugReportActivity", "onCompleted"),
            "APPLICATION",
            "Logs are successfully uploaded"
        )
        ProgressDialogs.dismiss(activity)
        // The listed files are removed only after a successful upload, so after a failure they
        // remain for the retry that the re-enabled button allows.
        for (filePath in filePaths) {
            FileUtil.deleteFileIfExists(filePath)
        }
        activity.finish()
    }

    override fun onError(error: LoggerError) = activity.runOnUiThread { onErrorOnMain(error) }

    private fun onErrorOnMain(error: LoggerError) {
        STWLoggerHelper.LOGGER.e(
            Pair.create("BugReportActivity", "onError"),
            "APPLICATION",
            "Error occurred while sending report : " + error.message
        )
        ProgressDialogs.dismiss(activity)
        activity.binding.uploadButton.isEnabled = true
        // Error code 1 shows the default bug report body text as its toast; every other code shows
        // the generic send error.
        when (error.code) {
            1 -> Toast.makeText(
                activity,
                R.string.bug_report_default_body,
                Toast.LENGTH_LONG
            ).show()
            else -> Toast.makeText(activity, R.string.bug_report_send_report_error, Toast.LENGTH_LONG).show()
        }
    }
}
