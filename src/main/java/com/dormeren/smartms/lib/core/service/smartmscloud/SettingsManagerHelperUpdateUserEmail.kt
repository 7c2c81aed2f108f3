package com.dormeren.smartms.lib.core.service.smartmscloud

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt

/**
 * Sets the user's email on the own contact and saves that contact.
 */
internal suspend fun updateUserEmail(context: Context, userEmail: String) {
	// Does nothing when there is no own contact, so no contact is created just to hold the email.
	STWContactApi.getMyContact(context)?.apply {
		email = userEmail
		// Saves the whole contact object, so any other fields already set on it are written as
		// well.
		ContactDataProviderKt.saveSingleContact(context, this)
	}
}
