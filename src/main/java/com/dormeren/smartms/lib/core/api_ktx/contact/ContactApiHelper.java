package com.dormeren.smartms.lib.core.api_ktx.contact;

import app.data.entity.LiteContactApiHolder;
import app.data.entity.PhoneWithContact;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import database.DatabaseProvider;

public abstract class ContactApiHelper {

    /**
     * A new database handle is got from the provider on each call; the number is looked up as
     * given, with no normalising.
     */
    public static PhoneWithContact findContact(DatabaseProvider.DatabaseHolder database, Context mContext, String number) {
        return database.getInstance(mContext).contactDao().findByNumber(number);
    }

    /**
     * The same lookup for Kotlin callers that pass the DatabaseProvider companion itself as the
     * database.
     */
    public static PhoneWithContact findContact(DatabaseProvider.Companion database, Context mContext, String number) {
        return DatabaseProvider.Companion.getInstance(mContext).contactDao().findByNumber(number);
    }

    /**
     * The contact rows (with phones and operational status) as STWContact, as ContactMapper maps
     * one row; rows that map to nothing are left out.
     */
    public static LiveData<List<STWContact>> mapToSTWContacts(Context context, LiveData<List<LiteContactApiHolder>> rows) {
        return Transformations.map(rows, holders -> {
            ArrayList<STWContact> contacts = new ArrayList<>();
            if (holders != null) {
                for (LiteContactApiHolder holder : holders) {
                    STWContact contact = ContactMapper.INSTANCE.mapContact(context, holder);
                    if (contact != null) {
                        contacts.add(contact);
                    }
                }
            }
            return contacts;
        });
    }
}
