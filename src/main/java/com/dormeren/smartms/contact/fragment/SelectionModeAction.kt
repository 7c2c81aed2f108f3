/*
 * Forwards a Boolean to the fragment to turn selection mode on or off.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
class SelectionModeAction(private val fragment: ContactFragment) : (Boolean) -> Unit {
    override fun invoke(p: Boolean) {
        fragment.updateSelectionMode(p)
    }
}
