/*
 * Reads, checks and stores the contact list filter, made of organization, connectivity, user
 * status and an operational status string kept in preferences under fixed keys. getContactFilters
 * turns the stored values into an STWContactFilterOption after applying a resource override and
 * mapping some values to 0, isContactFilterActive compares the raw stored values with their
 * defaults, and saveFilter writes all four back unchanged. Missing preferences fall back to
 * AppConfig.defaultSortMode for organization, 0 for connectivity and user status, and null for
 * operational status.
 */
package contact.list;

import app.config7.AppConfig;
import app.util.StringUtils;
import preferences.PreferenceHelper;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;

import java.util.ArrayList;

public abstract class FilterStateHelper {
    public static final ArrayList contactBuffer = new ArrayList();

    public static STWContactFilterOption getContactFilters(Context context) {
        int i;
        int i2;
        int i3;
        // When this boolean resource is true, organization is forced to 2 and the stored
        // preference is not read.
        if (context.getResources().getBoolean(2131034157)) {
            i = 2;
        } else {
            i = PreferenceHelper.getPreferences(context).getInt("contact_filter_organization", AppConfig.defaultSortMode);
        }
        int i4 = PreferenceHelper.getPreferences(context).getInt("contact_filter_connectivity", 0);
        int i5 = PreferenceHelper.getPreferences(context).getInt("contact_filter_user_status", 0);
        String string2 = PreferenceHelper.getPreferences(context).getString("contact_filter_operational_status", null);
        STWContactFilterOption sTWContactFilterOption = new STWContactFilterOption();
        // A value of 3 is turned into 0 for organization here, and for connectivity and user
        // status below. Example: stored connectivity 3 becomes 0, while 1 stays 1.
        if (i == 3) {
            i = 0;
        }
        sTWContactFilterOption.setOrganization(i);
        if (i4 == 3) {
            i2 = 0;
        } else {
            i2 = i4;
        }
        sTWContactFilterOption.setConnectivity(i2);
        // User status is kept only when it is not 3 and on/off duty is available for this context;
        // otherwise it becomes 0.
        if (i5 != 3 && STWContactApi.INSTANCE.isOnOffDutyAvailable(context)) {
            i3 = i5;
        } else {
            i3 = 0;
        }
        sTWContactFilterOption.setUserStatus(i3);
        // The operational status string passes through unchanged, null included.
        sTWContactFilterOption.setOperationalStatus(string2);
        STWLoggerHelper.LOGGER.d(Pair.create("ContactFilterUtil", "getContactFilters"), "VOIP",
                "ORGANIZATION : " + sTWContactFilterOption.getOrganization() + ", CONNECTIVITY : "
                + sTWContactFilterOption.getConnectivity() + ", USER STATUS : " + sTWContactFilterOption.getUserStatus()
                + ", OPERATIONAL STATUS : " + sTWContactFilterOption.getOperationalStatus());
        return sTWContactFilterOption;
    }

    public static boolean isContactFilterActive(Context context) {
        StringBuilder sb = new StringBuilder();
        // Reads raw values, without the resource override or the 3-to-0 mapping that
        // getContactFilters applies.
        int i = PreferenceHelper.getPreferences(context).getInt("contact_filter_organization", AppConfig.defaultSortMode);
        int i2 = PreferenceHelper.getPreferences(context).getInt("contact_filter_connectivity", 0);
        int i3 = PreferenceHelper.getPreferences(context).getInt("contact_filter_user_status", 0);
        String string = PreferenceHelper.getPreferences(context).getString("contact_filter_operational_status", null);
        sb.append("organizationFilter :");
        sb.append(i);
        sb.append(", connectivityFilter : ");
        sb.append(i2);
        sb.append(", userStatusFilter : ");
        sb.append(i3);
        sb.append(", operationalStatusFilter : ");
        sb.append(string);
        STWLoggerHelper.LOGGER.d(Pair.create("ContactFilterUtil", "isContactFilterActive"), "VOIP", sb.toString());
        // Active means any value differs from its default: organization from
        // AppConfig.defaultSortMode, connectivity and user status from 0, operational status from
        // null or empty. Example: a stored connectivity of 3 counts as active here even though
        // getContactFilters maps it to 0.
        return (i == AppConfig.defaultSortMode && i2 == 0 && i3 == 0 && StringUtils.isNullOrEmpty(string)) ? false : true;
    }
    /** Stores the four filter values that getContactFilters reads back. */
    public static void saveFilter(Context context, int organization, int connectivity, int userStatus,
                                  String operationalStatusIds) {
        // Values are written as given, with no mapping or checks; any conversion happens when they
        // are read back.
        PreferenceHelper.getPreferences(context).putInt("contact_filter_organization", organization);
        PreferenceHelper.getPreferences(context).putInt("contact_filter_connectivity", connectivity);
        PreferenceHelper.getPreferences(context).putInt("contact_filter_user_status", userStatus);
        PreferenceHelper.getPreferences(context).putString("contact_filter_operational_status", operationalStatusIds);
    }
}
