/*
 * Validates and queues a change of the user's operational status, and answers questions about a
 * thread from the local database. updateUserOperationalStatus runs a chain of guards: the feature
 * flag, whether the status exists and may be picked, the own phone record, the own contact lookup,
 * and an unchanged-value check. It then sends a settings request through SipManager, using a
 * stored boolean flag so that no second request is queued while one is pending. The other three
 * functions switch to Dispatchers.IO and read a Room DAO, either for an active voip session id or
 * to compare a thread's alertType with a fixed value.
 */
package app.status2

import account.AccountManager
import account.response.ResponseResolver
import android.util.Pair
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.SettingsMessageRequest
import app.status.OperationalStatus
import app.operationalstatus2.SyncTaskHandler as OperationalStatusProvider
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import utils.CollectionUtils
import app.util6.isOperationalStatusAllowed
import app.valviro.state.OperationalStatusDBHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns true when a request was queued, and also when one was already pending; it returns false
 * as soon as any guard rejects the change.
 */
suspend fun updateUserOperationalStatus(operationalStatusServerId: Int): Boolean {
    Logger.d(
        Pair.create(
            "OperationalStatusProvider",
            "updateUserOperationalStatus"
        ),
        "OPERATIONAL_STATUS",
        "verify if operationalStatus server id is allowed, available and exists in db"
    )
    if (!isOperationalStatusAllowed) {
        Logger.w(
            Pair.create(
                "OperationalStatusProvider",
                "updateUserOperationalStatus"
            ),
            "OPERATIONAL_STATUS",
            "Operational status feature is not allowed"
        )
        return false
    }

    // The lookup result decides the next two checks: a null row is accepted only for server id 0.
    var operationalStatusItem: OperationalStatus? =
        OperationalStatusDBHelper.getOperationalStatusByServerId(operationalStatusServerId.toLong())

    // Server id 0 needs no stored row, but any other id does. For example, id 0 with no row
    // continues, while id 7 with no row returns false.
    if (operationalStatusServerId != 0 && operationalStatusItem == null) {
        Logger.w(
            Pair.create(
                "OperationalStatusProvider",
                "updateUserOperationalStatus"
            ),
            "OPERATIONAL_STATUS",
            "Operational status is not exist"
        )
        return false
    }
    // A stored row whose allowed field is 0 blocks the change. Id 0 with no row skips this check
    // because the item is null.
    if (operationalStatusItem != null && operationalStatusItem.allowed == 0) {
        Logger.w(
            Pair.create(
                "OperationalStatusProvider",
                "updateUserOperationalStatus"
            ),
            "OPERATIONAL_STATUS",
            "User not allowed to pick this operational status"
        )
        return false
    }
    val context = SdkEnvironment.sdkState.context
    val phoneEntity = CollectionUtils.getMyPhone(context)
    // Without the own phone record there is no current value to compare against, so the function
    // stops with false.
    if (phoneEntity == null) {
        Logger.w(
            Pair.create(
                "OperationalStatusDBHelper",
                "checkOperationalStatusForUpdate"
            ),
            "PHONE|PHONE_DB_OPERATION",
            "failed to get my phone"
        )
        Logger.w(
            Pair.create(
                "OperationalStatusProvider",
                "updateUserOperationalStatus"
            ),
            "OPERATIONAL_STATUS",
            "The new operational status is the same as the old one"
        )
        return false
    }
    val accountPhoneNumber: String = AccountManager.getUserName(context)
    // An empty account user name skips the contact lookup, which leaves stwSubscriber null, so the
    // function returns false below.
    val phoneApiResult = if (accountPhoneNumber.isNotEmpty()) {
        ContactApiHelper.findContact(DatabaseProvider.getProvider(), context, accountPhoneNumber)
    } else {
        null
    }

    // A subscriber is built only when the lookup result carries a contact entity; otherwise the
    // value stays null.
    val stwSubscriber =
        phoneApiResult?.contactEntity?.let { STWSubscriber(context, it, phoneApiResult.phonesEntity) }

    if (stwSubscriber == null) {
        Logger.w(
            Pair.create(
                "OperationalStatusDBHelper",
                "checkOperationalStatusForUpdate"
            ),
            "CONTACT|CONTACT_DB_OPERATION",
            "failed to get my contact"
        )
        Logger.w(
            Pair.create(
                "OperationalStatusProvider",
                "updateUserOperationalStatus"
            ),
            "OPERATIONAL_STATUS",
            "The new operational status is the same as the old one"
        )
        return false
    }

    // The change is rejected only when both the phone record and the subscriber already hold the
    // requested id. If just one differs, for example the phone has 3 and the subscriber has 5 for
    // a requested 3, the request still goes out.
    if ((operationalStatusServerId
                .toLong() == phoneEntity.phoneOperationalStatusId)
        && (operationalStatusServerId.toLong() == stwSubscriber.operationalStatusId)
    ) {
        Logger.w(
            Pair.create(
                "OperationalStatusProvider",
                "updateUserOperationalStatus"
            ),
            "OPERATIONAL_STATUS",
            "The new operational status is the same as the old one"
        )
        return false
    }

    Logger.d(
        Pair(
            "OperationalStatusSipHelper",
            "updateUserOperationalStatus"
        ),
        "OPERATIONAL_STATUS",
        "send request to change OperationalStatusItem to value = $operationalStatusServerId"
    )

    // This handler is passed into the RequestContext together with the request and the resolver.
    val operationalStatusProvider =
        OperationalStatusProvider(
            operationalStatusServerId,
            0
        )

    // This flag prevents duplicate requests. It is set to true right after queuing, and while it
    // stays true later calls skip sending but still return true. Nothing in this function clears
    // it.
    val operationalStatusPending = PreferenceStore.getPreferences(context).getBooleanLocked("OperationalStatusUpdatePending", false)
    if (!operationalStatusPending) {
        // The request carries a single parameter, operational_status_key, holding the requested
        // server id.
        val paramsMap = hashMapOf<String, Int>().apply {
            set("operational_status_key", operationalStatusServerId)
        }
        val request = SettingsMessageRequest(context, paramsMap)
        val responseResolver = ResponseResolver(false)
        val requestContext =
            RequestContext(request, operationalStatusProvider, responseResolver)

        SipManager.getInstance().addRequest(requestContext)

        // The flag is written only after addRequest has handed the request to the queue.
        BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), true, "OperationalStatusUpdatePending")
    } else {
        Logger.w(
            Pair(
                "OperationalStatusSipHelper",
                "updateUserOperationalStatus"
            ),
            "OPERATIONAL_STATUS",
            "operational status is already pending in the sip queue"
        )
    }
    return true
}

/**
 * The query runs on the IO dispatcher, and the DAO's result, which may be null, is returned
 * unchanged.
 */
suspend fun getActiveVoipSessionId(threadId: Int): Long? {
    return withContext(Dispatchers.IO) {
        val ctx = SdkEnvironment.sdkState.context
        val dataBase = DatabaseProvider.getProvider().getInstance(ctx)
        val dao = dataBase.voipSessionDao()
        val activeVoipSessionId = dao.getActiveVoipSessionId(threadId)
        return@withContext activeVoipSessionId
    }
}

/**
 * An unknown thread id is logged and answered with false rather than throwing.
 */
suspend fun isEmergencyMessageAllowed(threadId: Int): Boolean {
    return withContext(Dispatchers.IO) {
        val context = SdkEnvironment.sdkState.context
        val databaseProvider = DatabaseProvider.getProvider()
        val roomDatabase = databaseProvider.getInstance(context)
        val threadDao = roomDatabase.threadDao()
        val threadEntity = threadDao.findById(threadId)
        if (threadEntity == null) {
            Logger.w(
                Pair.create(
                    "EmergencyAlertProviderImpl",
                    "isEmergencyMessageAllowed"
                ),
                "EMERGENCY",
                "threadEntity is null"
            )
            false
        } else {
            // alert type 1 is the one that allows emergency messages
            threadEntity.alertType == 1L
        }
    }
}

/**
 * An unknown thread gives false. Any alertType other than 4, such as 1, also gives false.
 */
suspend fun isConversationForEmergencyAmbientListening(threadId: Int): Boolean {
    return withContext(Dispatchers.IO) {
        val ctx = SdkEnvironment.sdkState.context
        val databaseProvider = DatabaseProvider.getProvider()
        val dataBase = databaseProvider.getInstance(ctx)
        val threadDao = dataBase.threadDao()
        val threadEntity = threadDao.findById(threadId)
        if (threadEntity == null) {
            Logger.w(
                Pair.create(
                    "EmergencyAmbientListeningProviderImpl",
                    "isConversationForEmergencyAmbientListening"
                ),
                "EMERGENCY",
                "thread entity is null"
            )
            false
        } else {
            // alert type 4 marks a conversation used for ambient listening
            threadEntity.alertType == 4L
        }
    }
}
