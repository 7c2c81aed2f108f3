/*
 * Builds the display name used for a caller or PTT floor owner from name parts, the alias setting
 * and the sender number. Given both first and last names, it orders them by the reverse-display
 * setting and then applies the account's alias status. Otherwise it looks the number up in the
 * contacts and falls back to the raw number.
 */
package app.voip2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import java.util.regex.Pattern
import profile.picture.ContactNameFormat
import tf.AccountSettingsNotifier

/** Résout le nom d'affichage d'un contact. */
suspend fun retrieveContactName(context: Context, lastName: String?, firstName: String?, alias: String?, senderPhoneNumber: String): String {
    val allowAlias = AccountSettingsNotifier.isAliasAllowed(context)
    val aliasStatus = app.account.AccountManager.getAliasStatus()
    STWLoggerHelper.LOGGER.d(Pair.create("CallManagerKt", "retrieveContactName"), "VOIP", "allowAlias = $allowAlias")
    var contactName: String? = null
    val prettyLN = lastName?.trim(); val prettyFN = firstName?.trim()
    // Both parts must be non-empty before trimming; with reverse display on, "Anne" and "Martin"
    // give "Anne Martin", otherwise "Martin Anne".
    if (STWContactApi.isReverseContactNameDisplayEnabled(context) && lastName != null && lastName.isNotEmpty() && firstName != null && firstName.isNotEmpty())
        contactName = "$prettyFN $prettyLN"
    else if (lastName != null && lastName.isNotEmpty() && firstName != null && firstName.isNotEmpty())
        contactName = "$prettyLN $prettyFN"
    if (contactName != null && contactName.isNotEmpty()) {
        when (aliasStatus) {
            ContactNameFormat.ALIAS_INACTIVE -> {}
            // An alias replaces the name only when it is non-empty; NAME_AND_ALIAS turns "Martin
            // Anne" with alias "am" into "Martin Anne (am)".
            ContactNameFormat.ALIAS_ONLY -> { if (alias != null && alias.isNotEmpty()) contactName = alias }
            ContactNameFormat.NAME_AND_ALIAS -> { if (alias != null && alias.isNotEmpty()) contactName += " ($alias)" }
        }
    } else {
        // Only the part before the first "@" is used, so "33612345678@host" is looked up as
        // "33612345678", and a number without "@" is used whole.
        val phoneNumbers = senderPhoneNumber.split(Pattern.compile("@")).toTypedArray()
        contactName = STWContactApi.getContactByInternationalPhoneNumber(context, phoneNumbers[0])?.displayName
        if (contactName == null) contactName = phoneNumbers[0]
    }
    return contactName ?: ""
}
