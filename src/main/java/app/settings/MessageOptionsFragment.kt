/*
 * Shows the message options settings screen: a read confirmation switch and a button that opens a
 * single-choice dialog of send options. onCreateView inflates the layout and collects three
 * required views into a MessageOptionsBinding, throwing if any is missing. onViewCreated then
 * observes the ViewModel state, reads the saved send option index and fills in the button label.
 * Clicks, dialog choices and switch changes are handled by separate listener classes that receive
 * this fragment and work through its public fields. binding is valid only between onCreateView and
 * onDestroy, and any code that uses it with !! must run within that window.
 */
package app.settings

import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.asLiveData
import app.ixnotro.SettingMessageOptionsUIState
import kotlinx.coroutines.flow.StateFlow
import app.config7.AppConfig
import android.app.AlertDialog
import app.ixnotro.SettingMessageOptionsViewModel
import preferences.PreferenceHelper
import dialogs.DialogHelper
import app.util.UiHelpers
import androidx.viewbinding.ViewBindings
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.customfont.CustomFontButton

class MessageOptionsFragment : BaseSettingsFragment(), View.OnClickListener {
    @JvmField
    var binding: MessageOptionsBinding? = null
    /**
     * sendOption is an index into sendOptions, read from preferences, and is also the preselected
     * item of the dialog.
     */
    @JvmField var sendOption = 0
    @JvmField var sendOptions: ArrayList<String>? = null
    /**
     * The dialog is kept so that a repeated tap does not open a second one, and so onDestroy can
     * dismiss it.
     */
    @JvmField var dialog: AlertDialog? = null
    override fun getFragmentId(): Int {
        return 7
    }

    override fun getTitleResId(): Int {
        return R.string.settings_option_additional_message_options
    }

    override fun onClick(view: View) {
        if (view === binding!!.sendOptionsButton) {
            // A new dialog is shown only when none exists or the previous one is no longer
            // showing.
            if (dialog == null || dialog!!.isShowing == false) {
                dialog = DialogHelper.showSingleChoiceDialog(requireActivity(), getString(R.string.settings_option_message_options_send_options_dialog_title), null, sendOptions!!, sendOption,
                    R.string.dataset_save, R.string.general_button_label_cancel, true, SettingMessageOptionsClickListener(this), MessageOptionsPositiveClickListener(this), MessageOptionsNegativeClickListener(this))
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The insets are read again so the left, right and bottom padding follow the new
        // configuration; the top padding stays 0.
        val insets = UiHelpers.getSystemInsets(requireContext())
        (binding!!.root as ScrollView).setPadding(insets.left, 0, insets.right, insets.bottom)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingMessageOptionsFragment", "onCreateView"), "SETTINGS|SETTINGS_USER", " Settings message Options Screen is displayed ")
        val view = inflater.inflate(R.layout.fragment_settings_message_options, container, false)
        // missingId tracks the id currently being looked up, so if a lookup fails the exception
        // names the first missing view; later lookups are skipped.
        var missingId = 2131364296
        val readSwitch = ViewBindings.findChildViewById(view, 2131364296) as SwSwitch?
        if (readSwitch != null) {
            missingId = 2131364297
            val layout = ViewBindings.findChildViewById(view, 2131364297) as LinearLayout?
            if (layout != null) {
                missingId = 2131364298
                val button = ViewBindings.findChildViewById(view, 2131364298) as CustomFontButton?
                if (button != null) {
                    // The inflated root is cast to ScrollView, so a layout whose root is any other
                    // type throws here.
                    val root = view as ScrollView
                    binding = MessageOptionsBinding(root, readSwitch, layout, button)
                    return root
                }
            }
        }
        // This point is reached only when one of the three lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingMessageOptionsFragment", "onDestroy"), "SETTINGS|SETTINGS_USER", "onDestroy")
        // The dialog is dismissed before super.onDestroy so it does not outlive the fragment, and
        // binding is cleared after the super call.
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel comes from this fragment's own store. distinctUntilChanged drops a state
        // equal to the previous one, and observing with viewLifecycleOwner stops delivery once the
        // view is destroyed.
        val viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)[SettingMessageOptionsViewModel::class.java]
        (viewModel.state as StateFlow<SettingMessageOptionsUIState>).asLiveData().distinctUntilChanged().observe(viewLifecycleOwner, MessageOptionsObserver(this))
        // AppConfig.batchSize is the fallback when the key is absent. Only 0 and 1 index the
        // two-entry list below; any other value makes the label lookup throw
        // IndexOutOfBoundsException.
        sendOption = PreferenceHelper.getPreferences(requireContext()).getInt("setting_message_send_options", AppConfig.batchSize)
        // The list order defines what the stored index means: 0 is the enter-as-new-line label and
        // 1 is the send label.
        sendOptions = ArrayList<String>()
        sendOptions!!.add(getString(R.string.settings_option_message_options_send_options_enter_as_new_line))
        sendOptions!!.add(getString(R.string.dialog_send))
        binding!!.sendOptionsButton.text = sendOptions!![sendOption]
        binding!!.sendOptionsButton.setOnClickListener(this)
        binding!!.readConfirmationSwitch.setOnCheckedChangeListener(ReadConfirmationSwitchListener(this))
        val insets = UiHelpers.getSystemInsets(requireContext())
        (binding!!.root as ScrollView).setPadding(insets.left, 0, insets.right, insets.bottom)
    }
}

/** The views of fragment_settings_message_options that onCreateView finds by id (Java listeners read the fields). */
class MessageOptionsBinding(
    @JvmField val root: ScrollView,
    @JvmField val readConfirmationSwitch: SwSwitch,
    @JvmField val messageAckContainer: LinearLayout,
    @JvmField val sendOptionsButton: CustomFontButton
)
