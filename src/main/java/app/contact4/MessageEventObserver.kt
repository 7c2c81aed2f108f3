/*
 * Routes event-bus messages to one of two owners, chosen by which public constructor built the
 * observer: a contact listener registry or a tracking participant holder. The observer type is
 * fixed at construction and decides in onMessageEvent how the action code and payload are read.
 * For a contact registry, each recognised action becomes a callback on every registered listener.
 * For a tracking holder, one action's payload is unpacked into a request id and a participant list
 * and handed to the holder's callback. Null events are logged and dropped in both modes.
 */
package app.contact4

import android.util.Pair
import app.db.contactgroup.TrackingParticipantHolder
import com.dormeren.smartms.lib.logger.Logger
import events.BusEvent
import app.eventbus.EventObserver

/**
 * The primary constructor is private, and the two secondary constructors are the only callers
 * shown, so observerType always matches the class of owner and the casts of owner in
 * onMessageEvent hold.
 */
class MessageEventObserver private constructor(
        private val observerType: Int,
        private val owner: Any
) : EventObserver<BusEvent?>(BusEvent::class.java) {

    constructor(tracker: TrackingParticipantHolder) : this(TYPE_TRACKING, tracker)

    constructor(registry: ContactUpdateListenerRegistry) : this(TYPE_CONTACT, registry)

    /**
     * Unrecognised action codes fall through every branch with no effect, and no error is logged
     * for them.
     */
    override fun onMessageEvent(event: BusEvent?) {
        when (observerType) {
            TYPE_CONTACT -> {
                if (event == null) {
                    Logger.w(Pair.create("STWContactManager", "onMessageEvent"), "NOTIFICATION", "event is null, abort event received")
                    return
                }
                val action = event.action
                Logger.d(Pair.create("STWContactManager", "onMessageEvent"), "NOTIFICATION", "event received with action = $action")
                // The listener collection is read again on each event, so listeners registered
                // between events are reached on the next dispatch.
                val listeners = (owner as ContactUpdateListenerRegistry).listeners
                val data = event.data
                // Dispatch the contact change to every registered listener
                when (action) {
                    // Several action codes share one callback, so for example 261 and 259 produce
                    // the same onGroupListUpdated call on each listener; null entries in the
                    // collection are skipped.
                    261, 259 -> for (listener in listeners) {
                        listener?.onGroupListUpdated()
                    }
                    105 -> {
                        // A null payload still reaches the listeners as a null contact id, while a
                        // non-String payload throws ClassCastException before any listener is
                        // called.
                        val contactId = data as String?
                        for (listener in listeners) {
                            listener?.onSingleContactsUpdated(contactId)
                        }
                    }
                    260, 312 -> for (listener in listeners) {
                        listener?.onSubscriberListUpdated()
                    }
                    26, 66 -> for (listener in listeners) {
                        listener?.onLocalContactUpdated()
                    }
                    327 -> {
                        Logger.d(Pair.create("STWContactManager", "onMessageEvent"), "SYNC", "Observer : DELETE_SUBSCRIBERS_TASK_COMPLETED")
                        // A null payload or an empty list skips dispatch entirely, so listeners
                        // never receive an empty deletion list.
                        if (data != null) {
                            val deletedSubscribers = data as List<String>
                            if (deletedSubscribers.isNotEmpty()) {
                                for (listener in listeners) {
                                    listener?.onSubscribersDeletedFromOrganisation(deletedSubscribers)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Any observer type other than TYPE_CONTACT is handled here as tracking, and only
                // action 35 is acted on.
                val tag = "TrackingParticipantResponseObserver"
                val serviceTag = "GEOLOCATION_WHERE_ARE_YOU"
                val methodName = "onMessageEvent"
                if (event == null) {
                    Logger.w(Pair.create(tag, methodName), serviceTag, "event is null, abort event received")
                    return
                } else if (event.action == 35) {
                    Logger.d(Pair.create(tag, methodName), serviceTag, "Observer : GEOLOCATION_SUBSCRIBER_DATA_UPDATED")
                    val data = event.data
                    // The safe cast turns a payload that is not a Pair into null, which is logged
                    // and dropped rather than thrown.
                    val participantData = data as? Pair<*, *>
                    if (participantData == null) {
                        Logger.w(Pair.create(tag, methodName), serviceTag, "geolocation subscriber data is null")
                        return
                    }
                    Logger.d(Pair.create(tag, methodName), serviceTag, "Observer : request id : " + participantData.first + " - participants : " + participantData.second)

                    // Unlike the safe cast above, these casts throw if the first element is not a
                    // String or the second is not a List.
                    val requestId = participantData.first as String?
                    val participants = participantData.second as List<*>?

                    if (requestId == null) {
                        Logger.w(Pair.create(tag, methodName), serviceTag, "request id is null")
                        return
                    }
                    // The holder's callback runs only when both the request id and the participant
                    // list are non-null, and it is skipped if the holder has no callback set.
                    if (participants == null) {
                        Logger.w(Pair.create(tag, methodName), serviceTag, "participants phone number is null")
                        return
                    }
                    (owner as TrackingParticipantHolder).callback?.invoke(requestId, participants)
                }
            }
        }
    }

    companion object {

        private const val TYPE_CONTACT = 0

        private const val TYPE_TRACKING = 1
    }
}
