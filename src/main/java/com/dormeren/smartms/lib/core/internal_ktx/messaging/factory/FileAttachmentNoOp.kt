package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

/**
 * Empty handler used where no action is needed for files.
 */
object FileAttachmentNoOp : Function0<Unit> {

    override fun invoke() {
    }
}
