package app.contacts.query;

import C1.w_2;
import androidx.collection.LongSparseArray;
import app.data.entity.LiteGroup;
import app.data.entity.LitePhone;
import app.data.entity.LitePhoneWithContact;
import app.data.entity.LiteSingleContact;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

// Runs contact and group queries against the database; the loaders below read phone and group
// rows through a cursor and build result lists.
public final class ContactListQuery implements Callable {

    /**
     * Supplies both the database handle and populate(), which fills the contact map between the
     * two cursor passes.
     */
    public final ContactCache owner;

    public final K1.g_2 query;

    // Reads phone rows inside a transaction and attaches the contact loaded for each system contact id.
    private final Object loadNumberContacts() {
        Cursor queryCursor;
        w_2 database = (w_2) this.owner.database;
        // The steps run in a fixed order: c() first, r() only after the whole list is built, and
        // m() in the outer finally. An exception anywhere skips r() but still reaches m().
        database.c();
        try {
            // This passes true where the group loaders pass false. Every phone loader in this
            // class follows the same pattern.
            queryCursor = O7.c_2.t(database, this.query, true);
            try {
                // A column the query does not return comes back as -1. The row builder below then
                // falls back to null for object fields and 0 for numeric fields instead of reading
                // the cursor.
                int columnIndex = Nl.g_2.w(queryCursor, "_id");
                int columnIndex2 = Nl.g_2.w(queryCursor, "system_contact_id");
                int columnIndex3 = Nl.g_2.w(queryCursor, "international_number");
                int columnIndex4 = Nl.g_2.w(queryCursor, "is_pushed");
                int columnIndex5 = Nl.g_2.w(queryCursor, "mgm_type");
                int columnIndex6 = Nl.g_2.w(queryCursor, "fqdn");
                int columnIndex7 = Nl.g_2.w(queryCursor, "type");
                // Keys are the distinct system contact ids seen in the first pass. Values stay
                // null until populate() fills them in.
                LongSparseArray contactsById = new LongSparseArray();
                while (queryCursor.moveToNext()) {
                    // Rows whose system_contact_id is NULL add no key. A duplicate id only
                    // overwrites the same null entry, so each contact is loaded once however many
                    // numbers it has.
                    Long valueOf = queryCursor.isNull(columnIndex2) ? null : Long.valueOf(queryCursor.getLong(columnIndex2));
                    if (valueOf != null) {
                        contactsById.put(valueOf, null);
                    }
                }
                // Rewinds to before the first row so the second pass sees every row again. Without
                // it the second loop would exit at once and return an empty list.
                queryCursor.moveToPosition(-1);
                // Must run after the key scan and before the list is built, because the second
                // pass only reads what this call stored. Any id it leaves unfilled yields a null
                // contact for that row.
                this.owner.populate(contactsById);
                // Sized to the row count because each row adds exactly one entry. An empty cursor
                // gives an empty list, and populate() is then called with an empty map.
                ArrayList arrayList = new ArrayList(queryCursor.getCount());
                while (queryCursor.moveToNext()) {
                    // Each row pairs its phone with the contact stored under its
                    // system_contact_id. A NULL id gives a null contact and skips the lookup. For
                    // is_pushed, mgm_type and type, a NULL column value reads as 0 from SQLite
                    // rather than null.
                    arrayList.add(new LitePhoneWithContact(new LitePhone(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? queryCursor.getString(columnIndex3) : null, columnIndex4 != -1 ? queryCursor.getLong(columnIndex4) : 0L, columnIndex5 != -1 ? queryCursor.getLong(columnIndex5) : 0L, columnIndex6 != -1 && !queryCursor.isNull(columnIndex6) ? queryCursor.getString(columnIndex6) : null, columnIndex7 != -1 ? queryCursor.getLong(columnIndex7) : 0L), (!queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null) != null ? (LiteSingleContact) contactsById.get(queryCursor.getLong(columnIndex2)) : null));
                }
                // Reached only after every row has been added. A failure while building rows
                // leaves r() uncalled.
                database.r();
                return arrayList;
            } finally {
                // The cursor is closed before m() runs in the outer finally, including on the
                // return path.
                queryCursor.close();
            }
        } finally {
            // Runs on every exit, whether normal or exceptional.
            database.m();
        }
    }

    /**
     * Does the same work as loadNumberContacts, step for step. Any change to column handling or
     * pass order has to be repeated in each copy.
     */
    private final Object loadNumberContactsSecond() {
        Cursor queryCursor;
        w_2 database = (w_2) this.owner.database;
        database.c();
        try {
            queryCursor = O7.c_2.t(database, this.query, true);
            try {
                int columnIndex = Nl.g_2.w(queryCursor, "_id");
                int columnIndex2 = Nl.g_2.w(queryCursor, "system_contact_id");
                int columnIndex3 = Nl.g_2.w(queryCursor, "international_number");
                int columnIndex4 = Nl.g_2.w(queryCursor, "is_pushed");
                int columnIndex5 = Nl.g_2.w(queryCursor, "mgm_type");
                int columnIndex6 = Nl.g_2.w(queryCursor, "fqdn");
                int columnIndex7 = Nl.g_2.w(queryCursor, "type");
                LongSparseArray contactsById = new LongSparseArray();
                while (queryCursor.moveToNext()) {
                    Long valueOf = queryCursor.isNull(columnIndex2) ? null : Long.valueOf(queryCursor.getLong(columnIndex2));
                    if (valueOf != null) {
                        contactsById.put(valueOf, null);
                    }
                }
                // Rewinds before the second pass. Without it the result would always be empty.
                queryCursor.moveToPosition(-1);
                // Fills the contacts for the collected ids before any row is built.
                this.owner.populate(contactsById);
                ArrayList arrayList = new ArrayList(queryCursor.getCount());
                while (queryCursor.moveToNext()) {
                    arrayList.add(new LitePhoneWithContact(new LitePhone(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? queryCursor.getString(columnIndex3) : null, columnIndex4 != -1 ? queryCursor.getLong(columnIndex4) : 0L, columnIndex5 != -1 ? queryCursor.getLong(columnIndex5) : 0L, columnIndex6 != -1 && !queryCursor.isNull(columnIndex6) ? queryCursor.getString(columnIndex6) : null, columnIndex7 != -1 ? queryCursor.getLong(columnIndex7) : 0L), (!queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null) != null ? (LiteSingleContact) contactsById.get(queryCursor.getLong(columnIndex2)) : null));
                }
                database.r();
                return arrayList;
            } finally {
                queryCursor.close();
            }
        } finally {
            database.m();
        }
    }

    /**
     * Does the same work as loadNumberContacts. Keep the copies in step.
     */
    private final Object loadNumberContactsThird() {
        Cursor queryCursor;
        w_2 database = (w_2) this.owner.database;
        database.c();
        try {
            queryCursor = O7.c_2.t(database, this.query, true);
            try {
                int columnIndex = Nl.g_2.w(queryCursor, "_id");
                int columnIndex2 = Nl.g_2.w(queryCursor, "system_contact_id");
                int columnIndex3 = Nl.g_2.w(queryCursor, "international_number");
                int columnIndex4 = Nl.g_2.w(queryCursor, "is_pushed");
                int columnIndex5 = Nl.g_2.w(queryCursor, "mgm_type");
                int columnIndex6 = Nl.g_2.w(queryCursor, "fqdn");
                int columnIndex7 = Nl.g_2.w(queryCursor, "type");
                LongSparseArray contactsById = new LongSparseArray();
                while (queryCursor.moveToNext()) {
                    Long valueOf = queryCursor.isNull(columnIndex2) ? null : Long.valueOf(queryCursor.getLong(columnIndex2));
                    if (valueOf != null) {
                        contactsById.put(valueOf, null);
                    }
                }
                // Rewinds so the second pass starts again at the first row.
                queryCursor.moveToPosition(-1);
                // Must come between the id scan and the row build.
                this.owner.populate(contactsById);
                ArrayList arrayList = new ArrayList(queryCursor.getCount());
                while (queryCursor.moveToNext()) {
                    arrayList.add(new LitePhoneWithContact(new LitePhone(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? queryCursor.getString(columnIndex3) : null, columnIndex4 != -1 ? queryCursor.getLong(columnIndex4) : 0L, columnIndex5 != -1 ? queryCursor.getLong(columnIndex5) : 0L, columnIndex6 != -1 && !queryCursor.isNull(columnIndex6) ? queryCursor.getString(columnIndex6) : null, columnIndex7 != -1 ? queryCursor.getLong(columnIndex7) : 0L), (!queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null) != null ? (LiteSingleContact) contactsById.get(queryCursor.getLong(columnIndex2)) : null));
                }
                database.r();
                return arrayList;
            } finally {
                queryCursor.close();
            }
        } finally {
            database.m();
        }
    }

    // Reads group rows without a transaction.
    private final Object loadGroups3() {
        // The group loaders make no c(), r() or m() calls, so only the cursor itself needs
        // releasing.
        Cursor queryCursor = O7.c_2.t((w_2) this.owner.database, this.query, false);
        try {
            // Each column missing from the query returns -1. Its field then defaults to null, 0,
            // or false for is_favorite.
            int columnIndex = Nl.g_2.w(queryCursor, "_id");
            int columnIndex2 = Nl.g_2.w(queryCursor, "system_contact_id");
            int columnIndex3 = Nl.g_2.w(queryCursor, "contact_group_id");
            int columnIndex4 = Nl.g_2.w(queryCursor, "contact_group_name");
            int columnIndex5 = Nl.g_2.w(queryCursor, "sort_key");
            int columnIndex6 = Nl.g_2.w(queryCursor, "channel_level");
            int columnIndex7 = Nl.g_2.w(queryCursor, "prearranged_call_group_id");
            int columnIndex8 = Nl.g_2.w(queryCursor, "prearranged_emergency_call_group_id");
            int columnIndex9 = Nl.g_2.w(queryCursor, "prearranged_audio_conference_group_id");
            int columnIndex10 = Nl.g_2.w(queryCursor, "group_auto_connection");
            int columnIndex11 = Nl.g_2.w(queryCursor, "group_deny_transmission");
            int columnIndex12 = Nl.g_2.w(queryCursor, "external_link_channel");
            int columnIndex13 = Nl.g_2.w(queryCursor, "available_only_recipient");
            int columnIndex14 = Nl.g_2.w(queryCursor, "is_member");
            int columnIndex15 = Nl.g_2.w(queryCursor, "contact_type");
            int columnIndex16 = Nl.g_2.w(queryCursor, "is_favorite");
            int columnIndex17 = Nl.g_2.w(queryCursor, "radio_channel_name");
            int columnIndex18 = Nl.g_2.w(queryCursor, "radio_channel_identifier");
            int columnIndex19 = Nl.g_2.w(queryCursor, "group_ids");
            int columnIndex20 = Nl.g_2.w(queryCursor, "contact_ids");
            int columnIndex21 = Nl.g_2.w(queryCursor, "group_phone_numbers");
            int columnIndex22 = Nl.g_2.w(queryCursor, "last_local_update");
            int columnIndex23 = Nl.g_2.w(queryCursor, "deny_group_communication");
            int columnIndex24 = Nl.g_2.w(queryCursor, "multicast_ip_address");
            // The list is presized to the row count. No rows gives an empty list.
            ArrayList arrayList = new ArrayList(queryCursor.getCount());
            while (true) {
                // arrayList2 only aliases arrayList. The loop ends by returning the list once
                // moveToNext() reports no more rows.
                ArrayList arrayList2 = arrayList;
                if (!queryCursor.moveToNext()) {
                    // Returning from inside try still runs the finally, so the cursor is closed on
                    // this path too.
                    return arrayList2;
                }
                arrayList = arrayList2;
                // A nonzero is_favorite becomes true. The numeric columns read without an isNull
                // check, such as channel_level and deny_group_communication, turn a NULL value
                // into 0 rather than null.
                arrayList.add(new LiteGroup(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? Long.valueOf(queryCursor.getLong(columnIndex3)) : null, columnIndex4 != -1 && !queryCursor.isNull(columnIndex4) ? queryCursor.getString(columnIndex4) : null, columnIndex5 != -1 && !queryCursor.isNull(columnIndex5) ? queryCursor.getString(columnIndex5) : null, columnIndex6 != -1 ? queryCursor.getLong(columnIndex6) : 0L, columnIndex7 != -1 && !queryCursor.isNull(columnIndex7) ? queryCursor.getString(columnIndex7) : null, columnIndex8 != -1 && !queryCursor.isNull(columnIndex8) ? queryCursor.getString(columnIndex8) : null, columnIndex9 != -1 && !queryCursor.isNull(columnIndex9) ? queryCursor.getString(columnIndex9) : null, columnIndex10 != -1 ? queryCursor.getLong(columnIndex10) : 0L, columnIndex11 != -1 ? queryCursor.getLong(columnIndex11) : 0L, columnIndex12 != -1 ? queryCursor.getLong(columnIndex12) : 0L, columnIndex13 != -1 ? queryCursor.getLong(columnIndex13) : 0L, columnIndex14 != -1 ? queryCursor.getLong(columnIndex14) : 0L, columnIndex15 != -1 ? queryCursor.getInt(columnIndex15) : 0, columnIndex16 != -1 ? queryCursor.getInt(columnIndex16) != 0 : false, columnIndex17 != -1 && !queryCursor.isNull(columnIndex17) ? queryCursor.getString(columnIndex17) : null, columnIndex18 != -1 && !queryCursor.isNull(columnIndex18) ? queryCursor.getString(columnIndex18) : null, columnIndex19 != -1 && !queryCursor.isNull(columnIndex19) ? queryCursor.getString(columnIndex19) : null, columnIndex20 != -1 && !queryCursor.isNull(columnIndex20) ? queryCursor.getString(columnIndex20) : null, columnIndex21 != -1 && !queryCursor.isNull(columnIndex21) ? queryCursor.getString(columnIndex21) : null, columnIndex22 != -1 && !queryCursor.isNull(columnIndex22) ? queryCursor.getString(columnIndex22) : null, columnIndex23 != -1 ? queryCursor.getInt(columnIndex23) : 0, columnIndex24 != -1 && !queryCursor.isNull(columnIndex24) ? queryCursor.getString(columnIndex24) : null));
            }
        } finally {
            // Closes the cursor on both the return and the exception paths.
            queryCursor.close();
        }
    }

    /**
     * Does the same work as loadGroups3, column for column. Keep the argument order of the two
     * LiteGroup calls identical.
     */
    private final Object loadGroupsSecond() {
        Cursor queryCursor = O7.c_2.t((w_2) this.owner.database, this.query, false);
        try {
            int columnIndex = Nl.g_2.w(queryCursor, "_id");
            int columnIndex2 = Nl.g_2.w(queryCursor, "system_contact_id");
            int columnIndex3 = Nl.g_2.w(queryCursor, "contact_group_id");
            int columnIndex4 = Nl.g_2.w(queryCursor, "contact_group_name");
            int columnIndex5 = Nl.g_2.w(queryCursor, "sort_key");
            int columnIndex6 = Nl.g_2.w(queryCursor, "channel_level");
            int columnIndex7 = Nl.g_2.w(queryCursor, "prearranged_call_group_id");
            int columnIndex8 = Nl.g_2.w(queryCursor, "prearranged_emergency_call_group_id");
            int columnIndex9 = Nl.g_2.w(queryCursor, "prearranged_audio_conference_group_id");
            int columnIndex10 = Nl.g_2.w(queryCursor, "group_auto_connection");
            int columnIndex11 = Nl.g_2.w(queryCursor, "group_deny_transmission");
            int columnIndex12 = Nl.g_2.w(queryCursor, "external_link_channel");
            int columnIndex13 = Nl.g_2.w(queryCursor, "available_only_recipient");
            int columnIndex14 = Nl.g_2.w(queryCursor, "is_member");
            int columnIndex15 = Nl.g_2.w(queryCursor, "contact_type");
            int columnIndex16 = Nl.g_2.w(queryCursor, "is_favorite");
            int columnIndex17 = Nl.g_2.w(queryCursor, "radio_channel_name");
            int columnIndex18 = Nl.g_2.w(queryCursor, "radio_channel_identifier");
            int columnIndex19 = Nl.g_2.w(queryCursor, "group_ids");
            int columnIndex20 = Nl.g_2.w(queryCursor, "contact_ids");
            int columnIndex21 = Nl.g_2.w(queryCursor, "group_phone_numbers");
            int columnIndex22 = Nl.g_2.w(queryCursor, "last_local_update");
            int columnIndex23 = Nl.g_2.w(queryCursor, "deny_group_communication");
            int columnIndex24 = Nl.g_2.w(queryCursor, "multicast_ip_address");
            ArrayList arrayList = new ArrayList(queryCursor.getCount());
            while (true) {
                ArrayList arrayList2 = arrayList;
                // Returns once the cursor is exhausted. The finally below still closes it.
                if (!queryCursor.moveToNext()) {
                    return arrayList2;
                }
                arrayList = arrayList2;
                arrayList.add(new LiteGroup(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? Long.valueOf(queryCursor.getLong(columnIndex3)) : null, columnIndex4 != -1 && !queryCursor.isNull(columnIndex4) ? queryCursor.getString(columnIndex4) : null, columnIndex5 != -1 && !queryCursor.isNull(columnIndex5) ? queryCursor.getString(columnIndex5) : null, columnIndex6 != -1 ? queryCursor.getLong(columnIndex6) : 0L, columnIndex7 != -1 && !queryCursor.isNull(columnIndex7) ? queryCursor.getString(columnIndex7) : null, columnIndex8 != -1 && !queryCursor.isNull(columnIndex8) ? queryCursor.getString(columnIndex8) : null, columnIndex9 != -1 && !queryCursor.isNull(columnIndex9) ? queryCursor.getString(columnIndex9) : null, columnIndex10 != -1 ? queryCursor.getLong(columnIndex10) : 0L, columnIndex11 != -1 ? queryCursor.getLong(columnIndex11) : 0L, columnIndex12 != -1 ? queryCursor.getLong(columnIndex12) : 0L, columnIndex13 != -1 ? queryCursor.getLong(columnIndex13) : 0L, columnIndex14 != -1 ? queryCursor.getLong(columnIndex14) : 0L, columnIndex15 != -1 ? queryCursor.getInt(columnIndex15) : 0, columnIndex16 != -1 ? queryCursor.getInt(columnIndex16) != 0 : false, columnIndex17 != -1 && !queryCursor.isNull(columnIndex17) ? queryCursor.getString(columnIndex17) : null, columnIndex18 != -1 && !queryCursor.isNull(columnIndex18) ? queryCursor.getString(columnIndex18) : null, columnIndex19 != -1 && !queryCursor.isNull(columnIndex19) ? queryCursor.getString(columnIndex19) : null, columnIndex20 != -1 && !queryCursor.isNull(columnIndex20) ? queryCursor.getString(columnIndex20) : null, columnIndex21 != -1 && !queryCursor.isNull(columnIndex21) ? queryCursor.getString(columnIndex21) : null, columnIndex22 != -1 && !queryCursor.isNull(columnIndex22) ? queryCursor.getString(columnIndex22) : null, columnIndex23 != -1 ? queryCursor.getInt(columnIndex23) : 0, columnIndex24 != -1 && !queryCursor.isNull(columnIndex24) ? queryCursor.getString(columnIndex24) : null));
            }
        } finally {
            queryCursor.close();
        }
    }

    /**
     * Does the same work as loadNumberContacts, with the same rules for ordering and defaults.
     */
    private final Object loadNumberContactsFourth() {
        Cursor queryCursor;
        w_2 database = (w_2) this.owner.database;
        database.c();
        try {
            queryCursor = O7.c_2.t(database, this.query, true);
            try {
                int columnIndex = Nl.g_2.w(queryCursor, "_id");
                int columnIndex2 = Nl.g_2.w(queryCursor, "system_contact_id");
                int columnIndex3 = Nl.g_2.w(queryCursor, "international_number");
                int columnIndex4 = Nl.g_2.w(queryCursor, "is_pushed");
                int columnIndex5 = Nl.g_2.w(queryCursor, "mgm_type");
                int columnIndex6 = Nl.g_2.w(queryCursor, "fqdn");
                int columnIndex7 = Nl.g_2.w(queryCursor, "type");
                LongSparseArray contactsById = new LongSparseArray();
                while (queryCursor.moveToNext()) {
                    Long valueOf = queryCursor.isNull(columnIndex2) ? null : Long.valueOf(queryCursor.getLong(columnIndex2));
                    if (valueOf != null) {
                        contactsById.put(valueOf, null);
                    }
                }
                // Rewinds before the second pass. Without it no rows would be returned.
                queryCursor.moveToPosition(-1);
                // Fills the contact map between the two passes, as in the other phone loaders.
                this.owner.populate(contactsById);
                ArrayList arrayList = new ArrayList(queryCursor.getCount());
                while (queryCursor.moveToNext()) {
                    arrayList.add(new LitePhoneWithContact(new LitePhone(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? queryCursor.getString(columnIndex3) : null, columnIndex4 != -1 ? queryCursor.getLong(columnIndex4) : 0L, columnIndex5 != -1 ? queryCursor.getLong(columnIndex5) : 0L, columnIndex6 != -1 && !queryCursor.isNull(columnIndex6) ? queryCursor.getString(columnIndex6) : null, columnIndex7 != -1 ? queryCursor.getLong(columnIndex7) : 0L), (!queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null) != null ? (LiteSingleContact) contactsById.get(queryCursor.getLong(columnIndex2)) : null));
                }
                // Reached only when every row has been built.
                database.r();
                return arrayList;
            } finally {
                queryCursor.close();
            }
        } finally {
            // Runs even when a query or row read throws.
            database.m();
        }
    }
}
