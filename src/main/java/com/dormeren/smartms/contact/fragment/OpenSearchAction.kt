/*
 * A no-argument callback that makes the fragment show its search view.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
class OpenSearchAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        fragment.displaySearchView()
    }
}
