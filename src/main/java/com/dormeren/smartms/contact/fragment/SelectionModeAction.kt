package com.dormeren.smartms.contact.fragment

class SelectionModeAction(private val fragment: ContactFragmentKt) : (Boolean) -> Unit {
    override fun invoke(p: Boolean) {
        // Forwards the requested selection mode unchanged.
        fragment.updateSelectionMode(p)
    }
}
