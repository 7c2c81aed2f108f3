/*
 * Handles the result of an add-or-remove-contact request for ContactFragment. It first closes the
 * progress dialog. On success it logs and refreshes any active search; on any other result it logs
 * the error message and shows a long toast.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import android.annotation.SuppressLint
import android.util.Pair
import android.widget.Toast

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.teamontherun.R

import dialogs.DialogHelper

class ContactAddOrRemoveResultHandler(private val contactFragment: ContactFragment) : (ApiResult<Boolean>) -> Unit {
    @SuppressLint("ShowToast")
    override fun invoke(result: ApiResult<Boolean>) {
        // Dismissing before the branch closes the progress dialog on both success and failure.
        DialogHelper.dismissDialogByTag(
            contactFragment.requireActivity(),
            "PROGRESS_STANDARD_DIALOG_FRAGMENT"
        )
        when (result) {
            is ApiResult.Success -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ContactFragmentKt", "addOrRemoveContact"),
                    "CONTACT",
                    "addOrRemove contact: SUCCESS"
                )
                // will be called only if the user is searching for a contact
                contactFragment.viewModel.query.value.run {
                    // The search runs again with the current query text so the shown results
                    // reflect the change; an empty query skips it.
                    if (this.isNotEmpty()) contactFragment.handleSearch(this)
                }
            }
            else -> {
                val errorResult = result as ApiResult.Error<Boolean>
                STWLoggerHelper.LOGGER.e(
                    Pair.create("ContactFragmentKt", "onAddOrRemoveContactClick"),
                    "CONTACT",
                    "addOrRemoveContact contact request: Error = ${errorResult.error?.message}"
                )
                // The generic failure text stays unless the error is non-null and its code is
                // MAX_LIMIT_REACHED, so a null error keeps the default.
                var errorText = contactFragment.getString(R.string.reach_back_request_failed)
                errorResult.error?.run {
                    if (code == ContactErrorKt.ErrorCode.MAX_LIMIT_REACHED) {
                        errorText = contactFragment.getString(R.string.add_contact_error_limit_reached)
                    }
                }
                Toast.makeText(contactFragment.requireContext(), errorText, Toast.LENGTH_LONG).show()
            }
        }
    }
}
