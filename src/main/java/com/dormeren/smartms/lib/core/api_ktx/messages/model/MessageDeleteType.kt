/*
 * Source-only annotation for the delete state; MessageMapper writes these same 0 and 1 values into
 * deletedType.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

@Retention(AnnotationRetention.SOURCE)
annotation class MessageDeleteType {
    companion object {
        const val NOT_DELETED = 0
        const val DELETE_FOR_EVERYONE = 1
    }
}
