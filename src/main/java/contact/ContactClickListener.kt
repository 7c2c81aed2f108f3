/*
 * Reacts to taps on a contact row. With kind 0 it logs the tap and opens the contact's details
 * through the view model. Any other kind treats the tap as a long press and offers an options
 * dialog built by getContactOptions. Both paths stop silently when the fragment has no context.
 */
package contact

import android.util.Pair
import android.view.View
import contactutils.getContactOptions
import app.galnelia.DialogOptionClickListener
import dialogs.DialogHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ContactClickListener(private val fragment: ContactGroupDetailsFragment, private val kind: Int) : Function2<STWContact, View, Unit> {
    override fun invoke(p1: STWContact, p2: View) {
        when (kind) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactGroupDetailsFragmentKt", "onContactClick"),
                    "CONTACT", "contact item is clicked ${p1.displayName} "
                )
                val context = fragment.context ?: return
                fragment.viewModel.openContactDetails(context, p1)
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactGroupDetailsFragmentKt", "onContactLongClick"),
                    "CONTACT", "contact item is clicked"
                )
                val context = fragment.context ?: return
                val options = getContactOptions(context, p1)
                // The dialog appears only when at least one option exists. The first element of
                // the pair is passed to showOptionsDialog together with the labels, which keep the
                // order of options.second.
                if (options.second.isNotEmpty()) {
                    val contact = options.first
                    val labels = options.second.map { it.getLabel() }
                    DialogHelper.showOptionsDialog(context, contact, labels, DialogOptionClickListener(options, fragment, context, p1, 7), null)
                }
                return
            }
        }
    }
}
