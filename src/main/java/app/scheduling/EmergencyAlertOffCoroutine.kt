/*
 * Holds two suspend jobs. processOrder fetches a service order by process UUID from the remote
 * source, merges it with the local copy, writes an OrderUpdate for the assignment and runs
 * ServiceOrderUpdateAction on the main thread. sendEmergencyAlertOffRequest reads the alert type
 * and alerter number from a request record's JSON extra, drops the user's own number from its
 * recipients and sends the alert-off request on the IO dispatcher.
 */
package app.scheduling

import util.CollectionUtils
import entity.OrderUpdate
import database.DatabaseProvider
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource
import app.scheduling.work.ParallelSyncCoroutine
import app.scheduling.work.ServiceOrderRepository
import app.sip.RequestRecord
import emergency4.EmergencyAlertOffSender
import account.AccountManager
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import android.util.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Suspend logic for syncing a service order by its process UUID and for sending
 * an emergency alert off request to the recipients of a request record.
 */
internal class EmergencyAlertOffCoroutine {

    suspend fun processOrder(dataProvider: DataProvider, orderUUID: String) {
        val serviceOrderRepository = dataProvider.serviceOrderRepository as ServiceOrderRepository
        val localServiceOrder = serviceOrderRepository.findByProcessUuid(orderUUID)

        val serviceOrder = CollectionUtils.fetch(
            ParallelSyncCoroutine(serviceOrderRepository),
            { source: AuthorizedRemoteDataSource -> source.getServiceOrderByProcessUUID(orderUUID) }
        )

        // With no remote result, the local order, if there is one, is upserted again, and no
        // assignment update or action runs.
        if (serviceOrder == null) {
            localServiceOrder?.let { previous ->
                serviceOrderRepository.upsertServiceOrder(previous, true)
            }
            return
        }

        val status: Int
        if (localServiceOrder != null) {
            // Keeps the local date on the fetched copy, so the update does not replace it.
            serviceOrder.date = localServiceOrder.date
            serviceOrderRepository.updateServiceOrder(AppContext.getAppContext(), serviceOrder)
            status = 2
        } else {
            serviceOrderRepository.insertServiceOrder(AppContext.getAppContext(), serviceOrder)
            // After the insert, the row is read back by server id and its stored date is copied,
            // so the OrderUpdate below uses the saved value.
            val saved = serviceOrderRepository.findByServerId(serviceOrder.serverId)
            if (saved != null) {
                serviceOrder.date = saved.date
            }
            // Example: a new order with status "Unconfirmed" gets state 1 and one with any other
            // status gets 2, while an order already stored always gets 2.
            status = if (serviceOrder.status == "Pending" ||
                serviceOrder.status == "Unconfirmed"
            ) {
                1
            } else {
                2
            }
        }

        val update = OrderUpdate().apply {
            date = serviceOrder.date
            title = serviceOrder.title
            processUUID = serviceOrder.processUUID
            state = status
            timestamp = System.currentTimeMillis()
        }
        serviceOrderRepository.assignmentDao.updateAssignment(update)

        // The action runs only after the repository and assignment writes are done, and it runs on
        // the main thread.
        withContext(Dispatchers.Main) {
            ServiceOrderUpdateAction(serviceOrder, update).run()
        }
    }

    suspend fun sendEmergencyAlertOffRequest(requestRecord: RequestRecord) {
        val threadUid = requestRecord.messageId ?: ""
        val threadEntity = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).notificationDao().loadThread(threadUid)

        var alertType = ""
        var targetMSISDN = ""
        // Parsed only when extra is non-empty; on bad JSON the error is logged and both values
        // stay empty, and optString gives empty text for missing keys.
        requestRecord.extra?.takeIf { it.isNotEmpty() }?.let { extra ->
            try {
                val jsonObject = JSONObject(extra)
                alertType = jsonObject.optString("AlertType")
                targetMSISDN = jsonObject.optString("AlerterMsisdn")
            } catch (e: JSONException) {
                Logger.e(
                    Pair.create("EmergencyAlertProviderImpl", "resendRequest"),
                    e,
                    "EMERGENCY",
                    " Error"
                )
            }
        }

        com.dormeren.smartms.lib.logger.Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOffRequest"),
            "EMERGENCY",
            "get recipients and remove my phone number from recipients"
        )
        val myPhoneNumber = AccountManager.instance.getUserName(SdkEnvironment.sdkState.context)
        val originalRecipients = withContext(Dispatchers.IO) {
            recipientsUtils.recipientsFromRecipientsJSONString(
                requestRecord.recipients,
                requestRecord.groupRecipients
            )
        }
        val recipientsWithoutMyPhoneNumber = mutableListOf<STWRecipient>()
        // Only single recipients whose international number equals the account user name are
        // dropped; group recipients are always kept.
        originalRecipients.forEach { recipient ->
            if (recipient !is STWRecipientSingle || recipient.internationalNumber != myPhoneNumber) {
                recipientsWithoutMyPhoneNumber.add(recipient)
            }
        }
        // The sender runs on the IO dispatcher with the filtered list and the parsed alert values.
        withContext(Dispatchers.IO) {
            EmergencyAlertOffSender(
                recipientsWithoutMyPhoneNumber,
                threadEntity,
                alertType,
                requestRecord.startDate,
                targetMSISDN
            ).execute()
        }
    }
}
