/*
 * Starts the contact-selection activity in one of two modes, each packing its arguments into
 * intent extras. Recipient selection delivers its result to contactCallback through a launcher
 * registered under the given key. Filter selection instead returns its result to the activity's
 * onActivityResult under request code 1815.
 */
package mybusiness.navigation

import android.app.Activity
import android.content.Intent
import android.util.Pair
import app.util.IntentUtil
import androidx.fragment.app.FragmentActivity
import com.dormeren.smartms.contact.activity.MBContactSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import mybusiness.settings.ListConverter
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel

object MBNavigationManager {

    /**
     * customContacts and selectedContacts are sent as identifiers produced by
     * ListConverter.toIdentifiers. alreadySelectedRecipients is passed through unchanged.
     */
    fun openContactSelectionActivity(
        activity: Activity,
        key: String,
        uuid: String?,
        isFormIcon: Boolean,
        isSelectionRequired: Boolean,
        customContacts: List<RecipientModel?>?,
        alreadySelectedRecipients: Array<String?>?,
        selectedContacts: List<RecipientModel?>?,
        routingList: String?,
        restrictedSelection: Boolean,
        preselection: Boolean,
        contactCallback: (Any?) -> Unit
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBNavigationManager", "openContactSelectionActivity"),
            "MY_BUSINESS",
            "Start MyBusinessContactSelectionsActivity to select recipient"
        )
        val intent = Intent(activity, MBContactSelectionActivity::class.java)
        intent.apply {
            putExtra("selection_required", isSelectionRequired)
            putExtra("process_uuid", uuid)
            putExtra("custom_contacts_identifiers", ListConverter.toIdentifiers(customContacts))
            putExtra("is_preselection_enabled", preselection)
            putExtra("previous_contacts_identifiers", alreadySelectedRecipients)
            putExtra("selected_contacts_identifiers", ListConverter.toIdentifiers(selectedContacts))
            putExtra("is_complete_action", isFormIcon)
            putExtra("manual_routing_list_type", routingList)
            putExtra("manual_routing_select_recipients_from_group", restrictedSelection)
            // This path always disables automatic routing, so recipients come from manual
            // selection or the routing-list options above.
            putExtra("is_auto_routing_enabled", false)
        }

        // If no launcher is returned, the safe call skips the launch, so the activity never starts
        // and contactCallback never runs.
        IntentUtil.registerActivityResultLauncher(activity, key, contactCallback)?.launch(intent)
    }




    /**
     * Filter mode always requires a selection and enables preselection, seeded from
     * previousContacts.
     */
    fun openContactSelectionActivityForFilter(
        activity: FragmentActivity,
        previousContacts: Array<String?>,
        processFilterType: Int,
        contactFilterMode: Int
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBNavigationManager", "openContactSelectionActivityForFilter"),
            "MY_BUSINESS",
            "Start MyBusinessContactSelectionsActivity to select recipient = "
        )
        val intent = Intent(activity, MBContactSelectionActivity::class.java)
        intent.putExtra("selection_required", true)
        intent.putExtra("previous_contacts_identifiers", previousContacts)
        intent.putExtra("is_selection_for_filter", true)
        intent.putExtra("process_filter_type", processFilterType)
        intent.putExtra("contact_filter_mode", contactFilterMode)
        intent.putExtra("is_preselection_enabled", true)
        // The result arrives in the activity's onActivityResult, where it must be matched against
        // request code 1815.
        activity.startActivityForResult(intent, 1815)
    }
}
