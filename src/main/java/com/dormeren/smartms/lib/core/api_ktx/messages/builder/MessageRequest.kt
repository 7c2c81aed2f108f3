/*
 * Holds the fixed inputs for sending one message: optional text and attachment, the target
 * conversation id, flags, callbacks and a progress listener. The nested Builder collects these in
 * mutable fields through chainable setters, and build() passes them positionally to the
 * constructor. Its second constructor loads an existing request back into a builder, so a modified
 * request can be built from it. Fields left unset keep the builder's defaults, such as an empty
 * conversation id and false flags.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.builder

import com.dormeren.smartms.lib.core.api_ktx.messages.callback.AttachmentCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment

class MessageRequest(
    val message: String?,
    val attachment: Attachment?,
    val conversationId: String,
    val isRequireAcknowledgement: Boolean,
    val isFromNfc: Boolean,
    val attachmentCallback: AttachmentCallback?,
    val callback: CompletionCallback?,
    val progressChanged: ((Any?, Any?, Any?) -> Unit)?,
    val deleteCashedFileAfterCompletion: Boolean = false,
) {
    /**
     * Every field is a public var, so callers may also assign fields directly. progressChanged has
     * no setter method and can only be set that way or through the copy constructor.
     */
    class Builder() {
        var message: String? = null
        var attachment: Attachment? = null
        var conversationId: String = ""
        var isRequireAcknowledgement: Boolean = false
        var isFromNfc: Boolean = false
        var attachmentCallback: AttachmentCallback? = null
        var callback: CompletionCallback? = null
        var progressChanged: ((Any?, Any?, Any?) -> Unit)? = null
        var deleteCashedFileAfterCompletion: Boolean = false

        fun message(message: String?): Builder {
            this.message = message
            return this
        }

        fun attachment(attachment: Attachment?): Builder {
            this.attachment = attachment
            return this
        }

        fun conversationId(conversationId: String): Builder {
            this.conversationId = conversationId
            return this
        }

        fun isRequireAcknowledgement(requireAcknowledgement: Boolean): Builder {
            isRequireAcknowledgement = requireAcknowledgement
            return this
        }

        fun isFromNfc(isFromNfc: Boolean): Builder {
            this.isFromNfc = isFromNfc
            return this
        }

        fun attachmentCallback(attachmentCallback: AttachmentCallback?): Builder {
            this.attachmentCallback = attachmentCallback
            return this
        }

        fun callback(callback: CompletionCallback?): Builder {
            this.callback = callback
            return this
        }
        /**
         * Returns Unit rather than the builder, so it cannot be chained and must be called as its
         * own statement.
         */
        fun canDeleteCashedFileAfterCompletion(deleteCashedFileAfterCompletion:Boolean ) {
            this.deleteCashedFileAfterCompletion= deleteCashedFileAfterCompletion
        }

        // Secondary constructor to create builder from an existing MessageRequest object
        constructor(messageRequest: MessageRequest) : this() {
            // Copies references only: the attachment and callbacks are shared between the original
            // request and any request built from this builder.
            this.message = messageRequest.message
            this.attachment = messageRequest.attachment
            this.conversationId = messageRequest.conversationId
            this.isRequireAcknowledgement = messageRequest.isRequireAcknowledgement
            this.isFromNfc = messageRequest.isFromNfc
            this.attachmentCallback = messageRequest.attachmentCallback
            this.callback = messageRequest.callback
            this.progressChanged = messageRequest.progressChanged
            this.canDeleteCashedFileAfterCompletion(messageRequest.deleteCashedFileAfterCompletion)
        }


        /**
         * Argument order must match the primary constructor's parameter list. A field added to the
         * request also needs adding here and in the copy constructor, or builds and copies drop
         * it.
         */
        fun build(): MessageRequest {
            return MessageRequest(
                message,
                attachment,
                conversationId,
                isRequireAcknowledgement,
                isFromNfc,
                attachmentCallback,
                callback,
                progressChanged,
                deleteCashedFileAfterCompletion
            )

        }
    }
}
