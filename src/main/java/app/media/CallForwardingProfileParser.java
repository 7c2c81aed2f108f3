/*
 * Turns a list of string maps into call-forwarding settings profiles. The public method walks the
 * list, hands each map to the private builder, and keeps only the profiles it returns. A map
 * becomes a profile only if it has both the "reason" and "status" keys, while "number" and "type"
 * are copied only when present. Both methods are static and share no state beyond the constant
 * keys.
 */
package app.media;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CallForwardingProfileParser {

    /**
     * Keys looked up in each input map: reason and status are required, number and type are
     * optional.
     */
    private static final String REASON_KEY = "reason";
    private static final String STATUS_KEY = "status";
    private static final String NUMBER_KEY = "number";
    private static final String TYPE_KEY = "type";

    // Call Forwarding Profiles from list of maps
    public static ArrayList<STWCallForwardingSettingsProfile> constructCallForwardingProfiles(List<Map<String, String>> callForwardingSettingsMapList) {
        // A null list yields null, but an empty list yields an empty list, so callers must handle
        // both results.
        if (callForwardingSettingsMapList == null) {
            return null;
        }
        ArrayList<STWCallForwardingSettingsProfile> callForwardingSettingsProfileList = new ArrayList<>();
        STWCallForwardingSettingsProfile callForwardingSettingsProfileTmp;
        for (Map<String, String> callForwardingSettingsMap : callForwardingSettingsMapList) {
            callForwardingSettingsProfileTmp = constructCallForwardingSettingsProfileFromJson(callForwardingSettingsMap);
            // Null maps and maps missing reason or status come back null and are dropped, so the
            // result can be shorter than the input; for example, three maps where one lacks
            // "status" give two profiles.
            if (callForwardingSettingsProfileTmp != null) {
                callForwardingSettingsProfileList.add(callForwardingSettingsProfileTmp);
            }
        }
        return callForwardingSettingsProfileList;
    }

    // Call Forwarding Profile from map
    private static STWCallForwardingSettingsProfile constructCallForwardingSettingsProfileFromJson(Map<String, String> callForwardingSettingsMap) {
        STWCallForwardingSettingsProfile callForwardingSettingsProfile = null;
        if (callForwardingSettingsMap != null) {

            // containsKey only checks that the key is present, so a key mapped to a null or empty
            // value still passes and that value reaches the setter.
            if (!callForwardingSettingsMap.containsKey(REASON_KEY) || !callForwardingSettingsMap.containsKey(STATUS_KEY)) {
                STWLoggerHelper.LOGGER.d(Pair.create("", "constructCallForwardingSettingsProfileFromJson"), "CONTACT",
                        "Empty REASON_KEY or STATUS_KEY !! ");
                return null;
            }

            callForwardingSettingsProfile = new STWCallForwardingSettingsProfile();
            STWLoggerHelper.LOGGER.d(Pair.create("", "constructCallForwardingSettingsProfileFromJson"), "CONTACT",
                    "callForwardingSettingsMap : " + callForwardingSettingsMap);
            if (callForwardingSettingsMap.containsKey(REASON_KEY)) {
                callForwardingSettingsProfile.setReasonValue(callForwardingSettingsMap.get(REASON_KEY));
            }
            if (callForwardingSettingsMap.containsKey(STATUS_KEY)) {
                callForwardingSettingsProfile.setStatusValue(callForwardingSettingsMap.get(STATUS_KEY));
            }
            // When number or type is absent, its setter is not called.
            if (callForwardingSettingsMap.containsKey(NUMBER_KEY)) {
                callForwardingSettingsProfile.setNumber(callForwardingSettingsMap.get(NUMBER_KEY));
            }
            if (callForwardingSettingsMap.containsKey(TYPE_KEY)) {
                callForwardingSettingsProfile.setTypeValue(callForwardingSettingsMap.get(TYPE_KEY));
            }
        } else {
            // A null map is logged here and then falls through to return the still-null profile.
            STWLoggerHelper.LOGGER.d(Pair.create("", "constructCallForwardingSettingsProfileFromJson"), "CONTACT",
                    "Empty callForwardingSettingsMap !! ");
        }

        return callForwardingSettingsProfile;
    }
}
