package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import app.contacts5.OnVoIPCallBottomBarButtonClicked
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
class ShowCallOptionsAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        // Passes the current selection to the view model, which offers the call options for it.
        fragment.viewModel.onEvent(OnVoIPCallBottomBarButtonClicked(fragment.selectionState?.items?.filterIsInstance<STWContact>().orEmpty()))
    }
}
