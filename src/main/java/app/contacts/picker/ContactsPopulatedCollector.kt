package app.contacts.picker

import android.content.Intent
import com.dormeren.smartms.contact.activity.ContactSelectedActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Opens the contact picker the page asked for: 0 the destination's (its result goes to ProbeResultCallback kind 0),
 * any other value the observers' (ProbeResultCallback kind 1).
 */
class ContactsPopulatedCollector(
    val fragment: ContactPickerFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val intent = Intent(fragment.requireContext(), ContactSelectedActivity::class.java)
        if (value == 0) {
            fragment.takeFloorLauncher.launch(intent)
        } else {
            fragment.waitCallLauncher.launch(intent)
        }
    }
}
