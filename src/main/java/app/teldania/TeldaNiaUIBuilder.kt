/*
 * Reports the outcome of starting a call to an optional boolean callback and gives feedback on the
 * activity held in a shared weak reference: toasts for failures, a permission request, and choice
 * dialogs for two decisions. The suspending searchContacts and loadContactPage each open a dialog
 * whose listeners complete a CompletableDeferred, then suspend on it until the user picks or
 * cancels. The activity reference and the current instance live in the companion, so every
 * instance shows its feedback over the activity set by the latest build. If that activity is gone,
 * toasts and dialogs are skipped and the suspending calls return their cancel values.
 */
package app.teldania

import com.dormeren.smartms.R

import app.util.PermissionUtil2
import kotlinx.coroutines.CompletableDeferred
import dialogs.DialogHelper
import android.app.Activity
import android.util.Pair
import android.widget.Toast
import app.call4.CallAction
import app.call4.ContactSearchCallback
import app.call4.DutyCheckResult
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import android.app.AlertDialog
import java.lang.ref.WeakReference

class TeldaNiaUIBuilder(callable: ((Boolean) -> Unit)? ) : ContactSearchCallback {

    val callback: ((Boolean) -> Unit)? =callable
    /**
     * Only loadContactPage sets this. A later call to it dismisses the dialog stored here if it is
     * still showing.
     */
    var dialog : AlertDialog? = null

    /** Gets the permissions a call still needs, in place of the generic permission dialog. */
    var permissionResultCallback: ((List<String>) -> Unit)? = null

    /**
     * Returns this, so the call can chain with build(activity).
     */
    fun onRequestPermissionResult(callback: (List<String>) -> Unit): TeldaNiaUIBuilder {
        permissionResultCallback = callback
        return this
    }

    /** Binds this checker to the activity (weakly) and makes it the open activity's checker. */
    fun build(activity: Activity): TeldaNiaUIBuilder {
        STWLoggerHelper.LOGGER.i(Pair.create("TeldaNiaUIBuilder", "build"), "TeldaNia", "build UI call checker")
        activityRef = WeakReference(activity)
        // Replaces any earlier instance, so an older checker stops being found by the no-argument
        // build.
        instance = this
        return this
    }

    companion object  {
        var activityRef : WeakReference<Activity>? = null
        @Volatile
        var instance : TeldaNiaUIBuilder? = null

        /** The checker the open activity made; null (logged) while none was made. */
        @JvmStatic
        fun build(): TeldaNiaUIBuilder? {
            if (instance == null) STWLoggerHelper.LOGGER.i(Pair.create("TeldaNiaUIBuilder", "build"), "TeldaNia", "there is no instance of ui call checker")
            return instance
        }

        /** A checker shown over the given activity that reports each outcome to the callback. */
        @JvmStatic
        fun build(activity: Activity, callable: (Boolean) -> Any?): TeldaNiaUIBuilder {
            // Sets the shared activity but not instance, so the no-argument build does not return
            // the checker made here.
            activityRef = WeakReference(activity)
            // Wraps callable so that its return value is dropped and it fits the (Boolean) -> Unit
            // callback type.
            return TeldaNiaUIBuilder { callable(it) }
        }
    }


    override fun cancelSearch() {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaUIBuilder", "startCall"), "TeldaNia", "isDenyToTransmit")
        callback?.invoke(false)
        // The toast is skipped if the activity has been collected or was never set.
        activityRef?.get()?.let {
            Toast.makeText(it, it.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
        }
    }

    override fun clearResults() {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaUIBuilder", "startCall"), "TeldaNia", " anotherCallInProgress")
        callback?.invoke(false)
        activityRef?.get()?.let {
            Toast.makeText(it, it.getString(R.string.toast_another_call_already_started_unknown_group), Toast.LENGTH_SHORT).show()
        }
    }


    override fun onContactFound(contact: STWSingleContact?) {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaUIBuilder", "startCall"), "TeldaNia", " anotherCallInProgress ")
        callback?.invoke(false)
        activityRef?.get()?.let {
            // A null contact falls back to the message that names no group.
            if (contact != null) {
                Toast.makeText(
                    it,
                    it.getString(R.string.toast_another_call_already_started, contact.displayName),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    it,
                    it.getString(R.string.toast_another_call_already_started_unknown_group),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onContactsLoaded(permissionsList: List<String>) {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaUIBuilder", "onPermissionsRequired"), "TeldaNia", "permissionList = $permissionsList")
        // The callback receives false before any permission handling.
        callback?.invoke(false)
        // When a permission handler is set, it takes the list and the method returns early, so the
        // generic dialog is not shown.
        permissionResultCallback?.let { it(permissionsList); return }
        activityRef?.get()?.let {
            PermissionUtil2.showRequestPermissionDialog(it, permissionsList.toTypedArray(), { Unit }, { })
        }
    }

    override suspend fun searchContacts(phoneNumber: String?): CallAction {
         STWLoggerHelper.LOGGER.d(
             Pair.create("TeldaNiaUIBuilder", "startCall"),
             "TeldaNia", " stopOrPutOnHoldFirstCall"
         )
         activityRef?.get()?.let {
             STWLoggerHelper.LOGGER.d(
                 Pair.create("TeldaNiaUIBuilder", "showPutOrStopCallDialog"),
                 "TeldaNia", " init show dialog"
             )
             // The listeners below use mode 0, so the deferred receives a CallAction and the cast
             // on the await holds.
             val result = CompletableDeferred<Any?>()
             val choiceList = java.util.ArrayList<String>()
             // Both items include phoneNumber. Item 0 is hold and item 1 is stop, which matches
             // the indices CallHoldChoiceListener reads.
             choiceList.add(it.getString(R.string.call_state_on_hold,phoneNumber))
             choiceList.add(it.getString(R.string.call_state_stop,phoneNumber))
             val title = it.getString(R.string.alert_notice)
             DialogHelper.showChoiceDialog(
                 it,
                 title,
                 choiceList,
                 CallHoldChoiceListener(result, 0),
                 CallCancelListener(result, 0)
             )
             // Suspends until a tap or a cancel completes the deferred. The callback is not called
             // on this path.
             return  result.await() as CallAction
         }
        // With no activity, no dialog can be shown, so the answer is cancel.
        return CallAction.CANCEL
    }

    override suspend fun loadContactPage(pageSize: Int): DutyCheckResult {
        activityRef?.get()?.let {
            // Dismisses a duty dialog still showing from an earlier call, so only one is on
            // screen.
            if (dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()
            }
            val result = CompletableDeferred<Any?>()
            val choiceList = java.util.ArrayList<String>()
            choiceList.add(
                it.getString(
                    R.string.dialog_call_anyway_button_charged_service
                )
            )
            choiceList.add(
                it.getString(
                    R.string.dialog_call_transfer_button_charged_service
                )
            )
            // A pageSize of exactly 4 selects the is_four message as the title. Any other value,
            // such as 3 or 5, selects the not_restricted message. The dialog is kept so that the
            // next call can dismiss it.
            dialog = DialogHelper.showChoiceDialog(
                it,
                if (pageSize == 4) it.getString(R.string.dialog_call_content_group_nb_page_to_load_is_four) else it.getString(R.string.dialog_call_content_group_not_restricted),
                choiceList,
                CallHoldChoiceListener(result, 1),
                CallCancelListener(result, 1)
            )
            // The mode 1 listeners complete with a DutyCheckResult, which this cast relies on.
            return  result.await() as DutyCheckResult
        }
        return DutyCheckResult.CANCEL
    }

    /**
     * The only hook that reports true.
     */
    override fun onComplete() {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaUIBuilder", "startCall"), "TeldaNia", " onCallStarted")
        callback?.invoke(true)

    }

}
