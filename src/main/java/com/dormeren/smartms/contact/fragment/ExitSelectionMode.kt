package com.dormeren.smartms.contact.fragment

/**
 * Wraps leaving selection mode as a plain callback, always passing false.
 */
class ExitSelectionMode(private val contactFragment: ContactFragmentKt) : () -> Unit {
    override fun invoke() {
        contactFragment.updateSelectionMode(false)
    }
}
