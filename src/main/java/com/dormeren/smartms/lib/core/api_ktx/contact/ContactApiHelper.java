package com.dormeren.smartms.lib.core.api_ktx.contact;

import app.data.entity.PhoneWithContact;

import android.content.Context;

import database.DatabaseProvider;

public abstract class ContactApiHelper {

    /**
     * A new database handle is got from the provider on each call; the number is looked up as
     * given, with no normalising.
     */
    public static PhoneWithContact findContact(DatabaseProvider.DatabaseHolder database, Context mContext, String number) {
        return database.getInstance(mContext).getContactDao().findByNumber(number);
    }

    /**
     * The same lookup for Kotlin callers that pass the DatabaseProvider companion itself as the
     * database.
     */
    public static PhoneWithContact findContact(DatabaseProvider.Companion database, Context mContext, String number) {
        return DatabaseProvider.Companion.getInstance(mContext).getContactDao().findByNumber(number);
    }
}
