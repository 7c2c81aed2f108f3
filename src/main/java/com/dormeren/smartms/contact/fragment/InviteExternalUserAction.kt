/*
 * Starts the external-user invitation for the current selection, or with an empty list when no
 * selection state exists; does nothing while the fragment has no activity.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import app.contact2.ContactUseCase
class InviteExternalUserAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity?.let { activity ->
            fragment.apply {
                ContactUseCase.inviteExternalUser(
                    activity,
                    selectionState?.items ?: mutableListOf<Any?>()
                )
            }
        }
    }
}
