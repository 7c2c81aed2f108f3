/*
 * Suspending wrapper that syncs removed contacts, passing a null key on as an empty string.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact

import android.content.Context
import app.contact.InternalContactApi

@JvmOverloads
suspend fun syncRemovedContact(context: Context, key : String? = null) = InternalContactApi.syncRemovedContacts(context, key.orEmpty())
