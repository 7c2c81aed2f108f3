/*
 * Builds escalation routing data from JSON: a timer and a list of recipients. Recipient ids come
 * from the `recipients` array inside `escalationRecipients`, and each id is turned into a
 * `RecipientModel` by `RecipientModel.parse` together with the subscriber and group name objects.
 * Missing parts leave the list empty.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class EscalationRoutingModel(json: JSONObject) {

    val recipients: ArrayList<RecipientModel> = arrayListOf()
    /**
     * `optLong` gives 0 when the key is missing or not numeric.
     */
    val timer = json.optLong(TIMER, 0L)


    init {
        val escalationRecipients = json.optJSONObject(ESCALATION_RECIPIENTS)
        escalationRecipients?.also {

            val array: JSONArray? = it.optJSONArray(RECIPIENTS)
            // Either name object may be null; it is passed to `parse` as null.
            val groupNames: JSONObject? = it.optJSONObject(GROUP_NAMES)
            val subscriberNames: JSONObject? = it.optJSONObject(SUBSCRIBER_NAMES)


            // Recipients are appended in array order, one per element.
            array?.let {
                (0 until it.length()).forEach { i ->
                    recipients += RecipientModel.parse(
                        it.getString(i),
                        subscriberNames,
                        groupNames
                    )
                }
            }


        }
    }

    companion object {
        private const val ESCALATION_RECIPIENTS = "escalationRecipients"
        private const val RECIPIENTS = "recipients"
        private const val GROUP_NAMES = "groupNames"
        private const val SUBSCRIBER_NAMES = "subscriberNames"

        private const val TIMER = "timer"
    }
}
