/*
 * Shows and edits the call forwarding profiles for four reasons (busy, unanswered, unreachable,
 * always), each as a toggle plus a button that shows the forwarding target. Profiles arrive from
 * FeatureViewModel flows into callForwardSettingList, a working list that toggles, the option
 * dialog and activity results edit in place by replacing entries at the index getProfileByReason
 * reports. After each change, initView renders every row from that list and recomputes which
 * controls are enabled and whether Save is allowed. Save sends the working list to the view model,
 * and Clear asks the view model to clear the settings.
 */
package app.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.dormeren.smartms.R
import app.databinding.FragmentSettingsCallForwardBinding
import app.ixnotro.FeatureViewModel
import preferences.PreferenceHelper
import dialogs.DialogHelper
import app.util.StringUtils
import app.util.UiHelpers
import lifecycle.collectLifecycleFlow as collectOnLifecycle
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.ToggleStateListener
import com.dormeren.smartms.voip.adapter.CallForwardingSettingProfile
import androidx.activity.result.contract.ActivityResultContracts

private const val TAG = "SettingCallForwardFragmentKt"

/**
 * Returns the profile with the given reason together with its index, or (null, -1) when there is none.
 */
fun getProfileByReason(
    callForwardSettingList: List<CallForwardingSettingProfile>,
    reason: Int
): Pair<CallForwardingSettingProfile?, Int> {
    // Linear scan that returns at the first match, so when two profiles share a reason only the
    // earlier one and its index are seen; callers use the index to overwrite that entry in place.
    callForwardSettingList.forEachIndexed { index, profile ->
        if (profile.reason == reason) {
            return Pair(profile, index)
        }
    }
    // The -1 index is never a valid list position, so callers must check first for null before
    // using second.
    return Pair(null, -1)
}

class CallForwardFragment : BaseSettingsFragment() {
    val viewModel: FeatureViewModel by viewModels()
    lateinit var binding: FragmentSettingsCallForwardBinding
    private var selectOptionDialog: Dialog? = null
    /**
     * Written by the spinner click handlers just before the option dialog opens, and read when an
     * activity result comes back, so the result is applied to the row last clicked.
     */
    var pendingReason: Int? = null
    /**
     * Replaced wholesale on each profilesFlow emission; between emissions it is edited only by
     * swapping in new CallForwardingSettingProfile objects, never by changing a profile's fields.
     */
    var callForwardSettingList = arrayListOf<CallForwardingSettingProfile>()
    var selectedProfile: Pair<CallForwardingSettingProfile?, Int>? = null
    /**
     * The result code and intent are ignored: any return rebuilds the pending reason's profile and
     * redraws, and nothing happens if no spinner was clicked yet.
     */
    val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            val reason = pendingReason ?: return@registerForActivityResult
            refreshProfileFromSelection(reason)
            initView()
        }
    /**
     * Its enabled state is driven by bindOption through updateOnBackPressCallbackEnable; it is
     * registered in initHandler against the view lifecycle.
     */
    private val onBackPressedCallback = CallForwardBackCallback(this)

    override fun getFragmentId() = 19

    override fun getTitleResId() = R.string.voip_settings_call_forward

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentSettingsCallForwardBinding.inflate(inflater, container, false).also {
            // binding is lateinit, so every method that touches views relies on onCreateView
            // having run first.
            binding = it
        }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onViewCreated"), "VOIP", " Call forward settings fragment created")
        // Collectors are set up before listeners are attached; both must run after binding exists,
        // which onCreateView guarantees.
        initData()
        initHandler()
        UiHelpers.applySystemBarPadding(binding.root)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Insets can change with rotation or resizing, so the padding set in onViewCreated is
        // applied again.
        UiHelpers.applySystemBarPadding(binding.root)
    }

    private fun initData() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initData"), "VOIP", " initData")

        collectOnLifecycle(viewModel.profilesFlow) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initData"), "VOIP", " callForwardSettingList : $it")
            // The cast keeps the emitted list object instead of copying it, and any unsaved edits
            // in the previous working list are dropped here.
            callForwardSettingList = it as ArrayList<CallForwardingSettingProfile>
            initView()
        }

        // The allowed flag and voicemail flag are read inside initView and setReasonOptionValue
        // through .value, so a change only needs to trigger a full redraw.
        collectOnLifecycle(viewModel.allowChangeCallForwardingSettings) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initData"), "VOIP", "allowChangeCallForwardingSettings : $it")
            initView()
        }

        collectOnLifecycle(viewModel.voicemailAllowed) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initData"), "VOIP", "isVoicemailAllowed : $it")
            initView()
        }
    }

    private fun initHandler() {
        // Each toggle is paired with its own spinner and reason code; b is the new checked state
        // and callback confirms the toggle change to the switch.
        binding.settingCallForwardBusyToggleBtn.setOnCheckedChangeListener(ToggleStateListener { b, callback ->
            bindOption(binding.settingCallForwardBusySpinner, binding.settingCallForwardBusyToggleBtn, b,
                STWCallForwardingSettingsProfile.REASON.BUSY.value, callback)
        })
        binding.settingCallForwardUnansweredToggleBtn.setOnCheckedChangeListener(ToggleStateListener { b, callback ->
            bindOption(binding.settingCallForwardUnansweredSpinner, binding.settingCallForwardUnansweredToggleBtn, b,
                STWCallForwardingSettingsProfile.REASON.UNANSWERED.value, callback)
        })
        binding.settingCallForwardUnreachableToggleBtn.setOnCheckedChangeListener(ToggleStateListener { b, callback ->
            bindOption(binding.settingCallForwardUnreachableSpinner, binding.settingCallForwardUnreachableToggleBtn, b,
                STWCallForwardingSettingsProfile.REASON.UNREACHABLE.value, callback)
        })
        binding.settingCallForwardAlwaysToggleBtn.setOnCheckedChangeListener(ToggleStateListener { b, callback ->
            bindOption(binding.settingCallForwardAlwaysSpinner, binding.settingCallForwardAlwaysToggleBtn, b,
                STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.value, callback)
        })

        // Each spinner records its reason before opening the dialog so that a later activity
        // result refreshes the same row.
        binding.settingCallForwardUnansweredSpinner.setOnClickListener {
            pendingReason = STWCallForwardingSettingsProfile.REASON.UNANSWERED.value
            showSelectForwardOptionDialog(pendingReason ?: return@setOnClickListener)
        }

        binding.settingCallForwardUnreachableSpinner.setOnClickListener {
            pendingReason = STWCallForwardingSettingsProfile.REASON.UNREACHABLE.value
            showSelectForwardOptionDialog(pendingReason ?: return@setOnClickListener)
        }

        binding.settingCallForwardBusySpinner.setOnClickListener {
            pendingReason = STWCallForwardingSettingsProfile.REASON.BUSY.value
            showSelectForwardOptionDialog(pendingReason ?: return@setOnClickListener)
        }

        binding.settingCallForwardAlwaysSpinner.setOnClickListener {
            pendingReason = STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.value
            showSelectForwardOptionDialog(pendingReason ?: return@setOnClickListener)
        }

        binding.btnClear.setOnClickListener {
            viewModel.clearCallForwardingSettings()
        }

        binding.btnSave.setOnClickListener {
            // The working list is sent as edited, including profiles that were only toggled or
            // retyped locally.
            viewModel.saveCallForwardingSettings(callForwardSettingList)
        }

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and is
        // not added twice if the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    /**
     * Runs for every toggle change: it syncs the back callback with a stored preference, resets
     * the row's button, confirms the toggle, writes the new status into the list, and when
     * enabling redraws the row from that list.
     */
    fun bindOption(button: Button, ss: SwitchCompat, isEnabled: Boolean, reason: Int, callback: ConfirmationCallback) {
        val preferenceStrategy = PreferenceHelper.getPreferenceStrategy(requireContext())
        // Reads a stored flag on each toggle, so the back callback is enabled or disabled to match
        // whatever is stored at that moment.
        updateOnBackPressCallbackEnable(preferenceStrategy.getBoolean("call_forward_save_settings_dont_show_again", false))

        button.isVisible = isEnabled
        button.text = getString(R.string.voip_str_always)
        // The toggle is confirmed at once, with no prompt, before the list is changed.
        callback.onConfirmed(true)

        // status : enable/disable profile
        enabledDisableProfile(reason, isEnabled)

        if (isEnabled) {
            // The status is written before this call, so setReasonOptionValue sees ENABLED and
            // shows the button; in the other order it would read the old DISABLED status and hide
            // the button again.
            setReasonOptionValue(button, ss, getProfileByReason(callForwardSettingList, reason))
        }
    }

    /**
     * Redraws all rows from callForwardSettingList and the view model's current flags; it is
     * called after each flow emission, dialog choice and activity result.
     */
    fun initView() {
        val allowed = viewModel.allowChangeCallForwardingSettings.value
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initAllowChangeSettings"), "CONTACT",
            "allowChangeCallForwardingSettings : $allowed")
        val savedProfiles = viewModel.profilesFlow.value

        binding.btnClear.isVisible = allowed
        binding.btnSave.isVisible = allowed
        // Clear depends on the profiles last emitted by the view model, not on local edits, so it
        // stays hidden until something has been loaded.
        if (savedProfiles.isEmpty()) {
            binding.btnClear.isVisible = false
        }

        // Enables the three non-always rows according to the permission first; the check after the
        // loop may then disable them again, so this order must stay.
        enableDisableSwitchButtonOtherThanAlways(allowed)
        binding.settingCallForwardAlwaysSpinner.isClickable = allowed
        binding.settingCallForwardAlwaysToggleBtn.isEnabled = allowed

//        Check call forwarding state
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initView"), "CONTACT", "init views ")
        var isCallForwardAlwaysEnabled = false
        // Only the four known reasons are drawn, and rows with no profile keep their previous
        // state; if a reason appears twice, the later entry is drawn last and wins.
        callForwardSettingList.forEachIndexed { index, profile ->
            val pair = Pair<CallForwardingSettingProfile?, Int>(profile, index)
            when (profile.reason) {
                STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.value -> {
                    setReasonOptionValue(binding.settingCallForwardAlwaysSpinner, binding.settingCallForwardAlwaysToggleBtn, pair)
                    if (pair.first?.status == STWCallForwardingSettingsProfile.STATUS.ENABLED.value) {
                        isCallForwardAlwaysEnabled = true
                    }
                }

                STWCallForwardingSettingsProfile.REASON.UNANSWERED.value -> {
                    setReasonOptionValue(binding.settingCallForwardUnansweredSpinner, binding.settingCallForwardUnansweredToggleBtn, pair)
                }

                STWCallForwardingSettingsProfile.REASON.UNREACHABLE.value -> {
                    setReasonOptionValue(binding.settingCallForwardUnreachableSpinner, binding.settingCallForwardUnreachableToggleBtn, pair)
                }

                STWCallForwardingSettingsProfile.REASON.BUSY.value -> {
                    setReasonOptionValue(binding.settingCallForwardBusySpinner, binding.settingCallForwardBusyToggleBtn, pair)
                }
            }
        }
        // An enabled unconditional profile locks the other three rows, whatever the permission
        // flag allowed above.
        if (isCallForwardAlwaysEnabled) {
            enableDisableSwitchButtonOtherThanAlways(false)
        }

        // Update the save button state
        updateSaveButtonState()
    }

    @SuppressLint("SetTextI18n")
    fun setReasonOptionValue(conditionButton: Button, switchButton: SwitchCompat, profile: Pair<CallForwardingSettingProfile?, Int>) {
        if (profile.first == null) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setReasonOptionValues"), "CONTACT", "Empty Profile !!")
            return
        }
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setReasonOptionValue"), "CONTACT",
            "callForwardingSettingsProfile : ${profile.first}")

        //check if option is disabled
        if (profile.first?.status == STWCallForwardingSettingsProfile.STATUS.DISABLED.value) {
            switchButton.isChecked = false
            conditionButton.isVisible = false
            return
        }

        val allowed = viewModel.allowChangeCallForwardingSettings.value
        val isVoicemailAllowed = viewModel.voicemailAllowed.value
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setReasonOptionValue"), "CONTACT", "voicemailAllowed : $isVoicemailAllowed")
        switchButton.isChecked = true
        // The switch stays checked but cannot be changed when the view model does not allow
        // changes.
        switchButton.isEnabled = allowed
        conditionButton.isVisible = true
        // Default label; a voicemail profile keeps it when voicemail is not allowed, and so does
        // any type other than the three handled below.
        conditionButton.text = getString(R.string.voip_str_always)
        when (profile.first?.type) {
            STWCallForwardingSettingsProfile.TYPE.VOICEMAIL.value -> {
                if (isVoicemailAllowed) {
                    conditionButton.text = getString(R.string.voicemail)
                }
            }

            STWCallForwardingSettingsProfile.TYPE.INTERNAL.value, STWCallForwardingSettingsProfile.TYPE.EXTERNAL.value -> {
                var phoneNumber = profile.first?.number
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setReasonOptionValues"), "CONTACT", "phoneNumber = $phoneNumber")
                // The number is trimmed only when StringUtils.isEmptyOrNull reports it is
                // non-empty, and the emptiness check is repeated on the trimmed value.
                if (!StringUtils.isEmptyOrNull(phoneNumber)) {
                    phoneNumber = phoneNumber?.trim()
                }
                if (StringUtils.isEmptyOrNull(phoneNumber)) {
                    conditionButton.text = getString(R.string.voip_str_always)
                } else {
                    // With extra present, an external profile with number 12345 and extra Office
                    // shows "12345 (Office)", while an internal profile shows only the extra; with
                    // no extra, the number alone is shown.
                    if (profile.first?.extra != null) {
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setReasonOptionValues"), "CONTACT",
                            "extra = ${profile.first?.extra}")

                        if (profile.first?.type == STWCallForwardingSettingsProfile.TYPE.EXTERNAL.value) {
                            conditionButton.text = "$phoneNumber (${profile.first?.extra})"
                        } else {
                            conditionButton.text = profile.first?.extra
                        }
                    } else {
                        conditionButton.text = phoneNumber
                    }
                }
            }
        }
    }

    /**
     * Offers the forwarding types allowed right now and, on confirmation, replaces the reason's
     * profile with a copy that has the chosen type while keeping its number, extra, reason and
     * status.
     */
    private fun showSelectForwardOptionDialog(reason: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "showSelectForwardOptionDialog"), "SETTINGS|SETTINGS_USER", "reason : $reason")
        // Labels and selected type are both taken from this one map while it is unchanged, so the
        // position in optionLabels matches the key at the same position in options.keys.
        val options = hashMapOf<Int, String>()
        if (viewModel.voicemailAllowed.value) {
            options[STWCallForwardingSettingsProfile.TYPE.VOICEMAIL.value] = getString(R.string.voicemail)
        }
        options[STWCallForwardingSettingsProfile.TYPE.INTERNAL.value] = getString(R.string.voip_str_internal)
        if (viewModel.allowOutgoingCall.value) {
            options[STWCallForwardingSettingsProfile.TYPE.EXTERNAL.value] = getString(R.string.voip_str_external)
        }
        if (options.isEmpty()) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "showSelectForwardOptionDialog"), "SETTINGS|SETTINGS_USER", "Empty options list")
            return
        }
        val profileByReason = getProfileByReason(callForwardSettingList, reason)
        selectedProfile = profileByReason
        // No dialog is shown when callForwardSettingList holds no profile for this reason.
        val type = profileByReason.first?.type ?: return
        // Falls back to the first row when the current type is not offered, for example a
        // voicemail profile while voicemail is not allowed.
        val defaultSelected = options.keys.indexOfFirst {
            it == type
        }.let { if (it < 0) 0 else it }
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "showSelectForwardOptionDialog"), "SETTINGS|SETTINGS_USER",
            "defaultSelected: $defaultSelected")
        val optionLabels = ArrayList(options.values)
        selectOptionDialog = activity?.let {
            DialogHelper.showSingleChoiceDialog(it, getString(R.string.select_please), null, optionLabels, defaultSelected,
                R.string.skip, R.string.forward, false,
                { _, position: Int ->
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "showSelectForwardOptionDialog"), "SETTINGS|SETTINGS_USER",
                        "Select option: ${optionLabels.getOrNull(position)}")
                },
                { dialog, _ ->
                    // A button click carries no list position: the checked row is read from the list.
                    val position = (dialog as android.app.AlertDialog).listView.checkedItemPosition
                    // When no row is checked, the checked position is -1, so the preselected row
                    // is used instead.
                    val checkedPosition = if (position < 0) defaultSelected else position
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "showSelectForwardOptionDialog"), "SETTINGS|SETTINGS_USER",
                        "Selected option: ${optionLabels.getOrNull(checkedPosition)}")
                    selectOptionDialog?.dismiss()
                    val selectedType = options.keys.elementAtOrNull(checkedPosition)
                    // The profile is looked up again at confirmation time, so the index is valid
                    // for the list as it is now, even if the flow replaced the list while the
                    // dialog was open.
                    val current = getProfileByReason(callForwardSettingList, reason)
                    val currentProfile = current.first
                    if (selectedType != null && currentProfile != null) {
                        callForwardSettingList[current.second] = CallForwardingSettingProfile().apply {
                            extra = currentProfile.extra
                            this.type = selectedType
                            number = currentProfile.number
                            this.reason = currentProfile.reason
                            status = currentProfile.status
                        }
                        // Redraws every row, which also recomputes the Save state for the new
                        // type.
                        initView()
                    }
                },
                { _, _ ->
                    selectOptionDialog = null
                }
            )
        }
    }

    /**
     * Expects a profile for reason in the list, since it is read with !! and its index is used
     * directly; the copy turns an empty number into null.
     */
    private fun refreshProfileFromSelection(reason: Int) {
        val selectedProfileFromReason = getProfileByReason(callForwardSettingList, reason)

        val profile = CallForwardingSettingProfile().apply {
            extra = selectedProfileFromReason.first!!.extra
            type = selectedProfileFromReason.first!!.type
            number = selectedProfileFromReason.first!!.number.takeIf { it.isNullOrEmpty() == false }
            this.reason = selectedProfileFromReason.first!!.reason
            status = selectedProfileFromReason.first!!.status
        }
        callForwardSettingList[selectedProfileFromReason.second] = profile
    }

    /**
     * Only the callback's enabled state changes; what a back press does is decided by
     * CallForwardBackCallback.
     */
    fun updateOnBackPressCallbackEnable(isEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "updateOnBackPressCallbackEnable"), "VOIP", " isEnabled: $isEnabled")
        onBackPressedCallback.isEnabled = isEnabled
    }

    /**
     * Save is judged on one group only: if an enabled profile with reason 0 exists, only reason-0
     * profiles are checked, otherwise only profiles with any other reason are checked.
     */
    fun updateSaveButtonState() {
        // An enabled profile is incomplete when it forwards to a voicemail that is not allowed
        // or to an internal/external destination without a number
        fun isIncomplete(profile: CallForwardingSettingProfile): Boolean {
            // For example, status 1, type 2 and an empty number gives true, while status 1 and
            // type 0 with voicemail allowed gives false.
            if (profile.status != 1) return false
            if (profile.type == 0 && !viewModel.voicemailAllowed.value) return true
            if (profile.type != 1 && profile.type != 2) return false
            return profile.number.isNullOrEmpty()
        }

        val isAlwaysProfilesValid = callForwardSettingList.filter { it.reason == 0 }.none { isIncomplete(it) }
        val isOtherProfilesValid = callForwardSettingList.filter { it.reason != 0 }.none { isIncomplete(it) }
        val enabledAlwaysProfile = callForwardSettingList.firstOrNull { it.reason == 0 && it.status == 1 }

        // For example, an enabled, complete reason-0 profile plus an enabled type-1 profile with
        // reason 2 and no number still enables Save, because the other reasons are ignored.
        if (if (enabledAlwaysProfile == null) isOtherProfilesValid else isAlwaysProfilesValid) {
            binding.btnSave.isEnabled = true
            binding.btnSave.alpha = 1.0f
        } else {
            binding.btnSave.isEnabled = false
            // The lowered alpha is the only visual cue for a disabled Save button besides
            // isEnabled.
            binding.btnSave.alpha = 0.3f
        }
    }

    /**
     * Covers the toggles and spinners of the three non-always rows; the always row is handled
     * separately in initView.
     */
    fun enableDisableSwitchButtonOtherThanAlways(isEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "enableDisableSwitchButtonOtherThanAlways"), "CONTACT", "isEnabled : $isEnabled")
        binding.settingCallForwardUnansweredToggleBtn.isEnabled = isEnabled
        binding.settingCallForwardUnreachableToggleBtn.isEnabled = isEnabled
        binding.settingCallForwardBusyToggleBtn.isEnabled = isEnabled
        binding.settingCallForwardUnansweredSpinner.isClickable = isEnabled
        binding.settingCallForwardUnreachableSpinner.isClickable = isEnabled
        binding.settingCallForwardBusySpinner.isClickable = isEnabled
    }

    /**
     * Sets a reason's profile to ENABLED or DISABLED by swapping in a copy; it returns early on an
     * empty list, but otherwise expects a profile for that reason, which is read with !!.
     */
    fun enabledDisableProfile(reason: Int, status: Boolean) {
        if (callForwardSettingList.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "enabledDisableProfile"), "CONTACT", "Empty profiles list !!")
            return
        }

        val callForwardSetting = getProfileByReason(callForwardSettingList, reason)
        val profileList = CallForwardingSettingProfile().apply {
            extra = callForwardSetting.first!!.extra
            type = callForwardSetting.first!!.type
            number = callForwardSetting.first!!.number
            this.reason = callForwardSetting.first!!.reason
            this.status =
                if (status) STWCallForwardingSettingsProfile.STATUS.ENABLED.value else STWCallForwardingSettingsProfile.STATUS.DISABLED.value
        }

        // Replacing the entry rather than changing its fields keeps the same rule the dialog and
        // the activity result follow.
        callForwardSettingList[callForwardSetting.second] = profileList
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "enabledDisableProfile"), "CONTACT", "New profileList : $callForwardSettingList")
    }
}

/**
 * The four toggles are SwSwitch views in fragment_settings_call_forward (the binding types them
 * SwitchCompat); their toggle listener is SwSwitch's.
 */
private fun SwitchCompat.setOnCheckedChangeListener(listener: ToggleStateListener) =
    (this as SwSwitch).setOnCheckedChangeListener(listener)
