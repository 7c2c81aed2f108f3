package com.dormeren.smartms.ui.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import contactdetails.ContactDetailsLauncher

/**
 * Delegates straight to ContactDetailsLauncher with the given contact.
 */
suspend fun openContactDetails(context: Context, stwContact: STWContact) {

    ContactDetailsLauncher.openContactDetails(context, stwContact)

}
