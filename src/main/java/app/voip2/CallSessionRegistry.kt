package app.voip2

import app.async.tasks.IncomingCallDelegate
import com.dormeren.smartms.R

import account.AccountManager
import android.content.Context
import android.util.Pair
import application.BaseApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.VideoCaptureSource
import app.call5.SessionNotifyTask
import app.timer.TaskExecutor
import com.dormeren.smartms.lib.core.api_ktx.call.events.ReceivedCallEvent
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Tracks one coroutine job per call session id. Entries remove themselves when their job finishes.
 */
object CallSessionRegistry {
    /**
     * A concurrent map, because entries are added by the launching thread and removed by whichever
     * thread completes the job.
     */
    val sessionJobs = ConcurrentHashMap<String, Job>()

    /**
     * Converts a given [VideoCaptureSource] to an equivalent video capture source type.
     *
     * @param videoCaptureSource the video capture source.
     * @return video capture source type.
     */
    fun videoCaptureSourceType(videoCaptureSource: VideoCaptureSource): Int {
        Logger.d(
                Pair.create("IncomingCallDelegate", "retrieveStwVideoCaptureSource"),
                "VoIP",
                " videoCaptureSource = $videoCaptureSource"
               )
        // Starts at 1, the CAMERA value. Any source not listed below ends up as 6.
        var stwVideoCaptureSource = 1
        when (videoCaptureSource) {
            VideoCaptureSource.CAMERA -> {
                stwVideoCaptureSource = 1
            }

            VideoCaptureSource.CAMERA_UVC -> {
                stwVideoCaptureSource = 2
            }

            VideoCaptureSource.SCREEN_SHARING -> {
                stwVideoCaptureSource = 3
            }

            VideoCaptureSource.CANVAS -> {
                stwVideoCaptureSource = 4
            }

            VideoCaptureSource.FILE -> {
                stwVideoCaptureSource = 5
            }

            else -> {
                stwVideoCaptureSource = 6
            }
        }

        return stwVideoCaptureSource
    }

    /**
     * Converts a list of addresses to a pair containing two lists:
     * the first list contains the group and single recipients,
     * the second list contains the single recipients whose domain is marked as outside.
     * The account's own phone number is skipped.
     *
     * @param context the application context.
     * @param addresses the list of addresses.
     * @return pair of recipient lists.
     */
    fun buildRecipients(context: Context, addresses: List<String>) = let {
        // Holds both STWRecipientGroup and STWRecipientSingle entries, which is why the element
        // type is Any.
        val recipients = ArrayList<Any>()
        val outsideAddresses = ArrayList<STWRecipientSingle>()
        val currentUser: String = AccountManager.instance.getUserName(context)
        addresses.forEach { address ->
            if (address.startsWith("group:")) {
                if (address.contains("@")) {
                    // Example: "group:12@dom" gives "group:12", then the id 12. A non-numeric id
                    // makes toLong throw NumberFormatException and aborts the whole list.
                    val groupId = address.split("@")[0]
                    recipients.add(
                                   STWRecipientGroup(
                                                     groupId.replace(
                                                                     "group:",
                                                                     ""
                                                                    )
                                                            .toLong(),
                                                     null
                                                    )
                                  )
                } else {
                    // Example: "group:12" gives the id 12.
                    recipients.add(
                                   STWRecipientGroup(
                                                     address.replace(
                                                                     "group:",
                                                                     ""
                                                                    )
                                                            .toLong(),
                                                     null
                                                    )
                                  )
                }
            } else {
                if (address.contains("@")) {
                    // Splits on every "@". Only the first two parts are used, so "a@b@c" keeps the
                    // domain "b".
                    val splitAddress = address.split("@")
                    // The account's own number is skipped whatever its domain, including
                    // OUTSIDE_SMARTMS.
                    if (splitAddress[0] == currentUser) return@forEach
                    when {
                        // Outside recipients are stored without their domain, and only in the
                        // second list.
                        splitAddress[1] == "OUTSIDE_SMARTMS" -> {
                            outsideAddresses.add(
                                                 STWRecipientSingle(
                                                                    splitAddress[0],
                                                                    null
                                                                   )
                                                )
                        }

                        else -> {
                            recipients.add(
                                           STWRecipientSingle(
                                                              splitAddress[0],
                                                              splitAddress[1]
                                                             )
                                          )
                        }
                    }

                } else {
                    // Without a domain, the whole address must equal the account number to be
                    // skipped.
                    if (address == currentUser) return@forEach
                    recipients.add(STWRecipientSingle(address, null))
                }
            }
        }
        // This is android.util.Pair: first holds the recipients, second holds the outside singles.
        Pair(
             recipients,
             outsideAddresses
            )
    }

    /**
     * Computes the thread name for a given call.
     *
     * @return thread name
     */
    fun getThreadName(
        context: Context,
        threadType: Int,
        conference: Boolean,
        isPtt: Boolean,
        groupCall: Boolean,
        contact: STWSingleContact?,
        address: String,
        groupName: String?
    ): String {
        // Any thread type other than 4 or 6 returns an empty name.
        var callName = ""
        when (threadType) {
            // For type 4, conference takes precedence over PTT, and PTT over group naming.
            4 -> {
                if (conference) {
                    callName = context.getString(R.string.call_audio_conference)
                } else if (isPtt) {
                    callName = context.getString(R.string.ptt_group_call)
                } else {
                    callName = when {
                        // A group name is only used together with groupCall, for example "Team -
                        // Alice". Otherwise the generic audio label is used.
                        groupCall && groupName != null -> {
                            groupName + " - " + getContactDisplayName(
                                                                      contact,
                                                                      address
                                                                     )
                        }

                        else -> {
                            context.getString(R.string.call_audio)
                        }
                    }
                }
            }
            6 -> {
                callName = when {
                    groupCall && groupName != null -> {
                        groupName + " - " + getContactDisplayName(
                                                                  contact,
                                                                  address
                                                                 )
                    }

                    else -> {
                        context.getString(R.string.call_video)
                    }
                }
            }
        }
        Logger.d(
                Pair.create("IncomingCallDelegate", "getThreadName"),
                "VoIP",
                "threadName = $callName"
               )

        return callName
    }

    /**
     * Computes the display name of the given [contact], falling back to the part of [address]
     * before the separator.
     *
     * @param contact the contact, if known.
     * @param address the address of the contact.
     * @return contact's display name.
     */
    fun getContactDisplayName(
        contact: STWSingleContact?,
        address: String
    ) = let {
        // A null or empty display name falls back to the address before the first "@", trimmed.
        // For example, "1234@dom" gives "1234".
        val contactDisplayName =
            if (contact != null && !contact.displayName.isNullOrEmpty()) {
                contact.displayName
            } else {
                address.split("@")
                       .firstOrNull()
                       ?.trim()
            }
        return@let contactDisplayName ?: ""
    }

    /**
     * Computes the masked phone number of the given address.
     *
     * @param address the address.
     * @return the masked address.
     */
    fun maskPhoneNumber(address: String) = let {
        // The part before the first "@", or the whole address if it has none.
        val phone = address.split("@")
                           .first()
        // Only the second "@" part is kept, so "a@b@c" gives "@b".
        val domain = if (address.contains("@")) {
            "@" + address.split("@")[1]
        } else {
            ""
        }
        // Longer than 3 characters: the last 3 stay readable. For example, "0612345678@d" becomes
        // "*******678@d".
        if (phone.length > 3) {
            val left = phone.substring(0, phone.length - 3)
            // Only digits are masked. For example, "+33612" becomes "+**612".
            val pattern = Pattern.compile("[0-9]")
            val step1 = pattern.matcher(left)
                               .replaceAll("*")
            step1 + phone.substring(phone.length - Math.min(
                                                            3,
                                                            phone.length
                                                           )) + domain
        } else {
            // 3 characters or fewer: every digit is masked. For example, "123" becomes "***".
            val pattern = Pattern.compile("[0-9]")
            val step1 = pattern.matcher(phone)
                               .replaceAll("*")
            step1 + domain
        }
    }

    /**
     * Starts the call flow in a coroutine launched in the application coroutine scope
     * and keeps its job, keyed by the call's session id.
     *
     * @param context the application context.
     * @param call the call to process.
     */
    fun launchCallJob(
        context: Context,
        call: Call
    ) {
        // Runs in the application scope, so the job outlives the caller and is cancelled only
        // through this map or that scope.
        val callJob = BaseApplication.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // Kind 12 handles the call received from the UA.
            IncomingCallDelegate.handleIncomingCallFromUA(call, context)
        }
        // A second launch for the same session id replaces the stored job.
        sessionJobs[call.sessionId] = callJob
        // Fires on normal completion, failure or cancellation.
        callJob.invokeOnCompletion { sessionJobs.remove(call.sessionId, callJob) }
    }

    /**
     * Announces a new incoming call (after the incoming call delegate created it): the Java
     * incoming-session listeners (SessionNotifyTask kind 13, as MergedCallNotifier does kind 12 for
     * a merged call) and the "incoming.call.received" event that CallsMainManager shows the call
     * screen for.
     */
    fun onIncomingCall(call: STWVCall) {
        Logger.d(Pair.create("CallManager", "notifyCallReceived"), "VOIP", "notifyCallReceived ")
        TaskExecutor.execute(SessionNotifyTask(app.call5.CallManager.getInstance(), call, 13))
        CallManager.dispatchEvent(ReceivedCallEvent.IncomingCallReceived(call))
    }
}
