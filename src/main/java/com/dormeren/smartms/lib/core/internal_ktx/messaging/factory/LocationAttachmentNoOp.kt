/*
 * A Function0 singleton whose invoke has an empty body and returns Unit.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

object LocationAttachmentNoOp : Function0<Unit> {
    override fun invoke() {
    }
}
