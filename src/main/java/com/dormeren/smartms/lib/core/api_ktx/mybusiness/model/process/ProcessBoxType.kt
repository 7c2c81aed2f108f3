/*
 * Defines a source-retained IntDef annotation that limits annotated Int values to the inbox or
 * outbox codes.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import androidx.annotation.IntDef

/**
 * Correspond to the process box type.
 */
@IntDef(value = [ProcessBoxType.BOX_TYPE_INBOX, ProcessBoxType.BOX_TYPE_OUTBOX])
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
internal annotation class ProcessBoxType {
    companion object {
        /**
         * Codes start at 1, so 0 is not a valid box type.
         */
        const val BOX_TYPE_INBOX = 1
        const val BOX_TYPE_OUTBOX = 2
    }
}
