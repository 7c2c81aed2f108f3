/*
 * Callbacks for the external user invite screen, with the flag choosing the value type. 0 handles
 * the ApiResult of an invite. A success shows a toast, closes the loading dialog and returns the
 * new contact to a caller that started the screen for a result. An error marks the matching input
 * fields. 1 shows an empty or invalid phone or Facebook id error, 2 stores the selected contacts,
 * and any other flag applies the SMS and email send switches and refreshes the send method views.
 * Every branch writes into the activity's views or fields.
 */
package app.contact.ui

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.widget.Toast
import logging.LogHelper
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class InviteExternalUserCallback(private val activity: InviteExternalUserActivity,private val mFlag: Int):(Any?)->Unit{
    override operator fun invoke(value: Any?) {
        when(mFlag){
            0 -> {
                val result: ApiResult<STWContact?> = value as ApiResult<STWContact?>
                val mFlag2: Int = InviteExternalUserActivity.DEFAULT_FLAG
                when (result) {
                    is ApiResult.Success -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("InviteExternalUserActivity", "inviteGuest"),
                            "EXTERNAL_USER",
                            "result success"
                        )
                        Toast.makeText(
                            activity,
                            R.string.generic_resource_added_successfully,
                            Toast.LENGTH_SHORT
                        ).show()
                        val mLoadingDialog = activity.loadingDialog
                        mLoadingDialog?.dismiss()
                        // callingActivity is null when the screen was not started for a result, so
                        // it just finishes with RESULT_CANCELED even though the invite succeeded.
                        if (activity.callingActivity == null) {
                            activity.setResult(Activity.RESULT_CANCELED, activity.intent)
                            activity.finish()
                        } else {
                            val contact = (result).data
                            // The new contact travels back as a Parcelable under "data_contact"
                            // with RESULT_OK; a success with null data returns RESULT_CANCELED
                            // instead.
                            if (contact != null) {
                                val intent3 = Intent()
                                val bundle2 = Bundle()
                                bundle2.putParcelable("data_contact", contact)
                                intent3.putExtras(bundle2)
                                activity.setResult(Activity.RESULT_OK, intent3)
                                activity.finish()
                            } else {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        "InviteExternalUserActivity",
                                        "returnToCallingActivity"
                                    ),
                                    "EXTERNAL_USER",
                                    "No guest is added : set result canceled"
                                )
                                activity.setResult(Activity.RESULT_CANCELED, activity.intent)
                                activity.finish()
                            }
                        }
                    }
                    is ApiResult.Error -> {
                        val error = (result).error
                        LogHelper.logValue(
                            "error, result = ",
                            error?.message,
                            STWLoggerHelper.LOGGER,
                            Pair.create("InviteExternalUserActivity", "inviteGuest"),
                            "EXTERNAL_USER"
                        )
                        // Error codes map to fields: 2 marks the phone, 3 the email, 6 both, and 7
                        // the phone with a literal resource id. Any other code, or a null error,
                        // marks no field and only logs.
                        if (error != null) {
                            when (error.code) {
                                2 -> activity.numberInputView.setErrorPhoneTextInput(
                                    true,
                                    R.string.operator_phone_number_error
                                )
                                3 -> activity.emailInputLayout.setError(
                                    activity.getString(
                                        R.string.email_address_error
                                    )
                                )
                                6 -> {
                                    activity.emailInputLayout.setError(
                                        activity.getString(
                                            R.string.email_address_error
                                        )
                                    )
                                    activity.numberInputView.setErrorPhoneTextInput(
                                        true,
                                        R.string.operator_phone_number_error
                                    )
                                }
                                7 -> activity.numberInputView.setErrorPhoneTextInput(
                                    true,
                                    2132017865
                                )
                            }
                        }
                        // The loading dialog is dismissed on errors too, so the user can correct
                        // the inputs and retry.
                        val mLoadingDialog2 = activity.loadingDialog
                        mLoadingDialog2?.dismiss()
                    }
                }
            }
            1 -> {
                val isFacebook = value as Boolean
                val mFlag33: Int = InviteExternalUserActivity.DEFAULT_FLAG
                // An empty input gets the "empty" message and a non-empty one the "invalid"
                // message. The boolean swaps both for their Facebook id variants.
                if (activity.numberInputView.isInputEmpty) {
                    activity.numberInputView.setErrorPhoneTextInput(
                        true,
                        if (isFacebook) R.string.edit_text_facebook_id_error else R.string.generic_empty_input
                    )
                } else {
                    activity.numberInputView.setErrorPhoneTextInput(
                        true,
                        if (isFacebook) R.string.edit_text_facebook_id_invalid else R.string.operator_phone_number_invalid
                    )
                }
            }
            2 -> {
                val selectedContacts = value as List<STWContact>
                val mFlag22: Int = InviteExternalUserActivity.DEFAULT_FLAG
                // The list instance is stored as is, without copying.
                activity.selectedContacts = selectedContacts as MutableList<Any>
            }
            else -> {
                // first is taken as the SMS switch and second as the email switch; both are set
                // before the views are refreshed.
                val pair = value as kotlin.Pair<Boolean, Boolean>
                val mFlag3: Int = InviteExternalUserActivity.DEFAULT_FLAG
                activity.isSmsSendingEnabled = pair.first
                activity.isEmailSendingEnabled = pair.second
                STWLoggerHelper.LOGGER.d(
                    Pair.create("InviteExternalUserActivity", "initObservers"),
                    "EXTERNAL_USER",
                    "Observer : CONTACT_FEATURE_EXTERNAL_USER_SEND_METHOD_CHANGED ," + "mIsSmsSendingEnabled = " + activity .isSmsSendingEnabled + ", mIsEmailSendingEnabled = " + activity .isEmailSendingEnabled)
                activity.updateSendMethodViews()
            }
        }
    }
}
