package app.category

import android.app.ProgressDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.SettingImportExportHelper
import com.dormeren.smartms.lib.core.api.account.settings.ImportSettingsCallBack
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import dialogs.DialogHelper
import org.json.JSONObject

/**
 * Progress and result of importing a settings file (the ImportSettingsCallBack role of the
 * R8-merged CompositeCallback, split out for its creator, DialogClickListener3 branch 0, which
 * passes it to STWAccountSettings.importSettings): onStart shows a progress dialog; onSuccess
 * applies the decrypted settings JSON through SettingImportExportHelper.exportSettings (which
 * launches app.util.SettingsImportTask(context, json, fileName), the task that applies a settings
 * JSON — its name notwithstanding), closes the dialog and shows the "settings imported" message;
 * onError only closes the dialog.
 */
class SettingsImportDialogCallback(
    private val context: Context,
    private val fileName: String
) : ImportSettingsCallBack {

    /** Null until onStart shows the progress dialog, and again once it is dismissed. */
    private var progressDialog: ProgressDialog? = null

    override fun onStart() {
        progressDialog = DialogHelper.showProgressDialog(context, 2132019150, 2132019149)
    }

    override fun onSuccess(settingsJSON: JSONObject) {
        // The import runs before the dialog is dismissed, so the progress dialog stays visible
        // while settings are applied.
        SettingImportExportHelper.exportSettings(context, fileName, settingsJSON)
        dismissProgress()
        val builder = AlertDialog.Builder(context)
        val view = View.inflate(context, 2131558649, null)
        (view.findViewById<View>(2131362761) as TextView).setText(2132019153)
        builder.setView(view)
        builder.create().show()
    }

    override fun onError(error: STWAccountSettingsError) {
        // Import failed: the progress dialog is only closed, and no message is shown.
        dismissProgress()
    }

    private fun dismissProgress() {
        val dialog = progressDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        progressDialog = null
    }
}
