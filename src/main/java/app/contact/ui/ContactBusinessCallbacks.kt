/*
 * Reacts to the outcome of contact requests made from a business contact detail screen, with one
 * of three behaviours chosen by the fixed `kind` code given at construction. Kind 0 handles a load
 * result, kind 1 handles a change in the technical-disconnection flag, and every other kind
 * handles an add or remove contact result. Each branch casts the untyped argument to the type it
 * expects, changes views or state on the passed activity, and returns Unit.
 */
package app.contact.ui

import logging.LogHelper
import android.util.Pair
import android.view.View
import android.widget.Toast
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import app.dialog.ProgressDialogs

class ContactBusinessCallbacks(
    private val activity: ContactBusinessDetailActivityKt,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                // The cast assumes kind 0 is only ever given an ApiResult; any other argument
                // throws ClassCastException.
                when (val result = arg as ApiResult<*>) {
                    is ApiResult.Success -> {
                        // The loading bar is hidden only on success; the error branches below
                        // leave it as it is.
                        activity.mBinding.loadingBar.visibility = View.GONE
                    }
                    is ApiResult.Error -> {
                        // This when has no else branch, so any error code other than these two, or
                        // a null error, is silently ignored.
                        when (result.error?.code) {
                 ContactErrorKt.ErrorCode.NETWORK_ERROR -> {
                     STWLoggerHelper.LOGGER.i(
                         Pair.create("ContactBusinessDetailActivityKt", "onCreate"),
                         "CONTACT",
                         "ERROR , Network error"
                     )
                     Toast.makeText(
                         activity, activity.getString(R.string.network_is_not_available),
                         Toast.LENGTH_LONG
                     ).show()
                 }
                 // A missing update is only logged; unlike the network case, the user sees no
                 // toast.
                 ContactErrorKt.ErrorCode.NO_UPDATE_IS_AVAILABLE -> {
                     STWLoggerHelper.LOGGER.i(
                         Pair.create("ContactBusinessDetailActivityKt", "onCreate"),
                         "CONTACT",
                         "ERROR , No update available"
                     )
                 }
                        }
                    }
                 else -> {
                     STWLoggerHelper.LOGGER.i(
                         Pair.create("ContactBusinessDetailActivityKt", "onCreate"),
                         "CONTACT",
                         "ERROR , error not supoerted"
                     )
                 }
                }
                Unit
            }
            1 -> {
                // In kind 1 the argument must be a non-null Boolean, or the cast throws.
                val isTechnicalDisconnected = arg as Boolean
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ContactBusinessDetailActivityKt", "initObservers"),
                    "CONTACT",
                    " isTechnicalDisconnected = $isTechnicalDisconnected"
                )
                // True marks the subscriber as technically disconnected: the overflow icon is
                // shown at 80% opacity and the photo is dimmed to 50%.
                if (isTechnicalDisconnected) {
                    activity.mBinding.overflowIcon.visibility =
                        View.VISIBLE
                    activity.mBinding.overflowIcon.alpha = 0.8f
                    activity.mBinding.photoView.alpha = 0.5f
                    activity.mBinding.overflowIcon.setImageResource(R.drawable.ic_empty)
                } else {
                    // On false, restoring the view is left to onDisconnectedUsersFeatureChanged;
                    // nothing happens when the details or the subscriber are null.
                    activity.subscriberDetails?.subscriber?.let { activity.onDisconnectedUsersFeatureChanged(
                        it
                    ) }
                }
                Unit
            }
            else -> {
                val result = arg as ApiResult<*>
                // The progress dialog is dismissed before the result is checked, so it closes on
                // success and on failure alike.
                ProgressDialogs.dismiss(activity)
                when (result) {
                    is ApiResult.Success -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ContactBusinessDetailActivityKt", "onAddOrRemoveContactClick"),
                            "CONTACT",
                            "addRemove contact: SUCCESS"
                        )
                        activity.subscriberDetails?.subscriber.let {
                            // A null subscriber makes this comparison false, so the screen stays
                            // open; only contactType 1 closes it after a successful change.
                            if (it?.contactType == 1)
                                activity.finish()
                        }
                    }
                    else -> {
                        // Every non-Success result is treated here as an Error.
                        val errorResult = result as ApiResult.Error<Boolean>
                        LogHelper.logValue(
                            "addRemove contact request: Error = ",
                            errorResult.error?.message,
                            STWLoggerHelper.LOGGER,
                            Pair.create("ContactBusinessDetailActivityKt", "onAddOrRemoveContactClick"),
                            "CONTACT"
                        )
                        val error = activity.getString(R.string.service_error_20000)
                        // MAX_LIMIT_REACHED gets its own message; every other error code,
                        // including a null error, falls back to the generic service error string.
                        Toast.makeText(activity, if (errorResult.error?.code == ContactErrorKt.ErrorCode.MAX_LIMIT_REACHED) activity.getString(R.string.service_error_15001) else error, Toast.LENGTH_LONG).show()
                    }
                }
                Unit
            }
        }
    }
}
