/*
 * Closes the progress dialog that ContactFragment holds, if there is one, after logging the
 * dismissal.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

import dialogs.DialogHelper

class DismissContactProgressDialog(private val contactFragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactFragmentKt", "onContactClick"),
            "CONTACT",
            "dissmiss dialog"
        )
        contactFragment.progressDialog?.apply {
            DialogHelper.dismissDialog(contactFragment.activity, this)
            // Clearing the field makes a repeated call do nothing until a new dialog is stored.
            contactFragment.progressDialog = null
        }
    }
}
