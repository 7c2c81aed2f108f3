package com.dormeren.smartms.contact.fragment

/**
 * Opens the search view on the fragment when invoked.
 */
class OpenSearchAction(private val fragment: ContactFragmentKt) : () -> Unit {
    override fun invoke() {
        fragment.displaySearchView()
    }
}
