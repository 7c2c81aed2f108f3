/*
 * Declares the allowed service-message type codes as a source-retained LongDef, so lint can flag a
 * Long annotated with ServiceMessageTypes, such as STWServiceMessage.action, when it receives an
 * unlisted literal. The codes are not contiguous: 3 and 4, then 16 and 17, then 22 through 32.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.LongDef

/**
 * SOURCE retention means the annotation is used only by compile-time tooling and is not kept in
 * the compiled classes.
 */
@Retention(AnnotationRetention.SOURCE)
@LongDef(value = [
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_GROUP_ADD,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_GROUP_LEAVE,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_INIT_POC_ALLOWED,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_INIT_POC_NOT_ALLOWED,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_PROCESS_CONVERSATION_NAME_UPDATE,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_NAME_UPDATE,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_SUBSCRIBER_NAME_ADDED_ME_TO_CONVERSATION,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_INIT_CONFERENCE_ALLOWED,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_INIT_CONFERENCE_NOT_ALLOWED,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_SUBSCRIBER_REMOVED_BY_ADMIN,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_SUBSCRIBER_BECOMES_ADMIN,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_REMOVE_CONV_ADMIN,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_CLOSED,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_GUEST_ADD,
    ServiceMessageTypes.MESSAGE_TYPE_SERVICE_SINGLE_ADD])
annotation class ServiceMessageTypes {
    companion object {
        /**
         * These values are compared against the entity's messageType as copied into action, so
         * they share that field's numbering with other message kinds.
         */
        const val MESSAGE_TYPE_SERVICE_GROUP_ADD = 3L
        const val MESSAGE_TYPE_SERVICE_GROUP_LEAVE = 4L
        const val MESSAGE_TYPE_SERVICE_INIT_POC_ALLOWED = 16L
        const val MESSAGE_TYPE_SERVICE_INIT_POC_NOT_ALLOWED = 17L
        const val MESSAGE_TYPE_SERVICE_PROCESS_CONVERSATION_NAME_UPDATE = 22L
        const val MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_NAME_UPDATE = 23L
        const val MESSAGE_TYPE_SERVICE_SUBSCRIBER_NAME_ADDED_ME_TO_CONVERSATION = 24L
        const val MESSAGE_TYPE_SERVICE_INIT_CONFERENCE_ALLOWED = 25L
        const val MESSAGE_TYPE_SERVICE_INIT_CONFERENCE_NOT_ALLOWED = 26L
        const val MESSAGE_TYPE_SERVICE_SUBSCRIBER_REMOVED_BY_ADMIN = 27L
        const val MESSAGE_TYPE_SERVICE_SUBSCRIBER_BECOMES_ADMIN = 28L
        const val MESSAGE_TYPE_SERVICE_REMOVE_CONV_ADMIN = 29L
        const val MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_CLOSED = 30L
        const val MESSAGE_TYPE_SERVICE_GUEST_ADD = 31L
        const val MESSAGE_TYPE_SERVICE_SINGLE_ADD = 32L
    }
}
