/*
 * Leaves selection mode by calling updateSelectionMode(false) on the fragment.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
class ExitSelectionMode(private val contactFragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        contactFragment.updateSelectionMode(false)
    }
}
