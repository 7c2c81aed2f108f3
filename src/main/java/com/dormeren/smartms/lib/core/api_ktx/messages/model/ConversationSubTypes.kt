/*
 * Declares the conversation sub-type codes as a source-retained IntDef, so lint, not the runtime,
 * limits annotated ints to 0 through 7. A new sub-type must be added both as a constant and in the
 * IntDef list.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.IntDef

@IntDef(ConversationSubTypes.NORMAL,
    ConversationSubTypes.EXTERNAL,
    ConversationSubTypes.MY_BUSINESS,
    ConversationSubTypes.EMERGENCY,
    ConversationSubTypes.MAN_DOWN,
    ConversationSubTypes.EMERGENCY_CALL,
    ConversationSubTypes.EMERGENCY_AMBIENT_LISTENING,
    ConversationSubTypes.BROADCAST_GROUP_CALL)
@Retention(AnnotationRetention.SOURCE)
annotation class ConversationSubTypes {

    companion object {
        const val NORMAL = 0
        const val EXTERNAL = 1
        const val MY_BUSINESS = 2
        const val EMERGENCY = 3
        const val MAN_DOWN = 4
        const val EMERGENCY_CALL = 5
        const val EMERGENCY_AMBIENT_LISTENING = 6
        const val BROADCAST_GROUP_CALL = 7
    }
}
