/*
 * Processes the Intent returned by a contact-picking screen for a process form. The selected
 * contacts become recipient ids, and the process is then either saved through the view model or
 * handed to the activity. Kind 0 and all other kinds follow the same steps. They differ only in
 * the ProcessFormAction codes and in the activity method used when not saving.
 */
package app.processform

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import app.process3.ProcessFormModelView
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import app.media.CommonUtil as ListConverter

class ContactPickResultHandler(val activity: ProcessFormActivity, val validationResult: ValidationResult, val kind: Int) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                // A null result, such as a cancelled pick, does nothing.
                val pickedIntent = result as Intent?
                if (pickedIntent != null) {
                    val saveAction = pickedIntent.getBooleanExtra("is_save_action", false)
                    // From API 33 the typed overload of getParcelableArrayListExtra is used. Older
                    // levels fall back to the untyped call, which is deprecated from 33.
                    val contacts = ListConverter.toArrayList(if (Build.VERSION.SDK_INT >= 33)
                        pickedIntent.getParcelableArrayListExtra("selected_contacts", Parcelable::class.java)
                    else
                        pickedIntent.getParcelableArrayListExtra<Parcelable>("selected_contacts"))
                    // The is_save_action extra defaults to false when absent. When true, the
                    // process is saved through the view model with actions 14 and 15.
                    if (saveAction) {
                        activity.viewModel.saveProcess(activity, false, toRecipientIds(contacts), ProcessFormAction(activity, 14), ProcessFormAction(activity, 15))
                    } else {
                        activity.saveProcess(validationResult.processName, toRecipientIds(contacts)?.map { RecipientModel.parse(it, null, null) })
                    }
                }
            }
            else -> {
                val pickedIntent = result as Intent?
                if (pickedIntent != null) {
                    val saveAction = pickedIntent.getBooleanExtra("is_save_action", false)
                    val contacts = ListConverter.toArrayList(if (Build.VERSION.SDK_INT >= 33)
                        pickedIntent.getParcelableArrayListExtra("selected_contacts", Parcelable::class.java)
                    else
                        pickedIntent.getParcelableArrayListExtra<Parcelable>("selected_contacts"))
                    if (saveAction) {
                        activity.viewModel.saveProcess(activity, false, toRecipientIds(contacts), ProcessFormAction(activity, 12), ProcessFormAction(activity, 13))
                    } else {
                        // Here the non-save path calls confirmCompleteProcess with a mutable
                        // ArrayList of recipients. A null id list passes null.
                        activity.confirmCompleteProcess(validationResult.processName, toRecipientIds(contacts)?.mapTo(ArrayList()) { RecipientModel.parse(it, null, null) })
                    }
                }
            }
        }
    }
}
