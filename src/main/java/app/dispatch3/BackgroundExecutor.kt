/*
 * An (Any?) -> Any function whose branch is picked by type, fixed at construction. Most branches
 * are predicates that compare a path, session id, event type or process UUID with key. One branch
 * builds a number@host string and one updates a message entity in place, so callers read a
 * Boolean, String or Unit.
 */
package app.dispatch3

import app.data.entity.MessageEntity
import app.data.entity.PhonesEntity
import app.media.DateUtil
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionClosedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOwnerChanged
import com.dormeren.smartms.lib.core.data.item.BaseAttachment

/**
 * Predicates and entity updates selected by [type], each working with the captured [key].
 */
class BackgroundExecutor(val key: String?, val type: Int) : (Any?) -> Any {

    /**
     * Each branch casts value to the type it expects, so a value of another class throws
     * ClassCastException rather than returning false.
     */
    override fun invoke(value: Any?): Any {
        when (type) {
            0 -> {
                val attachment = value as BaseAttachment
                return attachment.attachmentPath == key
            }
            1 -> {
                // This nullable cast lets a null event yield false, while branch 5 runs the same
                // test but fails on null.
                val event = value as STWEvent?
                return event is SessionStateEvents && event.sessionId == key
            }
            2 -> {
                val messageEntity = value as MessageEntity
                if (key != null) {
                    // A null key keeps the existing server date; the box type below is set
                    // either way.
                    val date = DateUtil.parseDate(key)
                    messageEntity.serverDate = date.time.toString()
                }
                // The message's state is its box type (2: sent).
                messageEntity.boxType = 2L
                return Unit
            }
            3 -> {
                val phone = value as PhonesEntity
                val fqdn = phone.fqdn
                // Falls back to the current FQDN when the entry has none
                val host = if (fqdn != null && fqdn.length != 0) fqdn else key
                // For example, number "123" with an empty fqdn and key "host" gives "123@host",
                // and a null key gives "123@null".
                return "${phone.internationalNumber}@$host"
            }
            4 -> {
                val event = value as STWEvent
                // && binds tighter than ||, so each session-id test pairs with its own event
                // class.
                return event is SessionStoppedEvent && event.sessionId == key
                        || event is SessionClosedEvent && event.sessionId == key
            }
            5 -> {
                val event = value as STWEvent
                return event is SessionStateEvents && event.sessionId == key
            }
            6 -> {
                val event = value as STWEvent
                return event.type == key
            }
            7 -> {
                val event = value as STWEvent
                // The event must be a MyBusinessProcessOwnerChanged, and any other event fails
                // this cast.
                return (event as MyBusinessProcessOwnerChanged).processUUID == key
            }
            8 -> {
                val event = value as STWEvent
                return event is FloorEvent && event.sessionId == key
            }
            else -> {
                val event = value as STWEvent
                // Every type outside 0 to 8, negatives included, lands here and matches a stopped
                // session but not a closed one.
                return event is SessionStoppedEvent && event.sessionId == key
            }
        }
    }
}
