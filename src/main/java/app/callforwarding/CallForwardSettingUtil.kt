/*
 * Converts call forwarding profiles between the voip adapter type and the account settings type,
 * copying reason, type, number and status field by field. The reverse direction also fills extra
 * with a contact display name for internal and external forwarding numbers, and looks the name up
 * only when the number can be matched.
 */
package app.callforwarding

import android.content.Context
import android.util.Pair
import app.util.PhoneNumberHelper
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.voip.adapter.CallForwardingSettingProfile

object CallForwardSettingUtil {

/**
 * Converts [CallForwardingSettingProfile] items into [STWCallForwardingSettingsProfile] items.
 */
@JvmStatic
fun toStwSettingsList(list: List<CallForwardingSettingProfile>): ArrayList<STWCallForwardingSettingsProfile> {
    // Builds a new list in input order; an empty input gives an empty list, and the result is
    // logged before it is returned.
    return ArrayList<STWCallForwardingSettingsProfile>().apply {
        list.forEach { item ->
            add(STWCallForwardingSettingsProfile().apply {
                reason = item.reason
                type = item.type
                number = item.number
                status = item.status
            })
        }
    }.also {
        STWLoggerHelper.LOGGER.d(
            Pair.create("CallForwardSettingUtil", "getSTWCallForwardSettingList"),
            "VOIP", " stwCallForwardSetting = $it"
        )
    }
}

/**
 * Converts [STWCallForwardingSettingsProfile] items into [CallForwardingSettingProfile] items,
 * resolving the contact display name for internal/external forwarding numbers.
 */
@JvmStatic
fun toCallForwardingProfiles(context: Context, list: List<STWCallForwardingSettingsProfile>?): ArrayList<CallForwardingSettingProfile> {
    // A null input list gives an empty list, not null.
    return ArrayList<CallForwardingSettingProfile>().apply {
        list?.forEach { item ->
            add(CallForwardingSettingProfile().apply {
                reason = item.reason
                type = item.type
                status = item.status
                number = item.number

                // Types are compared through each TYPE's value; profiles of any other type keep
                // extra as the constructor left it.
                if (item.type == STWCallForwardingSettingsProfile.TYPE.INTERNAL.value || item.type == STWCallForwardingSettingsProfile.TYPE.EXTERNAL.value) {
                    // A null number sets extra to null.
                    extra = item.number?.let {
                        var name: String? = null
                        // The contact lookup runs when the account does not use phone numbers, or
                        // when the number is a valid international one; otherwise name stays null
                        // and only a log line is written.
                        if (!STWAccountManager.getInstance().usePhoneNumbers(context) || PhoneNumberHelper.isValidInternationalNumber(it)) {
                            name = STWContactApi.getContactByInternationalPhoneNumber(context, it)?.displayName
                        } else {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("CallForwardSettingUtil", "retrieveCallForwardExtra"),
                                "VOIP", "usePhoneNumbers is true no need to set contact Name"
                            )
                        }
                        // When no contact matches, the safe call yields null, so extra ends up
                        // null as well.
                        name
                    }
                }
            })
        }
    }
}
}
