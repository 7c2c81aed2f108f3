/*
 * Holds a form's manual routing settings: the list type, the submitted recipients, whether
 * recipients are picked from a group, and the recipients that were picked. It is built either from
 * explicit values or from a JSON object. In the JSON path, each recipient string goes through
 * RecipientModel.parse along with optional subscriber and group name lookups.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import org.json.JSONObject

// Model class to represent manual routing
class ManualRoutingModel {

    companion object {
        private const val LIST_TYPE = "listType"
        private const val SUBMIT_RECIPIENTS = "submitRecipients"
        private const val SUBSCRIBER_NAMES = "subscriberNames"
        private const val GROUP_NAMES = "groupNames"
        private const val SELECT_RECIPIENTS_FROM_GROUP = "selectRecipientsFromGroup"
        private const val RECIPIENTS = "recipients"
        private const val SELECTED_RECIPIENTS = "selectedRecipients"

        const val LIST_TYPE_ALL = "all"
        const val LIST_TYPE_CUSTOM = "custom"
    }

    /**
     * Only the constructors set this; the JSON constructor stores whatever string it finds, not
     * just the two constants.
     */
    var listType: String = LIST_TYPE_ALL
        private set
    /**
     * The list instance never changes; constructors add elements to it, so a list passed in is
     * copied rather than shared.
     */
    val recipients: ArrayList<RecipientModel> = ArrayList()
    var selectRecipientsFromGroup: Boolean = false
        private set
    val selectedRecipients: ArrayList<RecipientModel> = ArrayList()

    constructor(listType: String = LIST_TYPE_ALL,
                recipients: ArrayList<RecipientModel> = ArrayList(),
                selectRecipientsFromGroup: Boolean = false,
                selectedRecipients: ArrayList<RecipientModel> = ArrayList()) {
        this.listType = listType
        this.recipients.addAll(recipients)
        this.selectRecipientsFromGroup = selectRecipientsFromGroup
        this.selectedRecipients.addAll(selectedRecipients)
    }

    constructor(json: JSONObject) {
        // A missing listType key falls back to LIST_TYPE_ALL.
        listType = json.optString(LIST_TYPE, LIST_TYPE_ALL)
        // Name lookups from the submitted recipients also apply to the selected recipients
        var subscriberNames: JSONObject? = null
        var groupNames: JSONObject? = null
        // If submitRecipients is absent, both name lookups stay null and no submitted recipients
        // are added.
        json.optJSONObject(SUBMIT_RECIPIENTS)?.let {
            val recipientsArr = it.optJSONArray(RECIPIENTS)
            subscriberNames = it.optJSONObject(SUBSCRIBER_NAMES)
            groupNames = it.optJSONObject(GROUP_NAMES)
            recipientsArr?.apply {
                (0 until length()).forEach { index ->
                    val tmp = getString(index)
                    recipients.add(RecipientModel.parse(tmp, subscriberNames, groupNames))
                }
            }
        }

        selectRecipientsFromGroup = json.optBoolean(SELECT_RECIPIENTS_FROM_GROUP, false)
        // Selected recipients reuse the lookups captured above, so this must run after the
        // submitRecipients block; a missing array leaves the list empty.
        json.optJSONArray(SELECTED_RECIPIENTS)?.apply {
            (0 until length()).forEach { index ->
                val tmp = getString(index)
                selectedRecipients.add(RecipientModel.parse(tmp, subscriberNames, groupNames))
            }
        }
    }
}
