/*
 * Maps a free-call outcome to canStartCall: success passes null, failure passes the number.
 */
package com.dormeren.smartms.contact.viewModel

import kotlin.jvm.internal.Ref

class HandleStartCallOutCallback(
    private val canStartCall: ((String?) -> Unit),
    private val number: Ref.ObjectRef<String>,
) : (Boolean) -> Unit {
    override fun invoke(freeCallSucceed: Boolean) {
        if (freeCallSucceed) {
            canStartCall(null)
        } else {
            // The Ref is read at invoke time, so later writes are seen.
            canStartCall(number.element)
        }
    }
}
