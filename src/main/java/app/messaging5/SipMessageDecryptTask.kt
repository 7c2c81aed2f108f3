/*
 * Wraps another BaseTask so that an incoming SIP message body is decrypted before the wrapped task
 * sees it. doLogic hands off to getBody, which needs key-mgmt in the body and swfrom in the
 * headers. With both present, getBody splits GroupUsersList into group ids and dialog users and
 * picks a receiver URI from them. It then decrypts Content through decryptMessageSynchronously and
 * writes the result back into the body. The chosen URI is recorded under
 * receiverUri-For-KMS-Decrypt. Notification tag and silent-notification decisions go to the
 * wrapped task unchanged, and each non-throwing path ends in the wrapped task's doLogic.
 */
package app.messaging5

import account.AccountManager
import android.content.Context
import android.util.Pair
import app.crypto.EncryptModel
import app.sip.FallbackServerManager
import app.task.BaseTask
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kms.RepositoryFactory

class SipMessageDecryptTask(context: Context, private val payload: BaseTask) : BaseTask(
    context
) {
    /**
     * Decrypts the body first (getBody), which then hands headers and body to the wrapped task;
     * the wrapped task's answer is returned (IncomingSipRequestTask posts it as the response).
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun doLogic(header: Map<String, Any?>?, body: Map<String, Any?>?): Any? {
        // The body is copied with toMutableMap, so the writes made in getBody do not change the
        // caller's map; a null body stays null.
        return getBody(header as Map<String, String>?, body?.toMutableMap() as MutableMap<String, String>?)
    }

    override fun getNotificationTag(): Pair<*, *>? = payload.getNotificationTag()

    override fun showSilentMessageNotifications(headers: Map<String, Any?>): Boolean =
        payload.showSilentMessageNotifications(headers)

    /**
     * The receiver URI selects the key repository. A group: prefix selects the prearranged
     * repository for that numeric group id. Any other non-empty URI selects the single repository
     * for that URI, and an empty URI selects the ad hoc repository. The result is the first
     * element of the decrypt pair, or null when no repository is returned or decrypt returns null.
     */
    suspend fun decryptMessageSynchronously(
        receiverUri: String,
        message: String,
        keyMgmt: String,
        keyId: String?,
        messageClientId: String,
    ): String? {
        if (receiverUri.isNotEmpty()) {
            if(receiverUri.startsWith("group:")) {
                // For example, "group:42" gives 42. A non-numeric remainder throws
                // NumberFormatException.
                val groupId = receiverUri.replace("group:", "").toInt()
                return RepositoryFactory.getPrearrangedRepository(groupId)
                    ?.decrypt(
                        EncryptModel(
                            cipherText =  message,
                            uuid = messageClientId,
                            iMessage = keyMgmt,
                            keyId = keyId
                        )
                    )?.first.also {
                        // The log counts as success only a result that exists and differs from the
                        // cipher text.
                        Logger.d(
                            Pair.create("BaseMessageReceiveTask", "decryptMessageSynchronously"),
                            "MESSAGING-SIP",
                            "Content decrypted [Group Prearranged use case] successfully : ${it != null && it != message}"
                        )
                    }
            }
            // Unlike the group and ad hoc paths, this path does not pass keyId to EncryptModel.
            return RepositoryFactory.getSingleRepository(receiverUri)
                ?.decrypt(
                    EncryptModel(
                        cipherText =  message,
                        uuid = messageClientId,
                        iMessage = keyMgmt,
                    )
                )?.first.also {
                    Logger.d(
                        Pair.create("BaseMessageReceiveTask", "decryptMessageSynchronously"),
                        "MESSAGING-SIP",
                        "Content decrypted [1to1 use case] successfully : ${it != null && it != message}"
                    )
                }
        }
        return RepositoryFactory.getAdHocRepository()
            ?.decrypt(
                EncryptModel(
                    cipherText =  message,
                    uuid = messageClientId,
                    iMessage = keyMgmt,
                    keyId = keyId
                )
            )?.first.also {
                Logger.d(
                    Pair.create("BaseMessageReceiveTask", "decryptMessageSynchronously"),
                    "MESSAGING-SIP",
                    "Content decrypted [AdHoc use case] successfully : ${it != null && it != message}"
                )
            }
    }
    /**
     * Decryption is skipped when either map is null, key-mgmt is missing or the swfrom header is
     * missing; the inputs then go to the wrapped task unchanged.
     */
    suspend fun getBody(
        headers: Map<String, String>?,
        body: MutableMap<String, String>?
    ): Any? {
        if (headers != null && body != null) {
            val keyMgmt = body["key-mgmt"]
            val keyId = body["key-id"]
            Logger.d(
                Pair.create("BaseMessageReceiveTask", "getBody"),
                "MESSAGING-SIP",
                "exist KEY_MGMT field with iMessage : ${keyMgmt != null}"
            )
            if (keyMgmt != null) {
                headers["swfrom"]?.let { swFrom ->
                    val formattedGroupUsers = body["GroupUsersList"]?.let {
                        // Brackets are removed before the comma split, so "[group:7,bob]" becomes
                        // "group:7" and "bob".
                        it.replace("[", "").replace("]", "")
                    }
                    val messageClientId = headers["messageclientid"]
                    val messageThreadId = body["ThreadId"]
                    val messageContent = body["Content"]
                    val adminFrom = body["AdminInitiator"]

                    val users = formattedGroupUsers?.split(",")
                    val dialogUsersList: ArrayList<String> = ArrayList()
                    val groupUsersList: ArrayList<Int> = ArrayList()
                    // context is asserted non-null here, so a task built without a context throws.
                    val currentLoggedInUser = AccountManager.getUserName(context!!)

                    users?.forEach {
                        var element = it
                        if (element.startsWith("group:")) {
                            groupUsersList.add(element.replace("group:", "").toInt())
                        } else {
                            // Bare user names get the active server FQDN appended, so "bob" gains
                            // "@" plus that FQDN.
                            if (!element.contains("@")) {
                                element += "@" + FallbackServerManager.getActiveFqdn()
                            }

                            // An entry is dropped only when the logged-in user is both the
                            // AdminInitiator and the user named by the entry; every other entry is
                            // kept.
                            if (adminFrom != currentLoggedInUser || element.split("@")[0] != currentLoggedInUser) {
                                dialogUsersList.add(element)
                            }
                        }
                    }
                    //insert swfrom into dialogUsersList when no other receiver is listed
                    if (groupUsersList.isEmpty() && dialogUsersList.isEmpty()) dialogUsersList.add(
                        swFrom
                    )

                    fun computeReceiverUriForKMSDecrypt(): String {
                        // With no groups, exactly one dialog user and no ThreadId, the single path
                        // is used with swFrom itself, even when the one listed user differs. With
                        // exactly one group id and no dialog users, the prearranged path is used
                        // if the stored group has isMember 1. Every other case uses the ad hoc
                        // path. For example, "[group:7]" with no ThreadId and a member group 7
                        // gives "group:7".
                        if (groupUsersList.isEmpty() && dialogUsersList.size == 1 && messageThreadId == null) {
                            Logger.d(
                                Pair.create(
                                    "BaseMessageReceiveTask",
                                    "computeReceiverUriForKMSDecrypt"
                                ),
                                "MESSAGING-SIP",
                                "message should be decrypted with the SINGLE way [KMS]"
                            )
                            return swFrom
                        } else {
                            val groupId =
                                groupUsersList.takeIf { dialogUsersList.isEmpty() && it.size == 1 }
                                    ?.get(0)

                            groupId?.let {
                                val dbGroup = DatabaseProvider.getInstance(context!!).contactDao().getGroupContact(groupId.toLong())
                                val isMemberOfGroup: Boolean? =
                                    dbGroup?.isMember == 1L
                                if (isMemberOfGroup == true) {
                                    Logger.d(
                                        Pair.create(
                                            "BaseMessageReceiveTask",
                                            "computeReceiverUriForKMSDecrypt"
                                        ),
                                        "MESSAGING-SIP",
                                        "message should be decrypted with the PREARRANGED way [KMS]"
                                    )
                                    return "group:${groupId}"
                                } else {
                                    Logger.d(
                                        Pair.create(
                                            "BaseMessageReceiveTask",
                                            "computeReceiverUriForKMSDecrypt"
                                        ),
                                        "MESSAGING-SIP",
                                        "message should be decrypted with the ADHOC way [KMS]"
                                    )
                                    return ""
                                }
                            }

                            Logger.d(
                                Pair.create(
                                    "BaseMessageReceiveTask",
                                    "computeReceiverUriForKMSDecrypt"
                                ),
                                "MESSAGING-SIP",
                                "message should be decrypted with the ADHOC way [KMS]"
                            )
                            return ""
                        }
                    }

                    val receiverUri = computeReceiverUriForKMSDecrypt()
                    // Content is rewritten only when it is non-empty and messageclientid is
                    // present. A failed decryption stores an empty string, not the cipher text.
                    if (!messageContent.isNullOrEmpty() && messageClientId != null) {

                        val decryptedMessageBody =
                            decryptMessageSynchronously(
                                receiverUri,
                                messageContent,
                                keyMgmt,
                                keyId,
                                messageClientId
                            )
                        Logger.d(
                            Pair.create("BaseMessageReceiveTask", "getBody"),
                            "MESSAGING-SIP",
                            "decrypted content available : ${decryptedMessageBody != null}"
                        )
                        body["Content"] = decryptedMessageBody ?: ""
                    }

                    // The URI is stored even when no decryption ran, so on this path the wrapped
                    // task always receives it.
                    body["receiverUri-For-KMS-Decrypt"] = receiverUri
                    return payload.doLogic(headers, body)
                }
            }
        }
        return payload.doLogic(headers, body)
    }
}
