/*
 * Holds one form block: its uuid and label, the routing settings read from an optional
 * "autoRouting" object, and the widgets built from a "fields" array. The constructor parses only
 * identity and routing. createFields must run afterwards to fill the widget list. fillData,
 * haveChanges, resetData, changeDisplayMode and destroy all loop over that widget list.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import org.json.JSONObject

/*
* This class is used for handling inner blocks of the form
*/
class BlockModel {
	val uuid: String
	val label: String

	val fields: ArrayList<WidgetItem>

	var displayMode: Int = 1
		private set

	var submitRecipients: ArrayList<RecipientModel>? = null
		private set

	var manualRouting: ManualRoutingModel? = null
		private set

	var escalationRouting: ArrayList<EscalationRoutingModel>? = null
		private set

	var isEditionRestricted : Boolean = false

	constructor(json: JSONObject) {
		this.fields = ArrayList()
		// getString throws JSONException when "uuid" or "label" is missing, so such a block cannot
		// be constructed.
		this.uuid = json.getString(UUID)
		this.label = json.getString(LABEL)

		val autoRouting = json.optJSONObject(AUTO_ROUTING)
		if (autoRouting != null) {
			val submitRecipients = autoRouting.optJSONObject(SUBMIT_RECIPIENTS)
			if (submitRecipients != null) {
				// submitRecipients stays null when "autoRouting" or "submitRecipients" is absent,
				// and is an empty list when "recipients" is missing.
				this.submitRecipients = ArrayList()
				val recipientsArray = submitRecipients.optJSONArray(RECIPIENTS)
				val groupNames = submitRecipients.optJSONObject(GROUP_NAMES)
				val subscriberNames = submitRecipients.optJSONObject(SUBSCRIBER_NAMES)
				if (recipientsArray != null) {
					for (i in 0 until recipientsArray.length()) {
						val recipient = recipientsArray.getString(i)
						this.submitRecipients?.add(RecipientModel.parse(recipient, subscriberNames, groupNames))
					}
				}
			}

			val manualRouting = autoRouting.optJSONObject(MANUAL_ROUTING)
			if (manualRouting != null) {
				this.manualRouting = ManualRoutingModel(manualRouting)
			}

			val escalationRoutingArray = autoRouting.optJSONArray(ESCALATION_ROUTING)
			if (escalationRoutingArray != null) {
				// getJSONObject throws if any array element is not a JSON object.
				this.escalationRouting = ArrayList()
				for (i in 0 until escalationRoutingArray.length()) {
					val o = escalationRoutingArray.getJSONObject(i)
					this.escalationRouting?.add(EscalationRoutingModel(o))
				}
			}
		}
	}

	internal fun changeDisplayMode(displayMode: Int) {
		this.displayMode = displayMode
		for (widget in fields) {
			widget.changeDisplayMode(displayMode)
		}
	}

	/**
	 * Stores the display mode and restriction flag, then appends one widget per "fields" entry to
	 * the existing list, in array order.
	 */
	internal fun createFields(json: JSONObject, externalDb: ExternalItem.IExternalDb? = null,
		displayMode: Int, processUUID: String?, workflowId: Int, isEditionRestricted : Boolean, templateUUID: String?) {
		this.displayMode = displayMode
		this.isEditionRestricted = isEditionRestricted
		val jsonArray = json.getJSONArray(FIELDS)
		for (i in 0 until jsonArray.length()) {
			val child = jsonArray.getJSONObject(i)
			val widget = WidgetModelFactory.createWidgetModel(child, displayMode,
				processUUID, workflowId, templateUUID)
			// Only widgets whose type is "externaldb" receive the interface, which is why the cast
			// to ExternalItem is done inside this check.
			if (externalDb != null && "externaldb" == widget.type) {
				(widget as ExternalItem).setExternalDBInterface(externalDb)
			}
			fields.add(widget)
		}
	}

	internal fun destroy() {
		for (widget in fields) {
			widget.destroy()
		}
	}

	fun fillData(data: JSONObject) {
		for (widget in fields) {
			// A widget with no entry in data gets an empty string. Passing true stores it as the
			// saved value too, as BarcodeItem does by setting both value and current value.
			val value = data.optString(widget.uuid, "")
			widget.parseData(value, true)
		}
	}

	/**
	 * Stops at the first widget reporting changes and returns false for a block with no widgets.
	 */
	fun haveChanges(): Boolean {
		fields.forEach {
			if (it.haveChanges()) return true
		}

		return false
	}

	/**
	 * exceptions holds the uuids of widgets to leave untouched. For example, with widgets "a" and
	 * "b" and exceptions ["a"], only "b" is reset.
	 */
	fun resetData(exceptions: List<String> = listOf()) {
		fields.forEach {
			var shouldReset = true
			if (exceptions.isNotEmpty()) {
				exceptions.forEach { excludedUUID ->
					if (excludedUUID == it.uuid) {
						shouldReset = false
						// This only ends the current lambda call, so the remaining uuids are still
						// compared, but shouldReset cannot turn true again.
						return@forEach
					}
				}
			}
			if (shouldReset) {
				it.resetValues()
			}
		}
	}

	companion object {
		private const val UUID = "uuid"
		private const val LABEL = "label"
		private const val AUTO_ROUTING = "autoRouting"
		private const val SUBMIT_RECIPIENTS = "submitRecipients"
		private const val RECIPIENTS = "recipients"
		private const val GROUP_NAMES = "groupNames"
		private const val SUBSCRIBER_NAMES = "subscriberNames"
		private const val MANUAL_ROUTING = "manualRouting"
		private const val ESCALATION_ROUTING = "escalationRouting"
		private const val FIELDS = "fields"
	}
}
