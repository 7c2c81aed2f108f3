package com.dormeren.smartms.lib.core.api_ktx.contact

import android.content.Context
import app.data.entity.PhoneWithContact
import database.DatabaseProvider

/** The local phone row of this number with its contact, or null (see [ContactApiHelper.findContact]). */
fun findContact(database: DatabaseProvider.DatabaseHolder, context: Context, number: String): PhoneWithContact? =
    ContactApiHelper.findContact(database, context, number)

/** The same lookup on the database holder: the phone row of this international number with its contact. */
fun DatabaseProvider.DatabaseHolder.getLocalPhoneWithContact(context: Context, number: String): PhoneWithContact? =
    ContactApiHelper.findContact(this, context, number)
