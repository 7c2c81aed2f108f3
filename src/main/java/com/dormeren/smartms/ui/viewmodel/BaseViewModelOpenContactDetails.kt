package com.dormeren.smartms.ui.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import app.contact2.ContactUseCase

/**
 * Delegates straight to ContactUseCase.openContactDetails with the given contact.
 */
suspend fun openContactDetails(context: Context, stwContact: STWContact) {

    ContactUseCase.openContactDetails(context, stwContact)

}
