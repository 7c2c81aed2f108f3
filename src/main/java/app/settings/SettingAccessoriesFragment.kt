package app.settings

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.AccessoryDialogFactory
import app.dialog.AccessoryDialogFragment
import app.messaging2.ConversationActionHandler
import app.dispatch3.DispatchLambda
import app.dispatch3.DialogClickListener
import app.dispatch3.DialogClickListener2
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.coroutine.ops.EmergencyRepository
import app.emergency3.EmergencyViewModelFactory
import androidx.lifecycle.ViewModelProvider
import dialogs.DialogHelper
import android.content.DialogInterface
import android.app.AlertDialog
import text.StringFormatter
import de.UsbDeviceListLoader
import logging.LogHelper
import app.ixnotro.SettingAccessoriesUIState
import app.ixnotro.SettingsViewModel
import preferences.PreferenceHelper
import app.util.DeviceCompatibility
import app.util.UiHelpers
import app.util.StringUtils
import app.util.voipChannelButtonLookup
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.hardware.STWAutoSupportDevicesApi
import com.dormeren.smartms.lib.hardware.api.devices.STWDeviceConfiguration
import com.dormeren.smartms.lib.hardware.api.devices.STWSupportedDeviceManager
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

class SettingAccessoriesFragment : BaseSettingsFragment() {

    /**
     * View references bound in onCreateView; being lateinit, reading any of them before that
     * binding throws UninitializedPropertyAccessException.
     */
    lateinit var hardwareButtonLayout: LinearLayout
    lateinit var hardwareButton: CustomFontButton
    lateinit var crosscallCompatibilityLayout: LinearLayout
    lateinit var crosscallCompatibilitySwitch: SwSwitch
    lateinit var xCoverTitle: CustomFontTextView
    lateinit var xCoverSummary: TextView
    lateinit var channelDivisionLayout: LinearLayout
    lateinit var mainSideButton: CustomFontButton
    lateinit var secondaryChannelLayout: LinearLayout
    lateinit var secondaryButton: CustomFontButton
    lateinit var mainChannelButton: CustomFontButton
    /**
     * Assigned in onCreateView before updateSettingsViews; its uiState value is cast to
     * SettingAccessoriesUIState at each read, and the action builders touch its repository.
     */
    lateinit var viewModel: SettingsViewModel
    lateinit var xCoverLayout: LinearLayout
    lateinit var xCoverSwitch: SwSwitch
    /**
     * Division option last shown by updateSettingsViews: 1 off, 2 always divided, 3 partially
     * divided.
     */
    @JvmField var mainSide = 0
    /**
     * 1 when the secondary button shows the speaker label (stored division 3 or 5), 2 when it
     * shows the clip label.
     */
    @JvmField var secondaryMainSide = 0
    /**
     * Updated only when the stored main channel id resolves to both a contact and a VoIP channel;
     * otherwise it keeps its earlier value, empty at first.
     */
    @JvmField var mainChannelId = ""
    /**
     * True when STWAutoSupportDevicesApi returns non-empty device content; must be set before
     * updateSettingsViews and getAvailableHardwareButtonActions, which both branch on it.
     */
    var hasSupportContent = false
    @JvmField var channelDialog: AlertDialog? = null
    var mainSideDialog: AlertDialog? = null
    var secondarySideDialog: AlertDialog? = null
    // USB accessories section
    var channelLayout: LinearLayout? = null
    var contentLayout: LinearLayout? = null
    var usbAccessoryLayout: LinearLayout? = null
    var usbDeviceNameButton: CustomFontButton? = null
    var usbDeviceDialog: AlertDialog? = null
    var usbSosButton: CustomFontButton? = null
    /**
     * Rebuilt by initUsbAccessoryView with one button per channel, at most six, where list index i
     * matches the i-th settingPttTwoChannel preference key.
     */
    var usbChannelButtons: ArrayList<View>? = null
    var usbChannelContainer: LinearLayout? = null
    @JvmField var selectedChannel = 0
    /**
     * Read by setChannelFragmentForActuatorButtons to know how many channels to scan for
     * exclusions; null means nothing is excluded.
     */
    var selectedUsbDevice: USBDevice? = null
    /**
     * Released from STWUsbActionManager in onDestroy.
     */
    val usbStatusCallback = UsbDeviceCallback(this)
    /**
     * Handed to voipChannelButtonLookup so a resolved channel name can be put on the matching USB
     * channel button.
     */
    val uiUpdateCallback = UpdateUiCallback(this, 0)

    /**
     * Reapplies system inset padding after a configuration change such as rotation, because the
     * insets can differ; top padding stays 0, as in onViewCreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val insetsPadding = UiHelpers.getSystemInsets(requireContext())
        val rootView = view
        if (rootView != null) {
            rootView.setPadding(
                insetsPadding.left,
                0,
                insetsPadding.right,
                insetsPadding.bottom
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the container argument is not used for layout params.
        val rootView = View.inflate(activity, R.layout.fragment_settings_hardware, null)
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingAccessoriesFragment", "onCreateView"),
            "SETTINGS|SETTINGS_USER",
            "Voice Settings Screen is displayed "
        )

        // The factory is given to a provider built by hand on this fragment's ViewModelStore, so a
        // recreated fragment with the same store gets the same SettingsViewModel back.
        val emergencyRepository = EmergencyRepository()
        val emergencyViewModelFactory = EmergencyViewModelFactory(emergencyRepository, 2)
        val viewModelStore = this.viewModelStore
        val defaultViewModelCreationExtras = this.defaultViewModelCreationExtras
        val viewModelLoader = ViewModelProvider(viewModelStore, emergencyViewModelFactory, defaultViewModelCreationExtras)
        val viewModelClass = SettingsViewModel::class
        // qualifiedName is null only for local or anonymous classes, which cannot be used as a
        // key.
        val qualifiedName = viewModelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // The key has the same form ViewModelProvider uses for its default get(Class) lookup, so
        // other code asking for SettingsViewModel on this store gets this instance.
        viewModel = viewModelLoader.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName",
            viewModelClass.java
        ) as SettingsViewModel

        if (rootView != null) {
            // Null or empty content both count as no support content.
            val deviceContent = STWAutoSupportDevicesApi.getDeviceContent(requireContext())
            if (deviceContent != null && deviceContent.isNotEmpty()) {
                hasSupportContent = true
            } else {
                hasSupportContent = false
            }
            hardwareButtonLayout = rootView.findViewById(R.id.hardware_button_layout)
            hardwareButton = rootView.findViewById(R.id.hardware_button)
            crosscallCompatibilityLayout = rootView.findViewById(2131364236)
            crosscallCompatibilitySwitch = rootView.findViewById(R.id.switch_crosscall)
            xCoverTitle = rootView.findViewById(R.id.title_xcover)
            xCoverSummary = rootView.findViewById(R.id.summary_xcover)
            // Swaps the title and summary to the games strings for supported models or for
            // single-button support content; otherwise the layout's own text stays.
            if (DeviceCompatibility.isSupportedModel() || hasSupportContent && !hasMultipleSideButtons()) {
                xCoverTitle.text = resources.getString(R.string.settings_general_advanced_games_title)
                xCoverSummary.text =
                    resources.getString(R.string.settings_general_advanced_games_description)
            }
            channelDivisionLayout = rootView.findViewById(R.id.channel_division_layout)
            mainSideButton = rootView.findViewById(R.id.main_side_button)
            secondaryChannelLayout = rootView.findViewById(R.id.secondary_channel_layout)
            secondaryButton = rootView.findViewById(R.id.secondary_button)
            mainChannelButton = rootView.findViewById(R.id.main_channel_button)
            xCoverLayout = rootView.findViewById(R.id.xcover_settings_layout)
            xCoverSwitch = rootView.findViewById(R.id.switch_xcover)
            channelLayout = rootView.findViewById(R.id.choose_channels)
            contentLayout = rootView.findViewById(R.id.content_layout)
            usbDeviceNameButton = rootView.findViewById(R.id.device_name_button)
            usbAccessoryLayout = rootView.findViewById(R.id.usb_accessory_settings_layout)
            usbChannelContainer = rootView.findViewById(R.id.usb_accessory_channels_container)
            usbSosButton = rootView.findViewById(R.id.sos_button)
        }
        // The integer given to AccessoriesClickListener tells the source apart: 0 for the
        // secondary side button, 1 for the channel chooser row and 2 for the USB device name; 3 to
        // 8 go to the USB channel buttons in initUsbAccessoryView.
        hardwareButton.setOnClickListener(HardwareButtonActionClickListener(this))
        crosscallCompatibilitySwitch.setOnCheckedChangeListener(CrossCallCompatibilityToggleListener(this))
        mainSideButton.setOnClickListener(ChannelDivisionClickListener(this))
        secondaryButton.setOnClickListener(AccessoriesClickListener(this, 0))
        mainChannelButton.setOnClickListener(ChannelButtonListener(this))
        xCoverSwitch.setOnCheckedChangeListener(KnoxLicenseToggleListener(this))
        channelLayout!!.setOnClickListener(AccessoriesClickListener(this, 1))
        usbDeviceNameButton!!.setOnClickListener(AccessoriesClickListener(this, 2))
        usbSosButton!!.setOnClickListener(UsbAccessoryEmergencyClickListener(this))
        // Runs last, once every field above and viewModel are set, since it reads all of them.
        updateSettingsViews()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val systemBarInsets = UiHelpers.getSystemInsets(requireContext())
        val rootView = getView()
        if (rootView != null) {
            rootView.setPadding(systemBarInsets.left, 0, systemBarInsets.right, systemBarInsets.bottom)
        }
    }

    /**
     * Fills every section from stored state in a fixed order: compatibility row, hardware action,
     * channel division, USB list load, license switch, then an unconditional USB list load. Values
     * are read once, not observed, so later changes appear only on the next call.
     */
    fun updateSettingsViews() {
        val contextVal = getContext()
        // Shown for rugged devices unless both the manufacturer and the model match the given
        // pair; a match on only one of them still shows the row. The stored switch state defaults
        // to true.
        if (DeviceCompatibility.isCrosscallRugged() && (!Build.MANUFACTURER.equals("CROSSCALL", ignoreCase = true) || !Build.MODEL.equals("TREKKER-X3", ignoreCase = true))) {
            crosscallCompatibilityLayout.visibility = View.VISIBLE
            val isOn = PreferenceHelper.getInstance(contextVal).getBoolean("crosscall_compatibility_button_action", true)
            crosscallCompatibilitySwitch.isChecked = isOn
        } else {
            crosscallCompatibilityLayout.visibility = View.GONE
        }
        // Hidden first; it becomes visible only when at least one action is available and an
        // action is resolved below.
        hardwareButtonLayout.visibility = View.GONE
        // The two hasSupportContent terms cover both values of hasMultipleSideButtons, so this is
        // true for a supported model, a standard device, or any support content.
        if ((DeviceCompatibility.isSupportedModel() || DeviceCompatibility.isStandardDevice() || (hasSupportContent && !hasMultipleSideButtons())) || (hasSupportContent && hasMultipleSideButtons())) {
            val availableHwActions = getAvailableHardwareButtonActions()
            val isHardwareButtonActionAvailable = !availableHwActions.isEmpty()
            val actionListSize = availableHwActions.size
            if (isHardwareButtonActionAvailable) {
                hardwareButtonLayout.visibility = View.VISIBLE
                // With exactly one action there is nothing to choose, so the button is disabled
                // and that action is forced and stored below.
                val outerEnabled = actionListSize != 1
                hardwareButton.isEnabled = outerEnabled
                // The stored id defaults to 1, which getButtonActionById maps to PTT; an id
                // outside 1 to 4 gives null and hides the row unless only one action is available.
                val action = getButtonActionById(PreferenceHelper.getInstance(contextVal).getLong("hardware_button_action", 1L))
                if (availableHwActions.size == 1) {
                    setHardwarButtonAction(availableHwActions[0])
                } else if (action != null) {
                    setHardwarButtonAction(action)
                } else {
                    hardwareButtonLayout.visibility = View.GONE
                }
            }
        }

        val ctxForChannelDivision = getContext()
        if (ctxForChannelDivision != null) {
            // A single snapshot of the UI state; a value of another type makes this cast throw.
            val uiState = viewModel.uiState.value as SettingAccessoriesUIState
            if (uiState.isChannelsAllowed) {
                channelDivisionLayout.visibility = View.VISIBLE
                // Stored division values map as follows: 1 is off; 2 and 3 are always divided; 4
                // and 5 are partially divided; any other value falls back to off. The odd values 3
                // and 5 also select the speaker label for the secondary side.
                val division = STWCallManager.getInstance().getMainSideForChannelDivisionFeature(activity)
                LogHelper.logValue(
                    "channelDivision ? ",
                    division,
                    STWLoggerHelper.LOGGER,
                    Pair.create("SettingAccessoriesFragment", "handleHeadsetConnectedForChannelDivisionFeature"),
                    "SETTINGS|SETTINGS_USER"
                )
                // Off hides the secondary side row, since there is no second side to pick.
                if (division == 1) {
                    mainSideButton.text = ButtonChannelDivisionActionEnum.OFF.getMessage(requireActivity())
                    secondaryChannelLayout.visibility = View.GONE
                    mainSide = 1
                } else {
                    secondaryChannelLayout.visibility = View.VISIBLE
                    when (division) {
                        2, 3 -> {
                            mainSideButton.text = ButtonChannelDivisionActionEnum.ALWAYS_DIVIDED.getMessage(requireActivity())
                            mainSide = 2
                        }
                        4, 5 -> {
                            mainSideButton.text = ButtonChannelDivisionActionEnum.PARTIALLY_DIVIDED.getMessage(requireActivity())
                            mainSide = 3
                        }
                        else -> {
                            mainSideButton.text = ButtonChannelDivisionActionEnum.OFF.getMessage(requireActivity())
                            secondaryChannelLayout.visibility = View.GONE
                            mainSide = 1
                        }
                    }
                    // Worked case: a stored 5 gives mainSide 3 and secondaryMainSide 1, and
                    // configureChannelDivision(3, 1, id) writes 5 back, so the two methods
                    // round-trip.
                    if (division == 5 || division == 3) {
                        secondaryButton.text = activity!!.resources.getString(R.string.voice_settings_main_side_speaker)
                        secondaryMainSide = 1
                    } else {
                        secondaryButton.text = activity!!.resources.getString(R.string.voice_settings_main_side_clip)
                        secondaryMainSide = 2
                    }
                }
                // This local shadows the field; the field is updated only after both lookups below
                // succeed.
                val mainChannelId = STWCallManager.getInstance().getMainChannelForChannelDivisionFeature(activity)
                if (!StringUtils.isNullOrEmpty(mainChannelId)) {
                    val contact = STWContactManager.getInstance().getContactByGroupId(getContext(), mainChannelId)
                    val voipChannelByGroupId = STWCallManager.getInstance().getVoipChannelByGroupId(activity, mainChannelId)
                    if (voipChannelByGroupId != null && contact != null) {
                        mainChannelButton.text = contact.groupName
                        this.mainChannelId = mainChannelId
                    } else {
                        mainChannelButton.text = ""
                    }
                } else {
                    mainChannelButton.text = ""
                }
            } else {
                channelDivisionLayout.visibility = View.GONE
            }
        }


        // The USB section is gated on the usb_device_supported resource flag read through
        // LogHelper.readBoolean.
        if (LogHelper.readBoolean(R.bool.usb_device_supported)) {
            val usbContext = getContext()
            if (usbContext == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("SettingAccessoriesFragment", "handleActuatorConnected"),
                    "USB_HARDWARE",
                    "context is null"
                )
            } else {
                val isChannelAllowed = (viewModel.uiState.value as SettingAccessoriesUIState).isChannelsAllowed
                LogHelper.logValue(
                    " isChannelAllowed = ",
                    isChannelAllowed,
                    STWLoggerHelper.LOGGER,
                    Pair.create("SettingAccessoriesFragment", "handleActuatorConnected"),
                    "USB_HARDWARE"
                )
                if (isChannelAllowed) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("SettingAccessoriesFragment", "handleActuatorConnected"),
                        "USB_HARDWARE",
                        "USB device is connected"
                    )

                    val connectedContext = requireContext()
                    // Launched on MainApplication's scope, so the load is not cancelled when this
                    // fragment goes away; the list comes back through AccessoriesCallback with
                    // code 1.
                    MainApplication.mMainApplicationCoroutineScope.launch { UsbDeviceListLoader(
                            connectedContext,
                            DispatchLambda(25, connectedContext, AccessoriesCallback(this@SettingAccessoriesFragment, 1)) as (List<USBDevice>?) -> Unit
                        ).load() }
                }
            }
        }
        // Runs whatever the USB gate above decided; this second load returns through
        // AccessoriesCallback with code 3.
        refreshXCoverView()
        val requiredContext = requireContext()
        MainApplication.mMainApplicationCoroutineScope.launch { UsbDeviceListLoader(
                requiredContext,
                DispatchLambda(25, requiredContext, AccessoriesCallback(this@SettingAccessoriesFragment, 3)) as (List<USBDevice>?) -> Unit
            ).load() }
    }

    /**
     * Shows and fills the USB accessory block for one device, hiding it when the device is null or
     * not connected by vendor id. Channel buttons are rebuilt, and their labels come from stored
     * group ids or a fixed string when unset. A missing activity or context returns without
     * changing visibility.
     */
    fun initUsbAccessoryView(usbDevice: USBDevice?) {
        if (usbDevice == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingAccessoriesFragment", "initUsbAccessoryView"),
                "USB_HARDWARE",
                "there is no selected usb device"
            )
            usbAccessoryLayout!!.visibility = View.GONE
            return
        }
        val fragmentActivity = getActivity()
        if (fragmentActivity == null || getContext() == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingAccessoriesFragment", "initUsbAccessoryView"),
                "USB_HARDWARE",
                "getContext is null"
            )
            return
        }
        if (!STWUsbActionManager.getInstance().isUsbDeviceConnected(usbDevice.vendorId)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingAccessoriesFragment", "initUsbAccessoryView"),
                "USB_HARDWARE",
                usbDevice.toString() + "is Not Connected"
            )
            usbAccessoryLayout!!.visibility = View.GONE
            return
        }
        // The name is set before the second connection check, so it is updated even when the block
        // ends up hidden.
        usbDeviceNameButton!!.text = usbDevice.name
        if (!STWUsbActionManager.getInstance().isUsbDeviceConnected(usbDevice.vendorId)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingAccessoriesFragment", "addViews"),
                "USB_HARDWARE",
                usbDevice.toString() + "is Not Connected"
            )
            usbAccessoryLayout!!.visibility = View.GONE
        } else {
            usbAccessoryLayout!!.visibility = View.VISIBLE
            // The list and the container are cleared on each call, so calling again does not
            // duplicate buttons.
            usbChannelButtons = ArrayList<View>()
            usbChannelContainer!!.removeAllViews()
            var numberChannels =
                usbDevice.numberOfChannels
            // A device reporting 0 channels gets two buttons; with the cap of six below, a device
            // reporting 8 gets six.
            if (numberChannels == 0) {
                numberChannels = 2
            }
            LogHelper.logValue(
                "channel numbers = ",
                numberChannels,
                STWLoggerHelper.LOGGER,
                Pair.create("SettingAccessoriesFragment", "addViews"),
                "USB_HARDWARE"
            )
            var i = 0
            while (i < numberChannels && i < 6) {
                val customFontButton =
                    (requireContext().getSystemService("layout_inflater") as LayoutInflater)
                        .inflate(R.layout.settings_custom_button, null) as CustomFontButton
                // Button index i gets listener code i + 3, so codes 3 to 8 stand for channels 1 to
                // 6.
                when (i) {
                    0 -> customFontButton.setOnClickListener(AccessoriesClickListener(this, 3))
                    1 -> customFontButton.setOnClickListener(AccessoriesClickListener(this, 4))
                    2 -> customFontButton.setOnClickListener(AccessoriesClickListener(this, 5))
                    3 -> customFontButton.setOnClickListener(AccessoriesClickListener(this, 6))
                    4 -> customFontButton.setOnClickListener(AccessoriesClickListener(this, 7))
                    5 -> customFontButton.setOnClickListener(AccessoriesClickListener(this, 8))
                }
                usbChannelButtons!!.add(customFontButton)
                usbChannelContainer!!.addView(customFontButton)
                i++
            }
            // The SOS label is set only when at least one emergency action is allowed; the stored
            // id defaults to 2, which maps to SOS.
            if (!getAvailableUsbSosActions().isEmpty()) {
                val defaultValue =
                    PreferenceHelper.getInstance(getContext()).getLong("settingUsbAccessorySosActionButton", 2L)
                val usbBtnAction = getButtonActionById(defaultValue)
                if (usbBtnAction != null) {
                    setUsbSosButtonAction(usbBtnAction)
                }
            }
        }
        val channelButtons = this.usbChannelButtons
        if (channelButtons != null && !channelButtons.isEmpty()) {
            for (i2 in this.usbChannelButtons!!.indices) {
                val v = this.usbChannelButtons!![i2] as CustomFontButton
                var channelKey: String? = null
                // Index 0 to 5 reads settingPttTwoChannelOne to Six, the same keys
                // setChannelFragmentForActuatorButtons reads with 1-based numbers.
                when (i2) {
                    0 -> channelKey = PreferenceHelper.getInstance(getContext())
                        .getString("settingPttTwoChannelOne", "")
                    1 -> channelKey = PreferenceHelper.getInstance(getContext())
                        .getString("settingPttTwoChannelTwo", "")
                    2 -> channelKey = PreferenceHelper.getInstance(getContext())
                        .getString("settingPttTwoChannelThree", "")
                    3 -> channelKey = PreferenceHelper.getInstance(getContext())
                        .getString("settingPttTwoChannelFour", "")
                    4 -> channelKey = PreferenceHelper.getInstance(getContext())
                        .getString("settingPttTwoChannelFive", "")
                    5 -> channelKey = PreferenceHelper.getInstance(getContext())
                        .getString("settingPttTwoChannelSix", "")
                }
                val channelId = channelKey
                if (channelId != null && !channelId.isEmpty()) {
                    val lookupContext = requireContext()
                    // The group lookup runs off the main thread; the button and its index travel
                    // with uiUpdateCallback so the result lands on the right button.
                    MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) { voipChannelButtonLookup(channelId, lookupContext, uiUpdateCallback, v, i2) }
                } else {
                    // An empty or missing id shows a fixed placeholder string instead of a channel
                    // name.
                    v.text = getString(2132018937)
                }
            }
            // The warning below is logged only when no channel buttons exist.
            return
        }
        STWLoggerHelper.LOGGER.w(
            Pair.create("SettingAccessoriesFragment", "initUsbAccessoryView"),
            "USB_HARDWARE",
            "the usb device is not connected or it detach"
        )
    }

    /**
     * Refreshes the license switch each time the screen comes back to the foreground, so it shows
     * the current stored flag.
     */
    override fun onResume() {
        super.onResume()
        refreshXCoverView()
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingAccessoriesFragment", "onResume"),
            "SETTINGS|SETTINGS_APPLICATION",
            "onResume"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingAccessoriesFragment", "onDestroy"),
            "SETTINGS|SETTINGS_USER",
            "onDestroy"
        )
        STWUsbActionManager.getInstance().unregisterForUsbDeviceStatusCallback(usbStatusCallback)
    }

    /**
     * Lists the SOS actions offered for the USB accessory button, in a fixed order: SOS,
     * EMERGENCY_PTT, then EMERGENCY_AMBIENT_LISTENING. Each is added only when STWEmergencyApi
     * allows it, so the result can be empty, and it never contains PTT.
     */
    fun getAvailableUsbSosActions(): ArrayList<EmergencyAlertType> {
        val availableActions = ArrayList<EmergencyAlertType>()
        viewModel.repository.javaClass
        val emergencyRepository = STWEmergencyApi
        val emergencyAllowed = emergencyRepository.isEmergencyCallAllowed()
        viewModel.repository.javaClass
        val emergencyMessageAllowed = emergencyRepository.isEmergencyMessageAllowed()
        viewModel.repository.javaClass
        val emergencyAmbientListeningAllowed = emergencyRepository.isEmergencyAmbientListeningAllowed()
        if (emergencyMessageAllowed) {
            availableActions.add(EmergencyAlertType.SOS)
        }
        if (emergencyAllowed) {
            availableActions.add(EmergencyAlertType.EMERGENCY_PTT)
        }
        if (emergencyAmbientListeningAllowed) {
            availableActions.add(EmergencyAlertType.EMERGENCY_AMBIENT_LISTENING)
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingAccessoriesFragment", "getAvailableActionsForUsbAccessorySosButton"),
            "USB_HARDWARE",
            "availableButtonAction size : " + availableActions.size
        )
        return availableActions
    }

    /**
     * Builds the same three-item list as getAvailableUsbSosActions with the same order and checks,
     * but logs the three flags at settings level rather than the list size.
     */
    fun getAvailableAinaActions(): ArrayList<EmergencyAlertType> {
        val availableActions = ArrayList<EmergencyAlertType>()
        viewModel.repository.javaClass
        val emergencyRepository = STWEmergencyApi
        val emergencyAllowed = emergencyRepository.isEmergencyCallAllowed()
        viewModel.repository.javaClass
        val emergencyMessageAllowed = emergencyRepository.isEmergencyMessageAllowed()
        viewModel.repository.javaClass
        val emergencyAmbientListeningAllowed = emergencyRepository.isEmergencyAmbientListeningAllowed()
        logging.LogHelper.logValue(
            "isEmergencyMessageAllowed : $emergencyMessageAllowed isEmergencyCallAllowed : $emergencyAllowed, isEmergencyAmbientListeningAllowed : ",
            emergencyAmbientListeningAllowed,
            STWLoggerHelper.LOGGER,
            Pair.create("SettingAccessoriesFragment", "invalidateAvailableActionsForAinaDevice"),
            "SETTINGS|SETTINGS_APPLICATION"
        )
        if (emergencyMessageAllowed) {
            availableActions.add(EmergencyAlertType.SOS)
        }
        if (emergencyAllowed) {
            availableActions.add(EmergencyAlertType.EMERGENCY_PTT)
        }
        if (emergencyAmbientListeningAllowed) {
            availableActions.add(EmergencyAlertType.EMERGENCY_AMBIENT_LISTENING)
        }
        return availableActions
    }

    /**
     * Shows the license switch when the resource flag and the device check are both true, or when
     * the device configuration reports specificLibrary 1. The switch shows the stored activation
     * flag, default false, read through the application context.
     */
    fun refreshXCoverView() {
        val supportedDevice = STWSupportedDeviceManager.getInstance().deviceConfiguration
        val supportXCover = resources.getBoolean(R.bool.xcover)
        val isXCoverDevice = DeviceCompatibility.isSamsungFlagged()
        if (supportXCover && isXCoverDevice || supportedDevice != null && supportedDevice.device != null && supportedDevice.device!!.specificLibrary == 1) {
            xCoverLayout.visibility = View.VISIBLE
            val ctx = MainApplication.context
            val isLicenseActive = PreferenceHelper.getInstance(ctx).getBoolean(
                "isKnoxLicenceActivated",
                false
            )
            LogHelper.logValue(
                "Display xCoverView : isLicenseActive = ",
                isLicenseActive,
                STWLoggerHelper.LOGGER,
                Pair.create("SettingAccessoriesFragment", "refreshXCoverView"),
                "HARDWARE"
            )
            xCoverSwitch.isChecked = isLicenseActive
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingAccessoriesFragment", "refreshXCoverView"),
                "HARDWARE",
                StringFormatter.concat(
                    "Do not display xCoverView : supportXCover = ", supportXCover,
                    " , isXCoverDevice = ", isXCoverDevice
                )
            )
            xCoverLayout.visibility = View.GONE
        }
    }

    /**
     * Opens the group chooser for USB channel button channelButton (1 to 6), preselecting its
     * stored id, which is null when unset or when the number is outside 1 to 6. Ids stored for the
     * device's other channels are passed as exclusions, and the pick is handed to
     * ConversationActionHandler with this button number.
     */
    fun setChannelFragmentForActuatorButtons(channelButton: Int) {
        LogHelper.logValue(
            "channelButton = ",
            channelButton,
            STWLoggerHelper.LOGGER,
            Pair.create("SettingAccessoriesFragment", "setChannelFragmentForActuatorButtons"),
            "USB_HARDWARE"
        )
        val fragmentManager = activity!!.supportFragmentManager
        var selectedChannel: String? = null
        when (channelButton) {
            1 -> selectedChannel = PreferenceHelper.getInstance(getContext())
                .getString("settingPttTwoChannelOne", null)
            2 -> selectedChannel = PreferenceHelper.getInstance(getContext())
                .getString("settingPttTwoChannelTwo", null)
            3 -> selectedChannel = PreferenceHelper.getInstance(getContext())
                .getString("settingPttTwoChannelThree", null)
            4 -> selectedChannel = PreferenceHelper.getInstance(getContext())
                .getString("settingPttTwoChannelFour", null)
            5 -> selectedChannel = PreferenceHelper.getInstance(getContext())
                .getString("settingPttTwoChannelFive", null)
            6 -> selectedChannel = PreferenceHelper.getInstance(getContext())
                .getString("settingPttTwoChannelSix", null)
        }
        val channelsExcluded = ArrayList<String?>()
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingAccessoriesFragment", "getSelectedChannelsOtherThan"),
            "SETTINGS|SETTINGS_USER",
            "getSelectedUSBDevice() = " + selectedUsbDevice
        )
        val usbDevice = selectedUsbDevice
        if (usbDevice != null) {
            val numberChannels = usbDevice.numberOfChannels
            LogHelper.logValue(
                "numberChannels = ",
                numberChannels,
                STWLoggerHelper.LOGGER,
                Pair.create("SettingAccessoriesFragment", "getSelectedChannelsOtherThan"),
                "SETTINGS|SETTINGS_USER"
            )
            // Worked case: a 3-channel device with channelButton 2 excludes the stored values of
            // channels One and Three; an unset one adds a null entry. Unlike initUsbAccessoryView,
            // a count of 0 is not raised to 2 here, so it excludes nothing.
            for (i in 1..numberChannels) {
                if (i != channelButton) {
                    var channelKey: String? = null
                    when (i) {
                        1 -> channelKey = "settingPttTwoChannelOne"
                        2 -> channelKey = "settingPttTwoChannelTwo"
                        3 -> channelKey = "settingPttTwoChannelThree"
                        4 -> channelKey = "settingPttTwoChannelFour"
                        5 -> channelKey = "settingPttTwoChannelFive"
                        6 -> channelKey = "settingPttTwoChannelSix"
                    }
                    // Channel numbers above 6 have no key and are skipped.
                    if (channelKey != null) {
                        channelsExcluded.add(
                            PreferenceHelper.getInstance(requireContext()).getString(channelKey, null)
                        )
                    }
                }
            }
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingAccessoriesFragment", "setChannelFragmentForActuatorButtons"),
            "SETTINGS|SETTINGS_USER",
            "channelsExcluded = $channelsExcluded"
        )
        val accessoryDialogFragment = AccessoryDialogFragment.instance
        val accessoryDialog = AccessoryDialogFactory.newInstance(
            activity!!.getString(R.string.settings_new_group), selectedChannel, channelsExcluded as ArrayList<String>,
            { ConversationActionHandler(channelButton, 3, this)(it) }
        )
        accessoryDialog.show(fragmentManager, "AccessoryDialogFragment")
    }

    /**
     * Opens the group chooser for the channel division main channel with the current main channel
     * preselected and nothing excluded; the pick returns through AccessoriesCallback with code 0.
     */
    fun setChannelFragmentForUsbChannel() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingAccessoriesFragment", "showChannelFragment"),
            "SETTINGS|SETTINGS_USER",
            "showChannelFragment"
        )
        val fragmentManager = requireActivity().supportFragmentManager
        val accessoryDialogFragment = AccessoryDialogFragment.instance
        val accessoryDialog = AccessoryDialogFactory.newInstance(
            requireActivity().getString(R.string.settings_new_group),
            STWCallManager.getInstance().getMainChannelForChannelDivisionFeature(requireActivity()),
            ArrayList<String>(),
            { AccessoriesCallback(this, 0)(it) }
        )
        accessoryDialog.show(fragmentManager, "AccessoryDialogFragment")
    }

    /**
     * Shows a single-choice list of device names built in list order, so a row index is also an
     * index into usbDevices. indexOf gives -1 when usbDevice is null or not in the list. Listener
     * 8 receives the full list, and listener 9 receives the device that was current when the
     * dialog opened.
     */
    fun showUsbDeviceDialog(usbDevices: List<USBDevice>, usbDevice: USBDevice?) {
        val deviceNames = ArrayList<String?>()
        for (device in usbDevices) {
            deviceNames.add(device.name)
        }
        val indexOf = usbDevices.indexOf(usbDevice)
        usbDeviceDialog = DialogHelper.showSingleChoiceDialog(
            requireActivity(), requireActivity().getString(2132019287), null, deviceNames, indexOf,
            2132017766, 2132017763, true,
            DialogClickListener(8, this, usbDevices),
            DialogClickListener(9, this, usbDevice),
            DialogClickListener2(19)
        )
    }

    /**
     * Null is ignored. The option id is stored as a long under hardware_button_action, where
     * updateSettingsViews reads it back through getButtonActionById, so it needs to be one of the
     * ids that method maps.
     */
    fun setHardwarButtonAction(action: EmergencyAlertType?) {
        if (action != null) {
            val optionId = action.optionId
            StringFormatter.appendAndLog(
                StringBuilder("action.getOptionId() = "),
                optionId,
                STWLoggerHelper.LOGGER,
                Pair.create("SettingAccessoriesFragment", "setHardwarButtonAction"),
                "SETTINGS|SETTINGS_APPLICATION"
            )
            PreferenceHelper.getInstance(getContext())
                .putLong("hardware_button_action", optionId.toLong())
            hardwareButton.text =
                requireContext().resources.getString(action.labelResId)
        }
    }

    /**
     * The USB accessory SOS action picked in UsbAccessoryEmergencyClickListener's chooser (the list
     * the chooser was built from, the tapped row): stored and shown on the button by
     * [setUsbSosButtonAction], then the chooser closes.
     */
    fun onUsbActionChanged(actions: List<EmergencyAlertType>, dialog: DialogInterface, position: Int) {
        setUsbSosButtonAction(actions.getOrNull(position))
        dialog.dismiss()
    }

    /**
     * Null, which includes an out-of-range position passed through onUsbActionChanged, leaves both
     * the preference and the label as they were; otherwise the option id is stored for
     * initUsbAccessoryView to read back.
     */
    fun setUsbSosButtonAction(action: EmergencyAlertType?) {
        if (action != null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("SettingAccessoriesFragment", "setUsbAccessorySosButtonAction"),
                "USB_HARDWARE",
                "action.getOptionId() = " + action.optionId
            )
            PreferenceHelper.getInstance(getContext()).putLong(
                "settingUsbAccessorySosActionButton",
                action.optionId.toLong()
            )
            usbSosButton!!.text =
                requireContext().resources.getString(action.labelResId)
        }
    }

    /**
     * Turns a division choice (the ButtonChannelDivisionActionEnum id) and a side choice (2 clip,
     * 1 speaker, as set in secondaryMainSide) into the single stored value that
     * updateSettingsViews decodes, and passes it with the channel id to STWCallManager.
     */
    fun configureChannelDivision(
        selectedChannelDivision: Int,
        selectedMainSide: Int,
        channelId: String?
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingAccessoriesFragment", "configureChannelDivision"),
            "BLUETOOTH_LE",
            "selectedChannelDivision = $selectedChannelDivision selectedMainSide = $selectedMainSide channelId = $channelId"
        )
        // Maps the chosen division and main side to the feature's configuration value
        var pttButtonActivityMainSide = 1
        var s = channelId
        // Worked values: division 1 gives 1 and clears the channel id to empty. Division 2 gives 2
        // for side 2 and 3 for side 1. Division 3 gives 4 for side 2 and 5 for side 1. Any other
        // side, or any other division, leaves 1 with the channel id unchanged.
        when (selectedChannelDivision) {
            1 -> s = ""
            2 -> pttButtonActivityMainSide = if (selectedMainSide != 2) {
                if (selectedMainSide != 1) {
                    1
                } else {
                    3
                }
            } else {
                2
            }
            3 -> {
                pttButtonActivityMainSide = 1
                if (selectedMainSide == 2) {
                    pttButtonActivityMainSide = 4
                } else if (selectedMainSide == 1) {
                    pttButtonActivityMainSide = 5
                }
            }
        }
        STWCallManager.getInstance().setConfigurationForChannelDivisionFeature(
            activity, pttButtonActivityMainSide, s
        )
    }


    /**
     * Lists actions for the hardware side button. SOS, EMERGENCY_PTT and
     * EMERGENCY_AMBIENT_LISTENING are added in that order when allowed on a qualifying device. PTT
     * is appended last only for a supported model or single-button support content, and only when
     * walkie-talkie is allowed. Worked case: a standard device with only messages allowed gives
     * [SOS], so updateSettingsViews disables the button and stores SOS.
     */
    fun getAvailableHardwareButtonActions(): ArrayList<EmergencyAlertType> {
        val availableActions = ArrayList<EmergencyAlertType>()
        viewModel.repository.javaClass
        val emergencyRepository = STWEmergencyApi
        val emergencyAllowed = emergencyRepository.isEmergencyCallAllowed()
        viewModel.repository.javaClass
        val emergencyMessageAllowed = emergencyRepository.isEmergencyMessageAllowed()
        viewModel.repository.javaClass
        val emergencyAmbientListeningAllowed = emergencyRepository.isEmergencyAmbientListeningAllowed()
        // As in updateSettingsViews, the two hasSupportContent terms reduce to hasSupportContent
        // alone.
        if (DeviceCompatibility.isSupportedModel() || DeviceCompatibility.isStandardDevice() || (hasSupportContent && !hasMultipleSideButtons()) || (hasSupportContent && hasMultipleSideButtons())) {
            if (emergencyMessageAllowed) {
                availableActions.add(EmergencyAlertType.SOS)
            }
            if (emergencyAllowed) {
                availableActions.add(EmergencyAlertType.EMERGENCY_PTT)
            }
            if (emergencyAmbientListeningAllowed) {
                availableActions.add(EmergencyAlertType.EMERGENCY_AMBIENT_LISTENING)
            }
        }
        if ((DeviceCompatibility.isSupportedModel() || (hasSupportContent && !hasMultipleSideButtons())) &&
            (viewModel.uiState.value as SettingAccessoriesUIState).isWalkieTalkieAllowed
        ) {
            availableActions.add(EmergencyAlertType.PTT)
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingAccessoriesFragment", "getAvailableActionsForSupportedHardwareButton"),
            "SETTINGS|SETTINGS_APPLICATION",
            "availableButtonAction size : " + availableActions.size
        )
        return availableActions
    }


    companion object {
        @JvmStatic
        fun getButtonActionById(buttonId: Long): EmergencyAlertType? {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingAccessoriesFragment", "getButtonAction"),
                "SETTINGS|SETTINGS_APPLICATION",
                LogHelper.withPrefix(buttonId, "buttonAction = ")
            )
            if (2L == buttonId) {
                return EmergencyAlertType.SOS
            } else if (3L == buttonId) {
                return EmergencyAlertType.EMERGENCY_PTT
            } else if (1L == buttonId) {
                return EmergencyAlertType.PTT
            } else if (4L == buttonId) {
                return EmergencyAlertType.EMERGENCY_AMBIENT_LISTENING
            }
            return null
        }

        @JvmStatic
        fun hasMultipleSideButtons(): Boolean {
            val deviceConfiguration: STWDeviceConfiguration? = STWSupportedDeviceManager.getInstance().deviceConfiguration
            if (deviceConfiguration != null) {
                val device = deviceConfiguration.device
                Objects.requireNonNull(device)
                return device!!.hasMultipleButtons
            }
            return false
        }
    }

    override fun getFragmentId(): Int {
        return 4
    }

    override fun getTitleResId(): Int {
        return R.string.settings_accessories
    }

    /**
     * The channel division choices (moved from the second copy, ui/fragment/SettingAccessoriesFragment.java):
     * option ids 1 to 3 are the mainSide values configureChannelDivision takes.
     */
    enum class ButtonChannelDivisionActionEnum(val optionId: Int, private val optionMessageId: Int) {
        OFF(1, R.string.audio_panning_setting_channel_division_off),
        ALWAYS_DIVIDED(2, R.string.audio_panning_setting_channel_always_divided),
        PARTIALLY_DIVIDED(3, R.string.audio_panning_setting_channel_partially_divided);

        /**
         * The label is resolved through the given context's resources each time it is called, not
         * cached.
         */
        fun getMessage(context: android.content.Context): String = context.resources.getString(optionMessageId)
    }
}
