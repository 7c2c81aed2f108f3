/*
 * Builds SQL for reading the local contacts table and runs it. queryAllContacts narrows by group
 * flag, then takes its column list and ordering from the reverse-name preference and the account's
 * alias setting. buildFilterSelection turns a filter option into AND-joined conditions, and
 * appendGroupFilter wraps those with group rules into a selection prefix that ends in " and ", so
 * the caller must append a further condition.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;
import android.util.Pair;

import app.account.AccountManager;
import config.AppResources;
import database.DatabaseProvider;
import app.di.PreferenceStore;
import profile.picture.ContactNameFormat;
import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.regex.Pattern;

public final class LocalContactDao {
    /**
     * Type 1 keeps only groups, type 2 only individual contacts, and any other value leaves the
     * selection empty so every row is returned.
     */
    public static Cursor queryAllContacts(int contactTyep, Context context) {
        Logger.d(Pair.create("LocalContactDao", "queryCursorOfAllContacts"), "CONTACT|CONTACT_DB_OPERATION", "Get List of all Contact ");
        SupportSQLiteDatabase writeDb = DatabaseProvider.getDatabase();
        StringBuffer selection = new StringBuffer();
        if (1 == contactTyep) {
            selection.append("is_group=1 ");
        } else if (2 == contactTyep) {
            selection.append("is_group=0 ");
        }
        String str = selection.toString();
        QueryBuilder builder = DatabaseProvider.createQueryBuilder("contacts");
        // Distinct rows, because the column list may contain a computed sort_key expression rather
        // than the stored column.
        builder.distinct = true;
        builder.columns = getContactColumns(context);
        builder.selection = str;
        builder.selectionArgs = null;
        builder.orderBy = getSortOrder(context);
        return writeDb.query(builder.build());
    }

    /**
     * Connectivity 1 or 2 selects connected or disconnected users and user status 1 or 2 selects
     * availability 0 or 1; a value of 0, or any other value, adds no condition. Each added
     * condition is joined by " and " only when something precedes it, so the result never starts
     * with a conjunction and is empty when no filter applies.
     */
    public static StringBuffer buildFilterSelection(STWContactFilterOption filterOption) {
        StringBuffer sc = new StringBuffer();
        if (filterOption.getConnectivity() != 0) {
            if (filterOption.getConnectivity() == 1) {
                sc.append("user_connected_status = 1");
            } else if (filterOption.getConnectivity() == 2) {
                sc.append("user_connected_status = 0");
            }
        }
        if (filterOption.getUserStatus() != 0) {
            if (filterOption.getUserStatus() == 1) {
                if (sc.length() > 0) {
                    sc.append(" and ");
                }
                sc.append("geolocation_user_availability");
                sc.append(" = ");
                sc.append(0);
            } else if (filterOption.getUserStatus() == 2) {
                if (sc.length() > 0) {
                    sc.append(" and ");
                }
                sc.append("geolocation_user_availability");
                sc.append(" = ");
                sc.append(1);
            }
        }
        String qualifications = filterOption.getOperationalStatus();
        // The operational status list is skipped when null or when StringUtil.equalsTrimmed
        // matches it against the empty string.
        if (!StringUtil.equalsTrimmed(qualifications, "") && qualifications != null) {
            if (sc.length() > 0) {
                sc.append(" and ");
            }
            sc.append("contact_operational_status_id");
            sc.append(" IN ");
            sc.append(" (");
            // Each listed status goes through toSqlValueList, so the IN list holds quoted SQL
            // literals rather than raw input.
            sc.append(toSqlValueList(qualifications));
            sc.append(") ");
        }
        return sc;
    }

    /**
     * Splits on commas, trims each item, drops empty items and quotes the rest with
     * DatabaseUtils.sqlEscapeString; for example "a, ,b" becomes 'a','b'.
     */
    private static String toSqlValueList(String values) {
        StringBuilder list = new StringBuilder();
        for (String value : values.split(",")) {
            String item = value.trim();
            if (item.isEmpty()) {
                continue;
            }
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(DatabaseUtils.sqlEscapeString(item));
        }
        return list.toString();
    }

    /**
     * A null filter returns a new empty buffer and the given selection is not returned. Every
     * branch that writes to the selection ends it with " and ", so the caller has to append
     * another condition to get valid SQL.
     */
    public static StringBuffer appendGroupFilter(STWContactFilterOption filterOption, StringBuffer selection) {
        if (filterOption == null) {
            return new StringBuffer();
        }
        if (filterOption.getOrganization() != 0) {
            // Organization 1 restricts to groups and applies none of the other filter conditions.
            if (filterOption.getOrganization() == 1) {
                selection.append("is_group");
                selection.append(" = ");
                selection.append(1);
                selection.append(" and ");
            } else {
                // Organization 2 restricts to individuals and then adds the other filter
                // conditions; any other non-zero value adds only those conditions.
                if (filterOption.getOrganization() == 2) {
                    selection.append("is_group");
                    selection.append(" = ");
                    selection.append(0);
                    selection.append(" and ");
                }
                StringBuffer sc = buildFilterSelection(filterOption);
                if (sc.length() > 0) {
                    selection.append(sc);
                    selection.append(" and ");
                }
            }
        } else {
            // With no organization filter, groups are always kept and the other conditions apply
            // only to individuals: is_group = 1 OR (is_group = 0 and conditions). Nothing is
            // appended when there are no conditions.
            StringBuffer sc2 = buildFilterSelection(filterOption);
            if (sc2.length() > 0) {
                selection.append(" ( ");
                selection.append("is_group");
                selection.append(" = ");
                selection.append(1);
                selection.append(" OR ");
                selection.append(" ( ");
                selection.append("is_group");
                selection.append(" = ");
                selection.append(0);
                selection.append(" and ");
                selection.append(sc2);
                selection.append(" ) ");
                selection.append(" ) ");
                selection.append(" and ");
            }
        }
        Logger.d(Pair.create("LocalContactDao", "checkGroupContactFilter"), "CONTACT|CONTACT_DB_OPERATION", "Get Contacts By selection, selection:" + selection.toString());
        return selection;
    }

    public static String[] getContactColumns(Context context) {
        String sortKey = "sort_key";
        // With reversed name display, sort_key is replaced by the first character of last_name, or
        // of display_name when last_name is null, a single space or empty; the AS alias keeps the
        // column name sort_key for readers of the cursor.
        if (PreferenceStore.getPreferences(context).getBoolean("reverse_contact_name_display", AppResources.defaultReverseContactNameDisplay)) {
            sortKey = "CASE WHEN last_name IS NULL THEN substr(display_name,1,1) WHEN last_name IS ' ' THEN substr(display_name,1,1) WHEN last_name IS '' THEN substr(display_name,1,1) ELSE substr(last_name,1,1) END as sort_key";
        }
        return new String[]{BaseColumns._ID, "system_contact_id", "display_name", "normalized_name", "photo_uri", sortKey, "version", "admin", "type_mgm", "hidden", "custom_status", "email", "position", "first_name", "last_name", "picture_timestamp", "contact_group_name", "contact_group_id", "group_phone_numbers", "contact_ids", "group_ids", "is_TOTR_installed", "is_group", "is_pushed", "allow_voip", "allow_walkie_talkie", "allow_voip_video", "allow_call_out", "radio_channel_name", "radio_channel_identifier", "channel_level", "subscriber_data_status", "geolocation_user_availability", "can_deactivate_geolocation", "geolocation_activated", "geolocation_device_status", "in_dispatcher_rights_list", "allow_video_streaming", "allow_receive_video_streaming", "allow_share_video_streaming", "available_only_recipient", "wt_supervisory_level", "last_local_update", "last_server_update", "user_reachability", "contact_operational_status_id", "prearranged_call_group_id", "prearranged_emergency_call_group_id", "group_auto_connection", "group_deny_transmission", "external_link_channel", "user_connected_status", "prearranged_audio_conference_group_id", "is_guest", "alias", "is_member", "contact_type", "is_favorite", "deny_group_communication", "allow_to_create_channel", "multicast_ip_address"};
    }

    public static String getSortOrder(Context context) {
        PreferenceStore instance = PreferenceStore.getPreferences(context);
        boolean displayNameFormat = instance.getBoolean("reverse_contact_name_display", AppResources.defaultReverseContactNameDisplay);
        AccountManager.INSTANCE.getClass();
        // Sorting depends on two settings: reversed display orders by last name then first name,
        // falling back to display_name, otherwise by sort_key then normalized name.
        if (AccountManager.getAliasStatus() != ContactNameFormat.ALIAS_ONLY) {
            return displayNameFormat ? "  CASE  WHEN last_name IS NULL  THEN UPPER ( display_name) WHEN last_name IS ' ' THEN UPPER ( display_name) ELSE UPPER (last_name || first_name)  END" : " sort_key ,  UPPER(normalized_name )";
        }
        // When the account uses aliases only, a non-empty alias sorts first and the name-based
        // ordering above serves as the fallback.
        return displayNameFormat ? "  CASE  WHEN alias IS NOT NULL  AND alias <> '' THEN  UPPER (alias)  ELSE  CASE  WHEN last_name IS NULL  THEN UPPER ( display_name) WHEN last_name IS ' ' THEN UPPER ( display_name) ELSE UPPER (last_name || first_name)  END  END " : "  CASE  WHEN alias IS NOT NULL  AND alias <> '' THEN  UPPER (alias)  ELSE sort_key ||  UPPER(normalized_name ) END ";
    }

    /**
     * The integer argument is ignored.
     */
    public LocalContactDao(int i) {
    }
}
