/*
 * Turns a raw recipient string into a group or single recipient, taking display names from
 * optional JSON lookups.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import org.json.JSONObject

sealed class RecipientModel() {
    companion object {
        private const val GROUP_PREFIX = "group:"
        private const val FN = "FN"
        private const val LN = "LN"
        internal fun parse(
            recipient: String,
            subscribersNamesJson: JSONObject?,
            groupNamesJson: JSONObject?
        ): RecipientModel {
            // Example: "group:42" gives group id 42; a non-numeric id makes toLong throw
            // NumberFormatException.
            return if (recipient.startsWith(GROUP_PREFIX)) {
                val groupId = recipient.removePrefix(GROUP_PREFIX)
                val groupName = groupNamesJson?.optString(groupId)
                MyBusinessGroupRecipient(groupId.toLong(), groupName)
            } else {
                // the part after "@" is optional
                val (addr, agency) = recipient.split("@")
                    .run { this[0] to if (size > 1) this[1] else "" }
                // Names are keyed by the whole string, such as "1234@abc", and missing names
                // become empty strings.
                val jsonObject = subscribersNamesJson?.optJSONObject(recipient)
                val (fn, ln) = if (jsonObject != null) {
                    jsonObject.optString(FN) to jsonObject.optString(LN)
                } else {
                    "" to ""
                }
                MyBusinessSingleRecipient(
                    addr,
                    agency,
                    fn,
                    ln,
                )
            }
        }
    }
}
