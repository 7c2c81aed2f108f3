/*
 * One shared Function0 object; calling invoke has no effect and returns Unit.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

object AudioClipAttachmentNoOp : Function0<Unit> {
    override fun invoke() {
    }
}
