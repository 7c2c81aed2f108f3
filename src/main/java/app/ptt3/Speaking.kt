/*
 * Describes a speaker event carrying the channel session, optional channel and speaker names and
 * the optional contact, with value equality over those four fields and a readable text form.
 */
package app.ptt3

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class Speaking(
    @JvmField val channelSessionId: String,
    @JvmField val channelName: String?,
    @JvmField val speakerName: String?,
    @JvmField val contact: STWSingleContact?,
) : SpeakerEvent(){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Speaking) return false
        return channelSessionId == other.channelSessionId &&
                channelName == other.channelName &&
                speakerName == other.speakerName &&
                contact == other.contact

    }

    /**
     * Kotlin's Any?.hashCode() extension returns 0 for a null channelName, speakerName or contact,
     * so nulls never throw here and hash alike.
     */
    override fun hashCode(): Int {
        var result = channelSessionId.hashCode()
        result = 31 * result + channelName.hashCode()
        result = 31 * result + speakerName.hashCode()
        result = 31 * result + contact.hashCode()
        return result
    }

    override fun toString(): String {
        return "Speaking(channelSessionId=$channelSessionId, channelName=$channelName, speakerName=$speakerName, contact=$contact)"
    }
}
