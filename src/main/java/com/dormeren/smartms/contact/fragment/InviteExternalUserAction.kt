package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
class InviteExternalUserAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        // Nothing happens when the fragment has no activity.
        fragment.activity?.let { activity ->
            fragment.apply {
                viewModel.inviteExternalUser(
                    activity,
                    mSelector.contactList
                )
            }
        }
    }
}
