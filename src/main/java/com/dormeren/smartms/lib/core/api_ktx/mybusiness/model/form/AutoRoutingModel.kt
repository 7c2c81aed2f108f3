/*
 * Parses an auto-routing JSON object into an enabled flag, an optional list of completion
 * recipients and an editable-blocks string. Each entry of the "recipients" string array under
 * "completeRecipients" becomes a RecipientModel, resolved against the subscriber-name and
 * group-name maps found beside that array.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import org.json.JSONObject

class AutoRoutingModel {
	var enabled = true
	var completeRecipients: ArrayList<RecipientModel>? = null

	val editableBlocks: String?

	constructor(json: JSONObject) {
		// A missing key counts as enabled.
		this.enabled = json.optBoolean(ENABLED, true)

		val completeRecipients = json.optJSONObject(COMPLETE_RECIPIENTS)
		if (completeRecipients != null) {
			// The list is created whenever "completeRecipients" exists, so it is empty rather than
			// null when "recipients" is absent.
			this.completeRecipients = ArrayList()
			val recipientsArray = completeRecipients.optJSONArray(RECIPIENTS)
			val groupNames = completeRecipients.optJSONObject(GROUP_NAMES)
			val subscriberNames = completeRecipients.optJSONObject(SUBSCRIBER_NAMES)
			if (recipientsArray != null) {
				for (i in 0 until recipientsArray.length()) {
					val recipient = recipientsArray.getString(i)
					this.completeRecipients?.add(RecipientModel.parse(recipient, subscriberNames, groupNames))
				}
			}
		}

		// optString yields an empty string for a missing key.
		this.editableBlocks = json.optString(EDITABLE_BLOCKS)
	}

	companion object {
		private const val ENABLED = "enabled"
		private const val COMPLETE_RECIPIENTS = "completeRecipients"
		private const val EDITABLE_BLOCKS = "editableBlocks"
		private const val RECIPIENTS = "recipients"
		private const val GROUP_NAMES = "groupNames"

		private const val SUBSCRIBER_NAMES = "subscriberNames"
		private const val GROUP_PREFIX = "group:"
		private const val FN = "FN"
		private const val LN = "LN"
		private const val MANUAL_ROUTING = "manualRouting"
		private const val ESCALATION_ROUTING = "escalationRouting"
	}
}
