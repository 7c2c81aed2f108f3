/*
 * Implements ContactSearchCallback with no user interface: it logs each outcome and reports it to
 * an optional boolean callback. Only onComplete reports true. Every other non-suspending hook and
 * searchContacts report false. The two suspending decisions return their cancel values at once
 * without asking anyone.
 */
package app.teldania

import android.util.Pair
import app.call4.CallAction
import app.call4.ContactSearchCallback
import app.call4.DutyCheckResult
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class TeldaNiaBackgroundBuilder(callable: ((Boolean) -> Unit)?) : ContactSearchCallback {
    /**
     * When this is null, outcomes are only logged.
     */
    val callback : ((Boolean) -> Unit)? = callable

    override fun cancelSearch() {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaBackgroundBuilder", "startCall"), "CALL", "isDenyToTransmit")
        callback?.invoke(false)

    }

    override fun clearResults() {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaBackgroundBuilder", "startCall"), "CALL", " anotherCallInProgress")
        callback?.invoke(false)

    }

    override fun onComplete() {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaBackgroundBuilder", "startCall"), "CALL", " onCallStarted")
        callback?.invoke(true)

    }

    override fun onContactFound(contact: STWSingleContact?) {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaBackgroundBuilder", "callAlreadyExist"), "CALL", " anotherCallInProgress ")
        callback?.invoke(false)
    }

    /**
     * The permission list is only logged. Nothing is requested here.
     */
    override fun onContactsLoaded(permissionsList: List<String>) {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaBackgroundBuilder", "unsubscribeForUserAvailabilityAllowed"), "CALL", "permissionList = $permissionsList")
        callback?.invoke(false)
    }

    /**
     * With no dialog to ask whether to hold or stop the current call, it returns CallAction.CANCEL
     * right after reporting false.
     */
    override suspend fun searchContacts(phoneNumber: String?): CallAction {
        STWLoggerHelper.LOGGER.d(Pair.create("TeldaNiaBackgroundBuilder", "startCall"), "CALL", " stopOrPutOnHoldFirstCall")
        callback?.invoke(false)
        return CallAction.CANCEL
    }

    /**
     * Returns DutyCheckResult.CANCEL without logging and without calling the callback.
     */
    override suspend fun loadContactPage(pageSize: Int): DutyCheckResult {
        return DutyCheckResult.CANCEL;
    }
}
