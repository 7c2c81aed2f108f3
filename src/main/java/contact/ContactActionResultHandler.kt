/*
 * Handles the outcome of a request that adds or removes a contact on the group details screen. The
 * progress dialog is dismissed first; a success is only logged, and a failure is logged and then
 * shown in a long toast. With kind 0, a failure whose code is MAX_LIMIT_REACHED gets its own
 * member-limit message. With any other kind, every failure shows the generic editing error.
 */
package contact

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import android.widget.Toast
import app.dialog.ProgressDialogs
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt

/**
 * Each call reads strings and the activity from the fragment, so it is expected to run while the
 * fragment is attached.
 */
class ContactActionResultHandler(private val fragment: ContactGroupDetailsFragment, private val context: Context, private val kind: Int) : Function1<ApiResult<*>, Unit> {
    override fun invoke(p1: ApiResult<*>) {
        when (kind) {
            0 -> {
                // The dialog is dismissed before the result is inspected, so it closes after both
                // success and failure.
                ProgressDialogs.dismiss(fragment.activity)
                if (p1 is ApiResult.Success) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactGroupDetailsFragmentKt", "addOrRemoveContact"),
                        "CONTACT", "addRemove contact: SUCCESS"
                    )
                } else {
                    // Any result that is not a Success is cast to ApiResult.Error; a different
                    // subtype would throw here.
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactGroupDetailsFragmentKt", "addOrRemoveContact"),
                        "CONTACT", "addRemove contact request: Error = ${(p1 as ApiResult.Error<*>).error?.message}"
                    )
                    val defaultError = fragment.getString(R.string.SMDLG_ERROR_EDITING_DATA)
                    // For example, an error coded MAX_LIMIT_REACHED shows the member-limit text,
                    // while a network error or a null error code falls back to defaultError.
                    val text = if ((p1 as ApiResult.Error<*>).error?.code == ContactErrorKt.ErrorCode.MAX_LIMIT_REACHED) fragment.getString(R.string.SMDLG_MAX_MEMBER_REACHED_GROUP) else defaultError
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                    return
                }
                return
            }
            else -> {
                ProgressDialogs.dismiss(fragment.activity)
                if (p1 is ApiResult.Success) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactGroupDetailsFragmentKt", "addOrRemoveContact"),
                        "CONTACT", "addRemove contact: SUCCESS"
                    )
                } else {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactGroupDetailsFragmentKt", "addOrRemoveContact"),
                        "CONTACT", "addRemove contact request: Error = ${(p1 as ApiResult.Error<*>).error?.message}"
                    )
                    Toast.makeText(context, fragment.getString(R.string.SMDLG_ERROR_EDITING_DATA), Toast.LENGTH_LONG).show()
                }
                return
            }
        }
    }
}
