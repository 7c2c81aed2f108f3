/*
 * Defines a source-retained IntDef annotation that limits annotated Int values to two attachment
 * availability codes, so lint can flag any other integer.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import androidx.annotation.IntDef

/**
 * Correspond to the attachment availability.
 */
@IntDef(value = [ProcessAttachmentAvailability.ATTACHMENT_AVAILABLE, ProcessAttachmentAvailability.ATTACHMENT_NOT_AVAILABLE])
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
internal annotation class ProcessAttachmentAvailability {
    companion object {
        const val ATTACHMENT_AVAILABLE = 0
        const val ATTACHMENT_NOT_AVAILABLE = 1
    }
}
