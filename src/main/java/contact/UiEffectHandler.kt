/*
 * Dispatches one-shot UI effects from the contact view model to the matching fragment action, such
 * as a toast, a list or options dialog, a detail screen, a cellular call or a contact picker. Most
 * branches log first and then act. ContactSelectionResult and OpenFavoritesSelectionScreen are
 * accepted and ignored. Because effect is typed Any and the when has no else, any other effect
 * does nothing. The options dialogs are stored on the fragment so that later effects can check
 * whether one is already showing.
 */
package contact

import app.contact.ui2.PhoneListAdapter
import android.content.Intent
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.voip.util.IntentUtil
import app.contacts5.ContactInsertionError
import app.contacts5.ContactSelectionError
import app.contacts5.ContactSelectionResult
import app.contacts5.ContactUiStateIdle
import app.contacts5.OpenContactDetailActivity
import app.contacts5.OpenFavoritesSelectionScreen
import app.contacts5.OpenProcessListActivity
import app.contacts5.PrepareCallOptions
import app.contacts5.PrepareContactOptions
import app.contacts5.PrepareVideoStreamingCallOptions
import app.contacts5.SelectContactToInitiateTheCallWith
import app.contacts5.ShowObjectListDialog2
import app.contacts5.StartCellularCall
import dialogs.DialogHelper

class UiEffectHandler(private val fragment: ContactFragment) {

    suspend fun handle(effect: Any) {
        when (effect) {
            is ContactSelectionResult -> Unit

            is ContactSelectionError -> {
                STWLoggerHelper.LOGGER.e(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "contactSelectionError: Error = ${effect.message}"
                )
                Toast.makeText(fragment.context, effect.message, Toast.LENGTH_SHORT).show()
            }

            is ContactInsertionError -> {
                STWLoggerHelper.LOGGER.e(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "addOrRemoveContact: Error = ${effect.message}"
                )
                // Here message is a string resource id, which getString resolves before it is
                // shown in a long toast.
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(effect.message),
                    Toast.LENGTH_LONG
                ).show()
            }

            // ContactUiStateIdle is matched by equality with its singleton instance, not by type,
            // and marks a successful add or remove that is only logged.
            ContactUiStateIdle.INSTANCE -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "addOrRemoveContact: SUCCESS"
                )
            }

            is OpenContactDetailActivity -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "OpenContactDetailActivity: "
                )
                // Opening the detail screen is left to the view model, which receives the
                // fragment's context and the effect's contact.
                fragment.viewModel.openContactDetails(
                    fragment.requireContext(),
                    effect.contact,
                )
            }

            is ShowObjectListDialog2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "ShowObjectListDialog: "
                )
                // Each phone of the effect becomes one list row. The selected position goes back
                // to onObjectListItemSelected together with the whole effect.
                val adapter = PhoneListAdapter(fragment.requireContext(), effect.phones)
                DialogHelper.showListDialog(
                    fragment.requireContext(),
                    effect.displayName,
                    adapter,
                    0,
                ) { _, position -> fragment.onObjectListItemSelected(effect, position) }
            }

            is PrepareContactOptions -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "ShowContactOptionsDialog"
                )
                // The first element of the pair goes to the dialog as is, and only the labels of
                // the second are shown. The chosen position indexes that same option list, so
                // labels and options must keep the same order.
                val contactOptions = effect.contactOptionsList
                val context = fragment.requireContext()
                val labels = contactOptions.second.map { it.label }
                fragment.contactOptionsDialog = DialogHelper.showOptionsDialog(
                    context,
                    contactOptions.first,
                    labels,
                    { _, position -> fragment.onContactOptionSelected(contactOptions, effect.contact, position) },
                    null,
                )
            }

            is PrepareCallOptions -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "ShowCallOptionsDialog: "
                )
                val callOptions = effect.callOptionsList
                val dialog = fragment.callOptionsDialog
                // && binds tighter than ||, so the test reads as (no stored dialog, or the stored
                // one is no longer showing) and the fragment is attached. Repeated effects
                // therefore do not stack dialogs, and requireContext is not reached while the
                // fragment is detached.
                if ((dialog != null && !dialog.isShowing || fragment.callOptionsDialog == null) &&
                    fragment.isAdded && fragment.context != null
                ) {
                    // For call options the labels come from third, not second, of the triple.
                    // The triple is untyped: (intro text, ContextAction list, their labels).
                    fragment.callOptionsDialog = DialogHelper.showOptionsDialog(
                        fragment.requireContext(),
                        callOptions.first as CharSequence?,
                        (callOptions.third as List<*>).map { it as CharSequence },
                        { _, position -> fragment.onCallOptionSelected(callOptions, position) },
                        null,
                    )
                }
            }

            is PrepareVideoStreamingCallOptions -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "PrepareVideoStreamingCallOptions"
                )
                val callOptions = effect.callOptionsList
                val dialog = fragment.videoStreamingCallOptionsDialog
                if ((dialog != null && !dialog.isShowing || fragment.videoStreamingCallOptionsDialog == null) &&
                    fragment.isAdded && fragment.context != null
                ) {
                    // Uses the same guard as the call options. This pair is already typed, so
                    // second is passed straight through as the label list and the chosen position
                    // indexes it.
                    fragment.videoStreamingCallOptionsDialog = DialogHelper.showOptionsDialog(
                        fragment.requireContext(),
                        callOptions.first,
                        callOptions.second,
                        { _, position -> fragment.onVideoStreamingCallOptionSelected(callOptions, position) },
                        null,
                    )
                }
            }

            is StartCellularCall -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "StartCellularCall"
                )
                // The call uses requireContext, so it throws if the effect arrives after the
                // fragment has detached.
                IntentUtil.startCellularCall(fragment.requireContext(), effect.phoneNumber)
                Unit
            }

            is OpenProcessListActivity -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "OpenProcessListActivity: "
                )
                // Opens ExtraMainActivity with fragment_type "my_business" and the effect's
                // display name as search_keyword. These extra keys must match the ones the
                // activity reads.
                val intent = Intent(fragment.context, ExtraMainActivity::class.java)
                intent.putExtra("fragment_type", "my_business")
                intent.putExtra("search_keyword", effect.displayName)
                fragment.context?.startActivity(intent)
            }

            is OpenFavoritesSelectionScreen -> Unit

            is SelectContactToInitiateTheCallWith -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "setUIEffect"),
                    "CONTACT",
                    "SelectContactToInitiateTheCallWith"
                )
                // For example, selectMode 3 gives showDirectoryTab true, and selectMode 2 gives
                // false.
                IntentUtil.pickContactAndStartCall(
                    fragment.requireContext(), effect.selectMode,
                    effect.phoneNumbers,
                    // Multimedia modes (1, 3, 16) offer the directory tab; ThreadFragmentKt passes
                    // false for the walkie-talkie modes.
                    showDirectoryTab = effect.selectMode in listOf(1, 3, 16)
                )
            }

        }
    }
}
