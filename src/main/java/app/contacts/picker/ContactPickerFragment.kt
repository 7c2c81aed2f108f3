/*
 * Hosts a screen with a contact field, populate, save and stop buttons, and three seek bars with
 * labels. onCreateView inflates the layout and builds the binding, which every later step reads.
 * onViewCreated then sets up the seek bars, attaches click listeners and starts coroutines that
 * feed view model flows back into the screen. Two activity result launchers share one callback
 * class, told apart by an index. getSelectedContacts reads a saved contact list back from a
 * bundle.
 */
package app.contacts.picker

import com.dormeren.smartms.R

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.messaging2.ActivityWizardBinding
import app.voip.click.ProbeSettingsSaveClickListener
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import compat.SeekBarSetup
import kotlinx.coroutines.launch
import ui.seekbar.SeekBarBinder

class ContactPickerFragment : Fragment() {

    /**
     * Assigned in onCreateView, so calling setInputsEnabled or onViewCreated before it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ActivityWizardBinding

    /**
     * viewModels() scopes the model to this fragment, so it outlives configuration changes while
     * the binding is rebuilt.
     */
    internal val viewModel: PickerViewModel by viewModels()

    /**
     * Registered as field initializers, so registration happens before the fragment is created, as
     * the Activity Result API requires; index 0 and 1 tell the two launchers apart within
     * ProbeResultCallback.
     */
    val takeFloorLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ProbeResultCallback(this, 0))
    val waitCallLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ProbeResultCallback(this, 1))

    /**
     * Toggles all seven input controls together, so the screen cannot end up with only some inputs
     * disabled.
     */
    internal fun setInputsEnabled(enabled: Boolean) {
        binding.cpContactsIdTxt.isEnabled = enabled
        binding.takeFloorSeekBar.isEnabled = enabled
        binding.waitCallSeekBar.isEnabled = enabled
        binding.waitFloorSeekBar.isEnabled = enabled
        binding.cpContactsIdPopulateTxt.isEnabled = enabled
        binding.cpContactsIdSaveBtn.isEnabled = enabled
        binding.cpContactsIdStopBtn.isEnabled = enabled
    }

    // Reads the selected contacts from a bundle, keeping only STWContact entries
    internal fun getSelectedContacts(savedInstanceState: Bundle?): List<Any?> {
        // From API 33 the typed overload filters by class; older releases use the untyped getter
        // and keep only items for which isInstance is true, so [STWContact, other Parcelable]
        // yields one element.
        val list: List<Any?>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState?.getParcelableArrayList(SELECTED_CONTACTS, STWContact::class.java)
        } else {
            savedInstanceState?.let {
                it.getParcelableArrayList<Parcelable>(SELECTED_CONTACTS)?.let {
                    ArrayList<Any?>().apply {
                        for (helper in it) {
                            if (STWContact::class.java.isInstance(helper)) {
                                add(helper)
                            }
                        }
                    }
                }
            }
        }
        // Null covers both a null bundle and a missing SELECTED_CONTACTS key; either way callers
        // get an empty list.
        if (list == null) {
            return emptyList<Any>()
        }
        return list
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cp_activity_base, viewGroup, false).let { inflateView ->
            // Looks up a view of the layout and fails when it is absent
            fun <T : View> requiredView(id: Int): T =
                inflateView.findViewById<T>(id)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + inflateView.resources.getResourceName(id)
                    )
            // Arguments are positional and must follow the binding's parameter order. A root that
            // is not a ScrollView throws ClassCastException, and an absent id throws
            // NullPointerException naming the resource.
            this.binding = ActivityWizardBinding(
                inflateView as ScrollView,
                requiredView<Button>(R.id.cp_contacts_id_save_btn),
                requiredView<AppCompatEditText>(R.id.cp_contacts_id_ip_txt),
                requiredView<AppCompatEditText>(R.id.cp_contacts_id_cooldown_txt),
                requiredView<Button>(R.id.cp_contacts_id_populate_txt),
                requiredView<SeekBar>(R.id.cp_contacts_id_take_floor_seek_bar),
                requiredView<CustomFontTextView>(R.id.cp_contacts_id_take_floor_txt),
                requiredView<SeekBar>(R.id.cp_contacts_id_wait_for_call_seek_bar),
                requiredView<CustomFontTextView>(R.id.cp_contacts_id_wait_for_call_txt),
                requiredView<SeekBar>(R.id.cp_contacts_id_wait_for_floor_seek_bar),
                requiredView<CustomFontTextView>(R.id.cp_contacts_id_wait_for_floor_txt)
            )
            inflateView
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The SeekBarSetup calls run only on API 26 and above; older devices keep the layout's
        // seek bar settings.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            SeekBarSetup.configureFloorSeekBar(binding.takeFloorSeekBar)
            SeekBarSetup.configureFloorSeekBar(binding.waitFloorSeekBar)
            SeekBarSetup.configureCallSeekBar(binding.waitCallSeekBar)
        }
        // Set on every API level and after the setup calls, so the wait-for-call bar always ends
        // with max 60.
        binding.waitCallSeekBar.max = 60

        binding.run {
            // Both floor bars use the seconds unit and the final argument 2; the call bar uses its
            // own unit string and 1.
            SeekBarBinder.bindSeekBar(
                takeFloorSeekBar,
                takeFloorTxt,
                getString(R.string.seek_bar_take_floor_txt),
                getString(R.string.seek_bar_seconds_txt),
                2
            )
            SeekBarBinder.bindSeekBar(
                waitCallSeekBar,
                waitCallTxt,
                getString(R.string.seek_bar_wait_for_call_txt),
                getString(R.string.seek_bar_call_txt),
                1
            )
            SeekBarBinder.bindSeekBar(
                waitFloorSeekBar,
                waitFloorTxt,
                getString(R.string.seek_bar_wait_for_floor_txt),
                getString(R.string.seek_bar_seconds_txt),
                2
            )
        }

        // One listener class serves three controls, told apart by the codes 0, 1 and 2.
        binding.cpContactsIdTxt.setOnClickListener(ContactPickerClickListener(this, 0))

        binding.cpContactsIdPopulateTxt.setOnClickListener(ContactPickerClickListener(this, 1))

        binding.cpContactsIdStopBtn.setOnClickListener(ContactPickerClickListener(this, 2))

        // The save listener gets the binding itself as well as the fragment.
        binding.cpContactsIdSaveBtn.setOnClickListener(ProbeSettingsSaveClickListener(binding, this))

        // The view lifecycle scope cancels the collectors when the view is destroyed.
        // repeatOnLifecycle restarts them whenever the view reaches CREATED again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Collects the view model's flows while the view is at least created
                launch { collectFirstFlow(this@ContactPickerFragment) }
                // collect suspends until its flow ends, so each collector runs in its own child
                // coroutine; sequential calls would stall at the first.
                launch { collectSecondFlow(this@ContactPickerFragment) }
                launch { collectThirdFlow(this@ContactPickerFragment) }
                launch { collectFourthFlow(this@ContactPickerFragment) }
                // The call parameters shown on the screen follow the view model.
                launch { CollectDestinationAliasJob(this@ContactPickerFragment).invokeSuspend() }
                launch { CollectObserverAliasJob(this@ContactPickerFragment).invokeSuspend() }
                launch { CollectTakeFloorDurationJob(this@ContactPickerFragment).invokeSuspend() }
                launch { CollectWaitCallDurationJob(this@ContactPickerFragment).invokeSuspend() }
                launch { CollectWaitFloorDurationJob(this@ContactPickerFragment).invokeSuspend() }
            }
        }
    }

    companion object {
        /**
         * Bundle key that getSelectedContacts reads the contact list under.
         */
        const val SELECTED_CONTACTS = "selected_contacts"
    }

}
