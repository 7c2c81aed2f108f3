/*
 * An empty zero-argument callback; a single shared instance that does nothing.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

internal object VoiceMailAttachmentNoOp : Function0<Unit> {

    override fun invoke() {}
}
