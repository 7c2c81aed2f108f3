/*
 * Shows the top-level settings list and sends each row tap to SettingActivity with a fragment_key
 * extra that names the screen to open. onCreateView inflates the layout and checks that every
 * required child view is present, then stores them in a ChannelCallViewBinding or throws.
 * onViewCreated registers click handlers and observes the view model state. bindView maps a tapped
 * row to its screen, and onClick opens the availability dialog. The binding field is shared by all
 * of these callbacks and is set only between onCreateView and onDestroyView, so each binding!! use
 * relies on that window.
 */
package app.settings

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import alarm.audio.ValviRoSnoozeController
import app.network.NetworkSettingsHelper as NetworkUtil
import app.network.ViewBinder
import app.databinding.ChannelCallViewBinding
import androidx.appcompat.app.AlertDialog
import logging.LogHelper
import app.ixnotro.SettingsValviRoViewModel
import text.StringFormatter as LogAppender
import dialogs.DialogHelper
import app.util.UiHelpers
import app.util.PermissionUtil2
import app.util.NotificationDialogUtil.hideNotificationDisabledDialog
import app.util.PermissionUtil2.isNotificationAllowed
import app.util.NotificationDialogUtil.showNotificationDisabledDialog
import androidx.viewbinding.ViewBindings
import text.StringFormatter
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.SettingActivity
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.setting.NormalSettingItemView
import java.util.ArrayList
import java.util.Arrays

class SettingListFragment : BaseSettingsFragment(), ViewBinder, View.OnClickListener {

    /**
     * Literal identifier that BaseSettingsFragment gets for this screen, beside the literal title
     * resource below.
     */
    override fun getFragmentId(): Int = 16
    override fun getTitleResId(): Int = 2132017770
    /**
     * Assigned in onCreateView through ViewModelProvider, so it is scoped to this fragment and
     * kept across configuration changes. Reading it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SettingsValviRoViewModel


    /**
     * Keeps the last availability dialog built by onClick, so a repeated tap can check isShowing
     * and skip building a second dialog.
     */
    @JvmField var availabilityDialog: AlertDialog? = null
    /**
     * Index preselected in the availability dialog. onClick sets it to 0 or 1 from the stored
     * availability and leaves it unchanged for any other stored value, so it starts at 0.
     */
    @JvmField var availabilitySelection = 0
    /**
     * Set at the end of onCreateView and cleared in onDestroyView and onDestroy.
     * checkNotificationAllowed, onViewCreated, bindView and onClick all dereference it with !!, so
     * they must run only while the view exists.
     */
    @JvmField var binding: ChannelCallViewBinding? = null
    /**
     * Looks up each required child by id in a fixed order and sets missingId just before each
     * lookup. The first absent view is therefore the one named in the exception at the end. Only
     * when every lookup succeeds is the binding built and the root returned, so a partly bound
     * view is never returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingListFragment", "onCreateView"), "SETTINGS|SETTINGS_USER",
            " Settings List Screen is displayed "
        )

        // Assigned here, before onViewCreated runs, because onViewCreated subscribes to
        // viewModel.state and would fail on an unset lateinit.
        viewModel = ViewModelProvider(this)[SettingsValviRoViewModel::class.java]

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself. The root is later cast to RelativeLayout for the binding.
        val root = inflater.inflate(2131558715, container, false)
        // id of the view being looked up, reported if it is missing
        var missingId = R.id.fragment_setting_list_view
        val fragmentSettingListView =
            ViewBindings.findChildViewById(root, R.id.fragment_setting_list_view) as LinearLayout?
        if (fragmentSettingListView != null) {
            missingId = R.id.title
            val subTitleTv = ViewBindings.findChildViewById(root, R.id.title) as CustomFontTextView?
            if (subTitleTv != null) {
                missingId = R.id.subTitleScrollView
                val subTitleScrollView = ViewBindings.findChildViewById(root, R.id.subTitleScrollView) as ScrollView?
                if (subTitleScrollView != null) {
                    missingId = R.id.fragment_setting_list_availability_icon_img
                    val availabilityIconImg =
                        ViewBindings.findChildViewById(root, R.id.fragment_setting_list_availability_icon_img) as LinearLayout?
                    if (availabilityIconImg != null) {
                        missingId = R.id.fragment_setting_list_availability_spinner
                        val availabilitySpinner =
                            ViewBindings.findChildViewById(root, R.id.fragment_setting_list_availability_spinner) as Button?
                        if (availabilitySpinner != null) {
                            missingId = R.id.fragment_setting_list_availability_tv
                            // Like subTitleScrollView, this view must exist or creation fails, but
                            // it is not passed to ChannelCallViewBinding, so binding gives no
                            // access to it.
                            val availabilityTv = ViewBindings.findChildViewById(root, R.id.fragment_setting_list_availability_tv) as CustomFontTextView?
                            if (availabilityTv != null) {
                                missingId = R.id.linearLayout_lone_worker_available
                                val linearLayout_lone_worker_available =
                                    ViewBindings.findChildViewById(root, R.id.linearLayout_lone_worker_available) as LinearLayout?
                                if (linearLayout_lone_worker_available != null) {
                                    missingId = R.id.linearLayout_Linear_ItemAlarm
                                    val linearLayout_Linear_ItemAlarm =
                                        ViewBindings.findChildViewById(root, R.id.linearLayout_Linear_ItemAlarm) as LinearLayout?
                                    if (linearLayout_Linear_ItemAlarm != null) {
                                        missingId = R.id.setting_list_belvivo_detection
                                        val belvivoDetection =
                                            ViewBindings.findChildViewById(root, R.id.setting_list_belvivo_detection) as NormalSettingItemView?
                                        if (belvivoDetection != null) {
                                            missingId = R.id.setting_list_lone_worker
                                            val valviRo = ViewBindings.findChildViewById(root, R.id.setting_list_lone_worker) as NormalSettingItemView?
                                            if (valviRo != null) {
                                                missingId = R.id.setting_list_options
                                                val options = ViewBindings.findChildViewById(root, R.id.setting_list_options) as NormalSettingItemView?
                                                if (options != null) {
                                                    missingId = R.id.setting_list_network_sms
                                                    val networkSms = ViewBindings.findChildViewById(root, R.id.setting_list_network_sms) as NormalSettingItemView?
                                                    if (networkSms != null) {
                                                        missingId = R.id.setting_list_storage
                                                        val storage = ViewBindings.findChildViewById(root, R.id.setting_list_storage) as NormalSettingItemView?
                                                        if (storage != null) {
                                                            missingId = R.id.notificationSetting
                                                            val notification =
                                                                ViewBindings.findChildViewById(root, R.id.notificationSetting) as NormalSettingItemView?
                                                            if (notification != null) {
                                                                missingId = R.id.setting_list_voice_settings
                                                                val voiceSettings = ViewBindings.findChildViewById(root, R.id.setting_list_voice_settings) as NormalSettingItemView?
                                                                if (voiceSettings != null) {
                                                                    missingId = R.id.setting_list_privacy
                                                                    val privacy = ViewBindings.findChildViewById(root, R.id.setting_list_privacy) as NormalSettingItemView?
                                                                    if (privacy != null) {
                                                                        missingId = R.id.setting_list_message_settings
                                                                        val messageSettings = ViewBindings.findChildViewById(root, R.id.setting_list_message_settings) as NormalSettingItemView?
                                                                        if (messageSettings != null) {
                                                                            missingId = R.id.setting_list_video_settings
                                                                            val videoSettings = ViewBindings.findChildViewById(root, R.id.setting_list_video_settings) as NormalSettingItemView?
                                                                            if (videoSettings != null) {
                                                                                missingId = R.id.setting_list_accessories
                                                                                val accessories = ViewBindings.findChildViewById(root, R.id.setting_list_accessories) as NormalSettingItemView?
                                                                                if (accessories != null) {
                                                                                    missingId = R.id.setting_mobile_configuration
                                                                                    val settingMobileConfiguration = ViewBindings.findChildViewById(root, R.id.setting_mobile_configuration) as NormalSettingItemView?
                                                                                    if (settingMobileConfiguration != null) {
                                                                                        missingId = R.id.fragment_setting_list_advanced_telephony
                                                                                        val advancedTelephony = ViewBindings.findChildViewById(root, R.id.fragment_setting_list_advanced_telephony) as NormalSettingItemView?
                                                                                        if (advancedTelephony != null) {
                                                                                            missingId = R.id.active_call
                                                                                            val activeCall = ViewBindings.findChildViewById(root, R.id.active_call) as Button?
                                                                                            if (activeCall != null) {
                                                                                                missingId = R.id.settings_mobile_configuration
                                                                                                val settingsMobileConfiguration = ViewBindings.findChildViewById(root, R.id.settings_mobile_configuration) as Button?
                                                                                                if (settingsMobileConfiguration != null) {
                                                                                                    // The constructor takes views by position. Swapping
                                                                                                    // two NormalSettingItemView arguments would still
                                                                                                    // compile but bind the wrong rows, so the order must
                                                                                                    // follow the constructor.
                                                                                                    binding = ChannelCallViewBinding(
                                                                                                        root as RelativeLayout,
                                                                                                        fragmentSettingListView,
                                                                                                        subTitleTv,
                                                                                                        availabilityIconImg,
                                                                                                        availabilitySpinner,
                                                                                                        linearLayout_lone_worker_available,
                                                                                                        linearLayout_Linear_ItemAlarm,
                                                                                                        belvivoDetection,
                                                                                                        valviRo,
                                                                                                        options,
                                                                                                        networkSms,
                                                                                                        storage,
                                                                                                        notification,
                                                                                                        voiceSettings,
                                                                                                        privacy,
                                                                                                        messageSettings,
                                                                                                        videoSettings,
                                                                                                        accessories,
                                                                                                        settingMobileConfiguration,
                                                                                                        advancedTelephony
                                                                                                    )
                                                                                                    return root
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns missingId into a
        // readable name: for example, if the storage row is missing, the message ends with the
        // resource name of R.id.setting_list_storage.
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    override fun onDestroy() {
        // Asks the shared ValviRoSnoozeController instance to dismiss its dialog while this
        // fragment is being destroyed, before the base class teardown runs.
        ValviRoSnoozeController.getInstance().dismissDialog()
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases references to the destroyed view hierarchy, because a
        // fragment instance can outlive its view, for example on the back stack.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the notification row and dialog reflect permission changes made
        // while the fragment was paused.
        checkNotificationAllowed()
    }

    /**
     * Reads the notification state once and logs both flags. It hides the notification-disabled
     * dialog when notifications are allowed and shows the notification row description only when
     * both flags are true. For example, allowed true and full-screen false hides the dialog but
     * keeps the description hidden, because true && false is false.
     */
    private fun checkNotificationAllowed() {
        val notificationState = PermissionUtil2.getNotificationState(requireContext())
        val delegate = STWLoggerHelper.LOGGER
        val pair = Pair.create("SettingListFragment", "checkNotificationAllowed")
        val builder = StringBuilder("isNotificationAllowed = ")
        val isNotificationAllowed = notificationState.notificationsAllowed
        LogAppender.appendAndLog(builder, isNotificationAllowed, delegate, pair, "SETTINGS|SETTINGS_USER")
        val fullscreenPair = Pair.create("SettingListFragment", "checkNotificationAllowed")
        val fullscreenBuilder = StringBuilder("isNotificationFullscreenAllowed = ")
        val isFullscreenAllowed = notificationState.fullscreenAllowed
        LogAppender.appendAndLog(fullscreenBuilder, isFullscreenAllowed, delegate, fullscreenPair, "SETTINGS|SETTINGS_USER")
        if (isNotificationAllowed) {
            hideNotificationDisabledDialog()
        }
        // The description needs both permissions. Notifications alone are not enough, which
        // matches bindView sending that case to the disabled dialog.
        binding!!.notificationSetting.setDescriptionVisible(isNotificationAllowed && isFullscreenAllowed)
    }

    /**
     * Runs after onCreateView has set binding. It wires every row and the availability button to
     * this fragment, except the more-settings row, and starts observing state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewBinding = binding!!
        // The privacy row is removed from the layout. Its listener is still registered below and
        // its bindView branch is kept.
        viewBinding.settingListPrivacy.visibility = View.GONE
        (viewBinding.availabilitySpinner as Button).setOnClickListener(this)
        viewBinding.settingListLoneWorker.setOnSettingClickListener(this)
        (viewBinding.settingListOptions as NormalSettingItemView).setOnSettingClickListener(this)
        (viewBinding.settingListNetworkSms as NormalSettingItemView).setOnSettingClickListener(this)
        (viewBinding.settingListStorage as NormalSettingItemView).setOnSettingClickListener(this)
        (viewBinding.notificationSetting as NormalSettingItemView).setOnSettingClickListener(this)
        (viewBinding.settingListVoiceSettings as NormalSettingItemView).setOnSettingClickListener(this)
        viewBinding.fragmentSettingListAdvancedTelephony.setOnSettingClickListener(this)
        (viewBinding.settingListMessageSettings as NormalSettingItemView).setOnSettingClickListener(this)
        (viewBinding.settingListVideoSettings as NormalSettingItemView).setOnSettingClickListener(this)
        (viewBinding.settingListAccessories as NormalSettingItemView).setOnSettingClickListener(this)
        viewBinding.settingListPrivacy.setOnSettingClickListener(this)
        (viewBinding.settingMobileConfiguration as NormalSettingItemView).setOnSettingClickListener(this)
        (viewBinding.settingListBelvivoDetection as NormalSettingItemView).setOnSettingClickListener(this)
        viewBinding.customizeAppItem.setOnSettingClickListener(this)
        // This is the one row given its own MoreSettingsClickListener instead of this fragment.
        viewBinding.moreSettingsItem.setOnSettingClickListener(MoreSettingsClickListener(this))
        val observer = SettingListStateObserver(this@SettingListFragment)
        // distinctUntilChanged drops states equal to the last one delivered. Observing with
        // viewLifecycleOwner removes the observer when the view is destroyed, so updates stop
        // together with the binding.
        this.viewModel.state.asLiveData().distinctUntilChanged().observe(
            viewLifecycleOwner,
            observer
        )
        this.view?.let {
            // Padding for the system bars is applied here at creation and again in
            // onConfigurationChanged, so insets are recalculated after rotation.
            UiHelpers.applySystemBarPadding(it)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.let {
            UiHelpers.applySystemBarPadding(it)
        }
    }

    /**
     * Builds one intent to SettingActivity, and each branch adds the fragment_key of its screen.
     * For example, a tap on the storage row starts SettingActivity with fragment_key
     * storage_network. A view that matches no branch starts nothing. The notification row may show
     * a dialog instead of navigating.
     */
    override fun bindView(view: View?) {
        val intent = Intent(activity, SettingActivity::class.java)
        val viewBinding = binding!!

        // when compares the argument with each bound view in turn, and each row appears in exactly
        // one branch, so one tap starts at most one activity.
        when (view) {
            viewBinding.settingListOptions -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " settingListOptions is pressed : "
                )
                intent.putExtra("fragment_key", "options")
                startActivity(intent)
            }
            viewBinding.settingListNetworkSms -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " settingListNetworkSms is pressed : "
                )
                intent.putExtra("fragment_key", "smsfalback")
                startActivity(intent)
            }
            viewBinding.settingListStorage -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " settingListStorage is pressed : "
                )
                intent.putExtra("fragment_key", "storage_network")
                startActivity(intent)
            }
            viewBinding.notificationSetting -> {
                // This value is only logged. The branch below decides from a fresh
                // getNotificationState call.
                val isNotificationAllowed = isNotificationAllowed(requireContext())
                val delegate = STWLoggerHelper.LOGGER
                LogHelper.logValue(
                    "isNotificationAllowed = ",
                    isNotificationAllowed,
                    delegate,
                    Pair.create("SettingListFragment", "onSettingClicked"),
                    "SETTINGS|SETTINGS_USER"
                )
                val notificationState = PermissionUtil2.getNotificationState(requireContext())
                // There are three outcomes. Both permissions granted opens notification_alert.
                // Notifications granted but full-screen denied shows the disabled dialog with
                // true. Notifications denied shows it with false, using the activity as context.
                if (notificationState.notificationsAllowed) {
                    if (!notificationState.fullscreenAllowed) {
                        showNotificationDisabledDialog(requireContext(), true)
                    } else {
                        intent.putExtra("fragment_key", "notification_alert")
                        startActivity(intent)
                    }
                } else {
                    // activity is null when the fragment is detached. In that case no dialog is
                    // shown and only a warning is logged.
                    val dialogContext = activity
                    if (dialogContext != null) {
                        showNotificationDisabledDialog(
                            dialogContext,
                            false
                        )
                    } else {
                        delegate.w(
                            Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                            " activity is null"
                        )
                    }
                }
            }
            viewBinding.settingListVoiceSettings -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " settingListVoiceSettings is pressed : "
                )
                intent.putExtra("fragment_key", "voice_settings_fragment")
                startActivity(intent)
            }
            viewBinding.fragmentSettingListAdvancedTelephony -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " mAdvancedTelephony is pressed : "
                )
                intent.putExtra("fragment_key", "advanced_telephony_settings_fragment")
                startActivity(intent)
            }
            viewBinding.settingListMessageSettings -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " settingListMessageSettings is pressed : "
                )
                intent.putExtra("fragment_key", "message_settings_fragment")
                startActivity(intent)
            }
            viewBinding.settingListVideoSettings -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " settingListVoiceSettings is pressed : "
                )
                intent.putExtra("fragment_key", "video_settings_fragment")
                startActivity(intent)
            }
            viewBinding.settingListAccessories -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " settingListAccessories is pressed : "
                )
                intent.putExtra("fragment_key", "accessories_fragment")
                startActivity(intent)
            }
            viewBinding.settingListPrivacy -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    "settingListPrivacy is pressed : "
                )
                intent.putExtra("fragment_key", "privacy")
                startActivity(intent)
            }
            viewBinding.settingMobileConfiguration -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " settingMobileConfiguration is pressed : "
                )
                intent.putExtra("fragment_key", "mobile_configuration")
                startActivity(intent)
            }
            // SettingActivity shows CustomizeAppFragment for this key; this row is its only entry.
            viewBinding.customizeAppItem -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    " customizeAppItem is pressed : "
                )
                intent.putExtra("fragment_key", "customize_app")
                startActivity(intent)
            }
            viewBinding.settingListBelvivoDetection -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    "settingListBelvivoDetection is pressed : "
                )
                intent.putExtra("fragment_key", "belvivo_detection_settings_fragment")
                startActivity(intent)
            }
            viewBinding.settingListLoneWorker -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
                    "settingListValviRo is pressed : "
                )
                intent.putExtra("fragment_key", "lone_worker_settings_fragment")
                // The extra is the string "false", not a boolean, so the receiver must read it
                // with getStringExtra.
                intent.putExtra(
                    "lone_worker_settings_fragment_from_notification",
                    "false"
                )
                startActivity(intent)
            }
        }
    }

    /**
     * Handles only the availability button. Any other view passed in does nothing.
     */
    override fun onClick(v: View) {
        if (v == binding!!.availabilitySpinner) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("SettingListFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER",
                " binding.fragmentSettingListAvailabilitySpinner is pressed : "
            )
            // Prevents stacking a second dialog on repeated taps. Once the previous dialog is
            // dismissed, a new one is built from the current stored availability.
            if (availabilityDialog == null || !availabilityDialog!!.isShowing) {
                val isConnected = NetworkUtil.isConnected(
                    context
                )
                LogHelper.logValue(
                    " isConnected value : ", isConnected, STWLoggerHelper.LOGGER,
                    Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS"
                )
                // Without a connection, no dialog is built and a long toast is shown instead.
                if (!isConnected) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("SettingListFragment", "showAvailabilityDialog"),
                        "SETTINGS",
                        " Network unavailable "
                    )
                    Toast.makeText(
                        activity,
                        2132018542,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    val availabilityChoices =
                        activity!!.resources.getStringArray(2130903070)
                    val availability = STWAccountSettings.getInstance()
                        .getUserAvailability(requireContext())
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS",
                        " geolocationUserAvailability value : $availability"
                    )
                    val availabilityValue = availability.toInt()
                    LogHelper.logValue(
                        " availability value : ", availabilityValue, STWLoggerHelper.LOGGER,
                        Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS"
                    )
                    // Only 0 and 1 change the preselection. For example, a stored 1 preselects the
                    // second choice, while a stored 2 leaves availabilitySelection at the previous
                    // value, 0 on first use.
                    when (availabilityValue) {
                        0 -> availabilitySelection = 0
                        1 -> availabilitySelection = 1
                    }
                    val title = activity!!.resources.getString(2132018927)
                    // The choices are copied into an ArrayList for the dialog, and the original
                    // array is also passed to AvailabilityDialogOkListener.
                    val choiceList = ArrayList(Arrays.asList(*availabilityChoices))
                    // The click, OK and cancel listeners all get this fragment, and its
                    // availabilitySelection and availabilityDialog fields are public through
                    // @JvmField. The result is stored so the check above can see whether it is
                    // showing.
                    availabilityDialog = DialogHelper.createSingleChoiceDialog(
                        activity!!, // context
                        title,
                        null,
                        choiceList,
                        availabilitySelection,
                        2132017766,
                        2132017763,
                        true,
                        AvailabilityDialogClickListener(this),
                        AvailabilityDialogOkListener(this, availabilityChoices),
                        AvailabilityDialogCancelListener(this)
                    )
                }
            }
        }
    }

}
