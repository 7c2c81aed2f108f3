package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
class ShowCallOptionsAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        // Passes the current selection to the bottom bar's call handler.
        fragment.binding!!.header.contactBottomBar.onClickCall(fragment.selectionState?.items?.filterIsInstance<STWContact>().orEmpty())
    }
}
