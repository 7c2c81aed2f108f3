package com.dormeren.smartms.contact.fragment

class ShowCallOptionsAction(private val fragment: ContactFragmentKt) : () -> Unit {
    override fun invoke() {
        // Passes the current selection to the bottom bar's call handler.
        fragment.binding.bottomBarLayout.contactBottomBar.onClickCall(fragment.mSelector.contactList)
    }
}
