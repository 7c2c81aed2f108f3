/*
 * Builds a settings screen of switches and option buttons, binds each one to a listener object,
 * and reads its state from the geolocation, contact, beacon and account managers and from shared
 * preferences. The `init` block creates every listener and both activity-result launchers up
 * front. `onCreateView` then binds views and attaches those listeners, registers the
 * display-name-order listener (removed again in `onDestroy`) and observes the view model's
 * contacts state. Every option dialog is stored in the single `mAlertDialog` field, and each
 * button opens its dialog only when no stored dialog is showing, so at most one is open at a time.
 * Geolocation rule refreshes post their view changes to the main looper. Public-visibility changes
 * are guarded by a busy flag and a 500 ms debounce before the contact manager is called.
 */
package app.settings

import text.StringFormatter
import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import com.dormeren.smartms.R
import app.config7.AppConfig
import app.dialog.DialogHelper
import app.dispatch3.DialogClickListener2
import androidx.core.graphics.Insets
import app.ixnotro.HomeViewModel
import app.network.NetworkSettingsHelper
import preferences.PreferenceHelper
import com.google.zxing.integration.android.IntentIntegrator
import androidx.appcompat.app.AlertDialog
import app.util.CommonUtil
import app.util.DateUtils2
import app.util.PermissionUtil
import app.util.StringUtils
import app.util.UiHelpers
import logging.LogHelper
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener as SwitchResponseListener
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import androidx.lifecycle.asLiveData
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Displays general settings options:
 * - Enable geolocation feature.
 * - Enable directory feature.
 */
class SettingOptionsFragment : BaseSettingsFragment(), View.OnClickListener {
    /**
     * Reference on parent's scroll view.
     */
    lateinit var mScrollView: ScrollView
    /**
     * Bound to `R.id.profile_switch` in onCreateView; its checked-change events go to
     * mProfileToggleListener.
     */
    lateinit var mProfileSwitch: SwSwitch
    /**
     * Bound to `R.id.visibility_switch`; its checked-change events go to
     * mVisibilityToggleListener.
     */
    lateinit var mVisibilitySwitch: SwSwitch
    /**
     * Bound to `R.id.notification_switch`; its checked-change events go to
     * mNotificationToggleListener.
     */
    lateinit var mNotificationSwitch: SwSwitch
    lateinit var mProfileRow: LinearLayout
    lateinit var mStatusRow: LinearLayout
    lateinit var mTagRow: LinearLayout
    lateinit var mNotificationRow: LinearLayout
    lateinit var mPrivacyRow: LinearLayout
    /**
     * Bound to `R.id.privacy_switch`; its checked-change events go to mPrivacyToggleListener.
     */
    lateinit var mPrivacySwitch: SwSwitch

    /**
     * The state of the Geolocation switch.
     */
    lateinit var mGeolocationSwitch: SwSwitch

    /**
     * Geolocation button.
     */
    lateinit var mGeolocationButton: Button
    /**
     * Row views below are only looked up in onCreateView; the code shown here attaches no listener
     * to them.
     */
    lateinit var mChannelRow: LinearLayout
    lateinit var callForwardRow: LinearLayout
    /**
     * Bound to `R.id.display_name_switch`; its checked-change events go to
     * mReverseOrderToggleListener, not to mDisplayNameToggleListener.
     */
    lateinit var mDisplayNameSwitch: SwSwitch
    lateinit var mGeolocationRow: LinearLayout
    lateinit var mGeolocationContainer: LinearLayout
    /**
     * Clicks go to onClick, which opens the checkbox dialog for the `BeaconBluetoothAlertPopup`
     * preference.
     */
    lateinit var mDisplayNameButton: Button
    lateinit var mDisplayNameRow: LinearLayout

    /**
     * Reverse order row.
     */
    lateinit var mReverseOrderRow: LinearLayout

    /**
     * Reverse order switch.
     */
    lateinit var mReverseOrderSwitch: SwSwitch

    /**
     * Reverse order label.
     */
    lateinit var mReverseOrderLabel: TextView
    lateinit var mChannelOptionsText: CustomFontTextView
    lateinit var mChannelOptionsDivider: View

    /**
     * A reference on the directory switch.
     */
    lateinit var mDirectorySwitch: SwSwitch

    /**
     * A reference on the directory row.
     */
    lateinit var mDirectoryRow: LinearLayout

    /**
     * The button opening the "Ask owner question" options.
     */
    lateinit var mOwnerDialogButton: Button

    /**
     * Ask owner row.
     */
    lateinit var mOwnerRow: LinearLayout

    /**
     * Channel options button.
     */
    lateinit var mChannelOptionsButton: Button
    /**
     * Clicks go to onClick, which opens the two-option checkbox dialog for the call-forward
     * preferences.
     */
    lateinit var mCallsOptionsButton: Button
    lateinit var mProcessRow: LinearLayout

    /**
     * The process cleaning row.
     */
    lateinit var mProcessCleaningRow: LinearLayout
    lateinit var mAvailabilityRow: LinearLayout
    /**
     * Clicks go to onClick, which opens the single-option dialog for the
     * `ask_again_user_availability` preference.
     */
    lateinit var mAvailabilityButton: Button

    /**
     * The block visibility row.
     */
    lateinit var mVisibilityRow: LinearLayout

    /**
     * Clicks on this row start the QR code scan through startQRCodeScan.
     */
    lateinit var mBeaconRow: LinearLayout
    /**
     * Last value requested through changePublicVisibility; it is stored before the contact manager
     * call so the result callback can read it.
     */
    var mPublicVisibility: Boolean = false
    /**
     * The only nullable row field; it is still assigned in onCreateView from `R.id.calls_layout`.
     */
    var mCallsRow: LinearLayout? = null
    /**
     * Clicks go to onClick, which opens the two-choice display name order dialog.
     */
    lateinit var mDisplayNameOrderButton: Button

    /**
     * A reference of the AlertDialog object.
     */
    var mAlertDialog: AlertDialog? = null

    /**
     * The geolocation rule label.
     */
    lateinit var mActiveGeolocationTrackingRuleTextView: TextView
    /**
     * Preselected index of the geolocation rule dialog, set each time that dialog is built. It
     * equals the rule count when no rule is active (the appended extra entry), and it stays -1
     * when the active rule's UUID matches no listed rule.
     */
    var mSelectedActiveRuleIndex = 0

    /**
     * The listener switch in geolocation feature.
     */
    val mDisplayNameToggleListener: SettingOptionsListener

    // ProfileSwitch callbacks
    /**
     * The listener of profile switch callback.
     */
    val mProfileToggleListener: SettingOptionsListener

    // Visibility Switch callbacks
    /**
     * The listener of visibility switch callback.
     */
    val mVisibilityToggleListener: SettingOptionsListener

    // Notification Switch callbacks
    /**
     * The listener of notification switch callback.
     */
    val mNotificationToggleListener: SettingOptionsListener

    /**
     * The listener of privacy switch callback.
     */
    val mPrivacyToggleListener: SettingOptionsListener

    /**
     * Created with selector 4 and attached to mDisplayNameSwitch in onCreateView.
     */
    val mReverseOrderToggleListener: SettingOptionsListener

    /**
     * A reference of viewModel [HomeViewModel].
     */
    lateinit var viewModel: HomeViewModel

    /**
     * Created with selector 7 and attached to mReverseOrderSwitch in onCreateView.
     */
    val mReverseSwitchListener: SettingOptionsListener

    /**
     * A reference on the list of tracking rules.
     */
    var mTrackingRulesItemList: List<GeolocTrackingRulesItem>? = null

    /**
     * A reference on the list of string rules object.
     */
    var mItemStringList: ArrayList<String?>? = null

    /**
     * The process click lock.
     */
    var mProcessClickLock = false

    /**
     * The switch pending.
     */
    var mSwitchPending = false

    /**
     * The process click.
     */
    val mProcessClick = AtomicBoolean(true)

    /**
     * The last click time.
     */
    val mLastClickTime = AtomicLong(0)

    var mClicked = false

    /**
     * The reference listener on the display name order update event.
     */
    val mDisplayNameOrderListener: DisplayNameOrderListener

    // BEACON callbacks
    lateinit var mBeaconSwitch: SwSwitch

    /**
     * Holds the callback notified with the public visibility result.
     */
    var mSwitchResponseRevertListener: SwitchResponseListener? = null

    /**
     * The deep link path.
     */
    var mDeepLinkPath: String? = null
    /**
     * Permission-request launcher; its result is delivered to a SettingOptionsListener built with
     * selector 8.
     */
    val mResultLauncher: ActivityResultLauncher<*>
    /**
     * Launcher for the QR scan intent; its result goes to a SettingOptionsListener built with
     * selector 0, not to onActivityResult.
     */
    val mScanActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Initialise the listeners and the activity result launchers.
     */
    init {
        // Each SettingOptionsListener gets this fragment and a distinct integer, so one class
        // serves several controls. The activity-result launchers are registered here, in the
        // initializer, because the Activity Result API requires registration before the fragment
        // is started.
        mDisplayNameToggleListener = SettingOptionsListener(this, 1)
        mProfileToggleListener = SettingOptionsListener(this, 2)
        mVisibilityToggleListener = SettingOptionsListener(this, 3)
        mNotificationToggleListener = SettingOptionsListener(this, 5)
        mPrivacyToggleListener = SettingOptionsListener(this, 6)
        mReverseOrderToggleListener = SettingOptionsListener(this, 4)
        mReverseSwitchListener = SettingOptionsListener(this, 7)
        mDisplayNameOrderListener = DisplayNameOrderListener(this)
        mResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission(), SettingOptionsListener(this, 8)::onActivityResult)
        mScanActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingOptionsListener(this, 0)::onActivityResult)
    }

    /**
     * Refresh on geolocation activation rule.
     */
    fun refreshTrackingRulesSection() {
        // requireContext below throws when the fragment is not attached, so an unattached call
        // only logs an error and returns without touching the views.
        if (!isAdded) {
            STWLoggerHelper.LOGGER.e(
                Pair.create(
                    "SettingOptionsFragment",
                    "refreshActiveTrackingRulesSection"
                ), "SETTINGS|SETTINGS_USER",
                "refreshActiveTrackingRulesSection : fragment not yet attached to the activity"
            )
            return
        }
        val logger = STWLoggerHelper.LOGGER
        logger.i(
            Pair.create(
                "SettingOptionsFragment",
                "refreshActiveTrackingRulesSection"
            ), "SETTINGS|SETTINGS_USER",
            "refresh Active TrackingRules section"
        )
        // The next five reads from STWGeolocationManager feed the visibility decision further
        // down; each value is logged as it is read.
        val isGeolocationActivated: Boolean =
            STWGeolocationManager.getInstance().isGeolocationEnabled(requireContext())
        logger.d(
            Pair.create(
                "SettingOptionsFragment",
                "refreshActiveTrackingRulesSection"
            ), "SETTINGS|SETTINGS_USER",
            " isGeolocationActivated value $isGeolocationActivated"
        )
        // Widened to Long so it can be compared with 0L in the visibility test.
        val subscriberDataStatus: Long =
            STWGeolocationManager.getInstance().getGeolocationStatus(requireContext()).toLong()
        logger.d(
            Pair.create(
                "SettingOptionsFragment",
                "refreshActiveTrackingRulesSection"
            ), "SETTINGS|SETTINGS_USER",
            LogHelper.withPrefix(subscriberDataStatus, " subscriberDataStatus value : ")
        )
        val allowGeolocationTrackingRules: Boolean =
            STWGeolocationManager.getInstance().isGeolocationTrackingRulesEnabled(requireContext())
        logger.d(
            Pair.create(
                "SettingOptionsFragment",
                "refreshActiveTrackingRulesSection"
            ), "SETTINGS|SETTINGS_USER",
            " allowGeolocationTrackingRules value : $allowGeolocationTrackingRules"
        )
        val canChangeGeolocationTrackingRules: Boolean =
            STWGeolocationManager.getInstance().isChangingTrackingRulesEnabled(requireContext())
        logger.d(
            Pair.create(
                "SettingOptionsFragment",
                "refreshActiveTrackingRulesSection"
            ), "SETTINGS|SETTINGS_USER",
            " canChangeGeolocationTrackingRules value : $canChangeGeolocationTrackingRules"
        )
        val activeGeolocationTrackingRule: GeolocTrackingRulesItem? =
            STWGeolocationManager.getInstance().getActiveGeolocationTrackingRule(requireContext())
        // Stays null when there is no active rule, which makes the UUID test below count as empty.
        var activeGeolocationTrackingRuleUuid: String? = null
        if (activeGeolocationTrackingRule != null) {
            activeGeolocationTrackingRuleUuid = activeGeolocationTrackingRule.trackingRuleUuid
        }
        LogHelper.logValue(
            " activeGeolocationTrackingRule value : ",
            activeGeolocationTrackingRuleUuid,
            logger,
            Pair.create(
                "SettingOptionsFragment",
                "refreshActiveTrackingRulesSection"
            ),
            "SETTINGS|SETTINGS_USER"
        )
        // The rule section is shown only when geolocation is on, the status is non-zero, tracking
        // rules are allowed, and either rules may be changed or a rule is active. For example,
        // with geolocation on, status 1, rules allowed, changes forbidden and no active rule,
        // control falls to the else branch.
        if (isGeolocationActivated && subscriberDataStatus != 0L && allowGeolocationTrackingRules
            && (canChangeGeolocationTrackingRules || !StringUtils.isEmpty(
                activeGeolocationTrackingRuleUuid
            ))
        ) {
            // The row's visibility task receives canChangeGeolocationTrackingRules. It is posted
            // to the main looper so the view is touched on the UI thread whatever thread calls
            // this method.
            Handler(Looper.getMainLooper()).post(
                pellanor.GeolocationRowVisibilityTask(
                    this, canChangeGeolocationTrackingRules
                )
            )
            // The label text is built on the calling thread before posting. With no active rule it
            // uses the same string resource that onClick appends as the last entry of the rule
            // dialog.
            val ruleText: String = if (activeGeolocationTrackingRule == null) {
                getString(2132019074)
            } else {
                describeTrackingRule(activeGeolocationTrackingRule)
            }
            // Posted separately from the visibility task above; both go to the same main-looper
            // queue and run in posting order.
            Handler(Looper.getMainLooper()).post {
                mActiveGeolocationTrackingRuleTextView.text = ruleText
                mActiveGeolocationTrackingRuleTextView.visibility = View.VISIBLE
            }
        } else {
            // In the else case only ViewUpdateRunnable with selector 1 is posted, and the label
            // text is left unchanged.
            Handler(Looper.getMainLooper()).post(ViewUpdateRunnable(this, 1))
        }
    }

    /**
     * Start QR code scanner.
     */
    fun startQRCodeScan() {
        //check and request camera permission
        if (!PermissionUtil.hasPermission(requireActivity(), Manifest.permission.CAMERA)) {
            // Without camera permission this branch only requests it with request code 512; the
            // scan is not started here, so it begins only on a later call once permission is held.
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingOptionsFragment", "startQRCodeScan"),
                "MY_BUSINESSWIDGET",
                "Request camera & microphone permissions for marshmallow device => cameraPermissionGranted = false"
            )
            PermissionUtil.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.CAMERA),
                512
            )
        } else {
            // Uses the ZXing IntentIntegrator to build the scan intent, limited to the QR_CODE
            // format.
            val scanOptions = IntentIntegrator(this.requireActivity())
            scanOptions.setDesiredBarcodeFormats(Arrays.asList("QR_CODE"))
            val extras = scanOptions.moreExtras
            // These extras, the orientation flag and the prompt text, are attached to the intent
            // produced by createScanIntent.
            scanOptions.addExtra("SCAN_ORIENTATION_LOCKED", false)
            scanOptions.addExtra("PROMPT_MESSAGE", "")
            // The request code is set on the integrator, but the intent is launched through
            // mScanActivityResultLauncher. Its result therefore arrives at the launcher's callback
            // rather than through onActivityResult.
            scanOptions.setRequestCode(49374)
            val intent = scanOptions.createScanIntent()
            mScanActivityResultLauncher.launch(intent)
        }
    }

    /**
     * Change the public visibility
     *
     * @param publicVisibility Set public visibility.
     * @param callback         The instance to notify the result.
     */
    fun changePublicVisibility(publicVisibility: Boolean, callback: SwitchResponseRevertListener) {
        // mProcessClick acts as a busy flag: while it is false, every call is refused at once with
        // onConfirmed(false), and no request is sent.
        if (!mProcessClick.get()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingOptionsFragment", "switchView"),
                "SETTINGS|SETTINGS_USER", "  processClick = false"
            )
            callback.onConfirmed(false)
            return
        }
        // A simple debounce. The stored time is overwritten even when the call is rejected, so a
        // burst of taps keeps being refused. Example: an accepted call at 1000 ms, a tap at 1300
        // ms (300 < 500, rejected, stored as 1300), then a tap at 1700 ms (400 < 500) is rejected
        // too. The first call compares against 0 and passes.
        val clickTime: Long = mLastClickTime.get()
        val currentTime = System.currentTimeMillis()
        mLastClickTime.set(currentTime)
        if (currentTime - clickTime < 500) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingOptionsFragment", "switchView"),
                "SETTINGS|SETTINGS_USER", "  clickTime < 500ms"
            )
            callback.onConfirmed(false)
            return
        }
        // The busy flag is cleared before the asynchronous request starts, so a second call
        // arriving during the request is refused by the check above.
        mProcessClick.set(false)
        val logger = STWLoggerHelper.LOGGER
        LogHelper.logValue(
            "  checked value = ", publicVisibility, logger,
            Pair.create("SettingOptionsFragment", "switchView"),
            "SETTINGS|SETTINGS_USER"
        )
        // The callback is kept in a field so the asynchronous result handler can confirm or revert
        // the switch that started the change.
        mSwitchResponseRevertListener = callback
        mPublicVisibility = publicVisibility
        val pair = Pair.create("SettingOptionsFragment", "switchView")
        LogHelper.logValue(
            " publicVisibility = ", mPublicVisibility, logger, pair,
            "SETTINGS|SETTINGS_USER"
        )
        // Marks a visibility request as in flight; PublicVisibilityCallback receives the contact
        // manager's answer.
        mSwitchPending = true
        STWContactManager.getInstance().setUserPublicVisibility(
            mPublicVisibility, PublicVisibilityCallback(this)
        )
    }

    /**
     * Receives the result of a started activity.
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data Intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val logger = STWLoggerHelper.LOGGER
        LogHelper.logValue(
            "requestCode ", requestCode, logger,
            Pair.create("SettingOptionsFragment", "onActivityResult"),
            "SETTINGS|SETTINGS_USER"
        )
        // Request code 1792 enables geolocation only if the system location setting is now on.
        // Codes 1823 and 1824 both enable the beacon service. Any other code is only logged.
        when (requestCode) {
            1792 -> {
                val isSystemLocationEnabled: Boolean = CommonUtil.isLocationEnabled(requireActivity())
                LogHelper.logValue(
                    "isSystemLocationEnabled = ", isSystemLocationEnabled, logger,
                    Pair.create("SettingOptionsFragment", "onActivityResult"),
                    "SETTINGS|SETTINGS_USER"
                )
                if (isSystemLocationEnabled) {
                    enableGeolocation()
                }
            }
            1823, 1824 -> {
                STWBeaconManager.getInstance().enableBeaconService(
                    requireActivity(), true, BeaconServiceCallback(this)
                )
            }
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // The checks below compare view identity one by one; at most one matches a given view.
        // Each dialog opens only when mAlertDialog is null or not showing, which keeps one dialog
        // on screen.
        if (v === mDisplayNameOrderButton) {
            if (mAlertDialog == null || !mAlertDialog!!.isShowing) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "SettingOptionsFragment",
                        "showDisplayNameOrderDialog"
                    ), "SETTINGS|SETTINGS_USER",
                    " show Display Name Order Dialog "
                )
                val options = arrayOf<CharSequence>(
                    context!!.getString(2132019215),
                    context!!.getString(2132019216)
                )
                val title = mDisplayNameOrderButton.text.toString()
                val checkedItem: Int
                // The checked position follows the contact manager: 1 when reverse name display is
                // enabled, otherwise 0, matching the order of the two options above.
                checkedItem =
                    if (STWContactManager.getInstance().isReverseContactNameDisplayEnabled(
                            context
                        )
                    ) {
                        1
                    } else {
                        0
                    }
                // OptionClickListener receives the button text as title and selector 1; the
                // returned dialog is kept so later clicks can see it is showing.
                mAlertDialog = DialogHelper.showSingleChoiceDialog(
                    context,
                    options,
                    checkedItem,
                    OptionClickListener(this, title, 1)
                )
            }
        }
        if (v === mChannelOptionsButton) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingOptionsFragment", "onAttachmentClick"),
                "SETTINGS|SETTINGS_USER",
                "Channel Options Button setting pressed"
            )
            val item1 = resources.getString(2132019167)
            val item2 = resources.getString(2132019168)
            // Both flags fall back to AppConfig fields when the preference has never been written.
            val askConfirmSwitchChannel: Boolean = PreferenceHelper.getPreferences(requireContext())
                .getBoolean(
                    "setting_ask_me_again_before_switch_channel",
                    AppConfig.enableDarkTheme
                )
            val askConfirmLeaveChannel: Boolean = PreferenceHelper.getPreferences(requireContext())
                .getBoolean("setting_ask_me_again_before_leave_channel", AppConfig.enableVoicemail)
            val items: Array<String>
            val states: BooleanArray
            // While mProcessClickLock is true only the second option and its state are offered, so
            // the arrays have one entry instead of two.
            if (mProcessClickLock) {
                items = arrayOf(item2)
                states = booleanArrayOf(askConfirmLeaveChannel)
            } else {
                items = arrayOf(item1, item2)
                states = booleanArrayOf(askConfirmSwitchChannel, askConfirmLeaveChannel)
            }
            if (mAlertDialog == null || !mAlertDialog!!.isShowing) {
                // The same states array instance goes to BooleanChoiceListener and
                // PreferenceSaveListener, so changes made to it through one are visible to the
                // other.
                mAlertDialog = DialogHelper.showCheckboxDialog(
                    requireActivity(),
                    getString(2132019059),
                    items,
                    states,
                    BooleanChoiceListener(states, 0),
                    PreferenceSaveListener(this, states, 2),
                    DialogClickListener2(24)
                )
            }
        }
        if (v === mOwnerDialogButton) {
            // Five flags read in a fixed key order; the last key defaults to true and the others
            // to AppConfig fields. This array is shared by the choice and save listeners below.
            val ownerSettingsStates = booleanArrayOf(
                PreferenceHelper.getPreferences(requireContext())
                    .getBoolean("ask_owner_dialog", AppConfig.showStatusBar),
                PreferenceHelper.getPreferences(requireContext())
                    .getBoolean(
                        "ask_cancel_owner_dialog",
                        AppConfig.showTypingIndicator
                    ),
                PreferenceHelper.getPreferences(requireContext())
                    .getBoolean(
                        "ask_complete_process_dialog",
                        AppConfig.enableReadReceipts
                    ),
                PreferenceHelper.getPreferences(requireContext()).getBoolean(
                    "ask_cancel_process_dialog",
                    AppConfig.enableGroupChat
                ),
                PreferenceHelper.getPreferences(requireContext())
                    .getBoolean("ask_process_auto_cleaning_dialog", true)
            )
            // Item labels come from a string-array resource and are passed with the states array
            // above.
            val ownerSettings = resources.getStringArray(2130903073)
            if (mAlertDialog == null || !mAlertDialog!!.isShowing) {
                mAlertDialog = DialogHelper.showCheckboxDialog(
                    requireActivity(),
                    getString(2132019059),
                    ownerSettings,
                    ownerSettingsStates,
                    BooleanChoiceListener(ownerSettingsStates, 2),
                    PreferenceSaveListener(this, ownerSettingsStates, 3),
                    DialogClickListener2(25)
                )
            }
        }
        if (v === mAvailabilityButton) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingOptionsFragment", "onAttachmentClick"),
                "SETTINGS|SETTINGS_USER",
                "Conversations with available contacts Options Button setting pressed"
            )
            val availabilityOption = arrayOf(resources.getString(2132019291))
            // A single option, defaulting to an AppConfig field when unset; its one-element state
            // array is shared by both listeners.
            val askForUserAvailability: Boolean = PreferenceHelper.getPreferences(requireContext())
                .getBoolean("ask_again_user_availability", AppConfig.enablePushNotifications)
            val availabilityOptionState = booleanArrayOf(askForUserAvailability)
            if (mAlertDialog == null || !mAlertDialog!!.isShowing) {
                mAlertDialog = DialogHelper.showCheckboxDialog(
                    requireActivity(),
                    getString(2132019059),
                    availabilityOption,
                    availabilityOptionState,
                    BooleanChoiceListener(availabilityOptionState, 3),
                    PreferenceSaveListener(this, availabilityOptionState, 4),
                    DialogClickListener2(26)
                )
            }
        }
        if (v === mCallsOptionsButton) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingOptionsFragment", "onAttachmentClick"),
                "SETTINGS|SETTINGS_USER",
                "mCallsOptionsButton Button setting pressed"
            )
            // Both call-forward flags default to false, and the array is shared with the listeners
            // built with selectors 4 and 0.
            val callsOptionsSetting = booleanArrayOf(
                PreferenceHelper.getPreferences(requireContext()).getBoolean(
                    "call_forward_save_settings_dont_show_again", false
                ),
                PreferenceHelper.getPreferences(requireContext()).getBoolean("call_forward_prompt_always_dont_show_again", false)
            )
            val callsOptionsSettingList = resources.getStringArray(2130903071)
            if (mAlertDialog == null || !mAlertDialog!!.isShowing) {
                mAlertDialog = DialogHelper.showCheckboxDialog(
                    requireActivity(),
                    getString(2132019059),
                    callsOptionsSettingList,
                    callsOptionsSetting,
                    BooleanChoiceListener(callsOptionsSetting, 4),
                    PreferenceSaveListener(this, callsOptionsSetting, 0),
                    DialogClickListener2(21)
                )
            }
        }
        if (v === mGeolocationButton) {
            // The rule dialog needs the network, so without a connection a toast is shown and
            // onClick returns; none of the later view checks can match this view anyway.
            if (!NetworkSettingsHelper.isConnected(context)) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingOptionsFragment", "onAttachmentClick"),
                    "SETTINGS|SETTINGS_USER",
                    "can not change activeGeolocationTrackingRule because no network available "
                )
                Toast.makeText(
                    requireActivity(),
                    2132018542,
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            val activeGeolocationTrackingRule =
                STWGeolocationManager.getInstance().getActiveGeolocationTrackingRule(requireContext())
            var activeGeolocationTrackingRuleUuid: String? = ""
            if (activeGeolocationTrackingRule != null) {
                activeGeolocationTrackingRuleUuid = activeGeolocationTrackingRule.trackingRuleUuid
            }
            // A null rule list is replaced with an empty one, so the dialog still opens, offering
            // only the appended extra entry.
            mTrackingRulesItemList = STWGeolocationManager.getInstance().getAllTrackingRules(requireContext())
            if (mTrackingRulesItemList == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("SettingOptionsFragment", "onAttachmentClick"),
                    "GEOLOC",
                    "tracking rules list is null "
                )
                mTrackingRulesItemList = ArrayList()
            }
            val trackingRulesList = mTrackingRulesItemList
            val size = trackingRulesList!!.size
            // Capacity is one more than the rule count to leave room for the extra entry added
            // after the loop.
            val trackingRulesDescription: MutableList<String> = ArrayList(size + 1)
            var activeRuleIndex = -1
            // Builds one description per rule in list order and records the index whose UUID
            // matches the active rule.
            for (i in trackingRulesList.indices) {
                trackingRulesDescription.add(
                    describeTrackingRule(
                        trackingRulesList[i]
                    )
                )
                if (!StringUtils.isEmpty(activeGeolocationTrackingRuleUuid) && activeGeolocationTrackingRuleUuid == trackingRulesList[i].trackingRuleUuid) {
                    activeRuleIndex = i
                }
            }
            // The extra last entry uses the same string resource that refreshTrackingRulesSection
            // shows when no rule is active.
            trackingRulesDescription.add(getString(2132019074))
            // With no active UUID, the extra entry is preselected. Example: three rules and no
            // active rule give activeRuleIndex 3, the fourth item.
            if (StringUtils.isEmpty(activeGeolocationTrackingRuleUuid)) {
                activeRuleIndex = trackingRulesList.size
            }
            // Stored so the dialog's listeners can see which index was preselected when the dialog
            // opened.
            mSelectedActiveRuleIndex = activeRuleIndex
            if (mAlertDialog == null || !mAlertDialog!!.isShowing) {
                // OptionClickListener gets the active UUID read above, and both the
                // positive-button and negative-button listeners come from this fragment.
                mAlertDialog = DialogHelper.showSingleChoiceDialog(
                    requireActivity(), getString(2132019059),
                    null,
                    trackingRulesDescription.toTypedArray(),
                    activeRuleIndex,
                    2132017766,
                    2132017763,
                    true,
                    LocationDialogClickListener(this, 1),
                    OptionClickListener(this, activeGeolocationTrackingRuleUuid, 0),
                    DialogClickListener2(22)
                )
            }
        }
        if (v === mBeaconRow) {
            // Tapping the beacon row goes to startQRCodeScan, which may only request camera
            // permission instead of scanning.
            startQRCodeScan()
        }
        if (v === mDisplayNameButton) {
            // The `BeaconBluetoothAlertPopup` flag defaults to true; it becomes the single
            // checkbox state of the dialog opened from mDisplayNameButton.
            val beaconBluetoothAlertPopup = PreferenceHelper.getPreferences(
                requireContext()
            ).getBoolean("BeaconBluetoothAlertPopup", true)
            LogHelper.logValue(
                " beaconBluetoothAlertPopup value : ", beaconBluetoothAlertPopup,
                STWLoggerHelper.LOGGER,
                Pair.create("SettingOptionsFragment", "onClick"),
                "SETTINGS"
            )
            val beaconSettingState = booleanArrayOf(beaconBluetoothAlertPopup)
            val beaconSetting = arrayOf(resources.getString(2132019050))
            if (mAlertDialog == null || !mAlertDialog!!.isShowing) {
                mAlertDialog = DialogHelper.showCheckboxDialog(
                    requireActivity(),
                    getString(2132019059),
                    beaconSetting,
                    beaconSettingState,
                    BooleanChoiceListener(beaconSettingState, 1),
                    PreferenceSaveListener(this, beaconSettingState, 1),
                    DialogClickListener2(23)
                )
            }
        }
    }

    /**
     * This method is invoked when the [Configuration] for the fragment is changed.
     *
     * It applies the current system insets as padding of the `view` object.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Insets can change with the configuration, so the padding is reapplied here just as in
        // onViewCreated: left, right and bottom insets, with no top padding.
        super.onConfigurationChanged(newConfig)
        val systemInsets: Insets = UiHelpers.getSystemInsets(requireContext())
        view?.setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom)
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     * views in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's
     * UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from
     * a previous saved state as given here.  This value may be null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Generate the view
        val view: View? = View.inflate(requireActivity(), 2131558726, null)
        // The layout was inflated without a parent, and the view model is scoped to this fragment
        // through ViewModelProvider(this).
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingOptionsFragment", "onCreateView"),
            "SETTINGS|SETTINGS_USER", "Settings Options Screen is displayed "
        )
        // Initialise viewModel
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        // Every lateinit view field is assigned only inside this block, while the listener wiring
        // after it reads those fields unconditionally. This block must therefore run before that
        // wiring.
        if (view != null) {
            // Find the view used to scroll the page
            mScrollView = view.findViewById(R.id.scrollview)

            // Initial geolocation panel
            mGeolocationContainer = view.findViewById(R.id.geolocation_container)
            mGeolocationSwitch = view.findViewById(R.id.geolocation_switch)
            mDirectorySwitch = view.findViewById(R.id.directory_switch)
            mDirectoryRow = view.findViewById(R.id.directory_layout)
            mProfileRow = view.findViewById(R.id.row_profile)
            mPrivacyRow = view.findViewById(R.id.row_privacy)
            mStatusRow = view.findViewById(R.id.row_status)
            mProfileSwitch = view.findViewById(R.id.profile_switch)
            mTagRow = view.findViewById(R.id.row_tag_contacts)
            mVisibilitySwitch = view.findViewById(R.id.visibility_switch)
            mNotificationRow = view.findViewById(R.id.notification_layout)
            mNotificationSwitch = view.findViewById(R.id.notification_switch)
            mPrivacySwitch = view.findViewById(R.id.privacy_switch)
            mGeolocationRow = view.findViewById(R.id.geolocation_setting_layout)
            mGeolocationButton = view.findViewById(R.id.geolocation_setting_button)
            mActiveGeolocationTrackingRuleTextView =
                view.findViewById(R.id.geolocation_status_label)
            mChannelRow = view.findViewById(R.id.channel_layout)
            mDisplayNameSwitch = view.findViewById(R.id.display_name_switch)
            mDisplayNameButton = view.findViewById(R.id.display_name_button)
            mDisplayNameRow = view.findViewById(R.id.display_name_layout)
            mReverseOrderRow = view.findViewById(R.id.reverse_order_layout)
            mReverseOrderSwitch = view.findViewById(R.id.reverse_order_switch)
            mChannelOptionsText = view.findViewById(R.id.settings_channel_options_title)
            mChannelOptionsDivider = view.findViewById(R.id.settings_switch_channel_side_divider)
            mReverseOrderLabel = view.findViewById(R.id.reverse_order_label)
            mOwnerDialogButton = view.findViewById(R.id.settings_owner_dialog_options_button)
            mOwnerRow = view.findViewById(R.id.settings_owner_options_row)
            mChannelOptionsButton = view.findViewById(R.id.settings_channel_options_button)
            mProcessCleaningRow = view.findViewById(R.id.settings_process_cleaning_options_row)
            mAvailabilityRow = view.findViewById(R.id.availability_options_row)
            mAvailabilityButton = view.findViewById(R.id.availability_options_button)
            mCallsOptionsButton = view.findViewById(R.id.settings_calls_options_button)
            mProcessRow = view.findViewById(R.id.settings_process_options_row)
            mVisibilityRow = view.findViewById(R.id.visibility_layout)
            mBeaconRow = view.findViewById(R.id.beacon_layout)
            mCallsRow = view.findViewById(R.id.calls_layout)
            mDisplayNameOrderButton = view.findViewById(R.id.display_name_order_button)
            callForwardRow = view.findViewById(R.id.layout_call_forward_management)
            // Registered each time the view is created and unregistered in onDestroy, so the
            // listener stays registered for the fragment's lifetime.
            STWAccountSettings.getInstance().registerToDisplayNameOrderEvents(mDisplayNameOrderListener)
        }

        // Listen to the geolocation switch to enable the geolocation feature
        mGeolocationSwitch.setOnCheckedChangeListener(mDisplayNameToggleListener)

        // Listen to the profile switch
        mProfileSwitch.setOnCheckedChangeListener(mProfileToggleListener)

        // Listen to the visibility switch
        mVisibilitySwitch.setOnCheckedChangeListener(mVisibilityToggleListener)

        // Listen to the notification switch
        mNotificationSwitch.setOnCheckedChangeListener(mNotificationToggleListener)

        //initialise private privacy switch listener
        mPrivacySwitch.setOnCheckedChangeListener(mPrivacyToggleListener)

        //initialise the reverse order listener
        mDisplayNameSwitch.setOnCheckedChangeListener(mReverseOrderToggleListener)
        // Button clicks are routed to this fragment's onClick, which tells them apart by view
        // identity.
        mDisplayNameButton.setOnClickListener(this)

        //initialise the reverse order listener
        mReverseOrderSwitch.setOnCheckedChangeListener(mReverseSwitchListener)
        mChannelOptionsButton.setOnClickListener(this)

        // Listen to click events
        mOwnerDialogButton.setOnClickListener(this)
        mAvailabilityButton.setOnClickListener(this)
        mDisplayNameOrderButton.setOnClickListener(this)
        mGeolocationButton.setOnClickListener(this)

        // Listen to click events
        mBeaconRow.setOnClickListener(this)
        //initialise the calls dialog options button
        mCallsOptionsButton.setOnClickListener(this)

        // Listen to the directory switch
        mDirectorySwitch.setOnCheckedChangeListener(DirectoryToggleListener(this))
        // The contacts state flow is turned into LiveData and observed with viewLifecycleOwner, so
        // delivery follows the view's lifecycle rather than the fragment's.
        val state = OptionsStateObserver(this)
        viewModel.contactsState.asLiveData().observe(viewLifecycleOwner, state)
        // The view may be null if inflation returned none; otherwise the field lookups above have
        // already run on it.
        return view
    }

    /**
     * Called when fragment is no longer in use.
     */
    override fun onDestroy() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingOptionsFragment", "onDestroy"),
            "SETTINGS|SETTINGS_USER", "onDestroy"
        )
        // Unregistering before super.onDestroy pairs with the registration in onCreateView, so the
        // account settings stop calling back into this fragment.
        STWAccountSettings.getInstance().unregisterFromDisplayNameOrderEvents(mDisplayNameOrderListener)
        super.onDestroy()
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    override fun onResume() {
        super.onResume()
        // A pending `geolocation` deep link queues ViewUpdateRunnable with selector 0 on the
        // scroll view, so it runs on the UI thread after onResume returns.
        if ("geolocation" == mDeepLinkPath) {
            mScrollView.post(
                ViewUpdateRunnable(
                    this,
                    0
                )
            )
        }
        // Cleared on every resume, so a deep link is acted on once.
        mDeepLinkPath = null
        val isReadContactPermissionGranted: Boolean =
            PermissionUtil.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)
        val logger = STWLoggerHelper.LOGGER
        LogHelper.logValue(
            "isReadContactPermissionGranted ", isReadContactPermissionGranted, logger,
            Pair.create("SettingOptionsFragment", "onResume"),
            "SETTINGS"
        )
        val isDirectoryFeatureActivated: Boolean =
            PreferenceHelper.getPreferences(requireContext()).getBoolean("DIRECTORY_CONTACTS", false)
        LogHelper.logValue(
            "isDirectoryFeatureActivated ", isDirectoryFeatureActivated, logger,
            Pair.create("SettingOptionsFragment", "onResume"),
            "SETTINGS"
        )
        // The switch shows on only when the preference is true and READ_CONTACTS is granted. A
        // permission revoked outside the app shows it off even if the preference is still true.
        mDirectorySwitch.setChecked(isDirectoryFeatureActivated && isReadContactPermissionGranted)
    }

    /**
     * Called immediately after [Fragment.onCreateView] has
     * returned, but before any saved state has been restored in to the view.
     *
     * @param view               The View returned by [Fragment.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Applies the initial insets; onConfigurationChanged repeats the same padding when the
        // configuration changes.
        super.onViewCreated(view, savedInstanceState)
        val systemInsets: Insets = UiHelpers.getSystemInsets(requireContext())
        this.view?.setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom)
    }

    /**
     * Fixed identifier this fragment reports to BaseSettingsFragment.
     */
    override fun getFragmentId(): Int = 10

    /**
     * Return title resource identifier for this fragment.
     *
     * @return The title string resource identifier (or 0).
     */
    override fun getTitleResId(): Int = 2132019045

    /**
     * Builds a readable description of a tracking rule.
     *
     * @param item to describe the tracking rules
     */
    fun describeTrackingRule(item: GeolocTrackingRulesItem): String {
        // Builds up to three parts in order: the label followed by a newline, a days part, and a
        // start–end time part. Each part is skipped when its source field is empty, so an item
        // with no fields gives an empty string.
        val sb = StringBuilder()
        val label = item.label
        if (!StringUtils.isEmpty(label)) {
            sb.append(label).append("\n")
        }
        val days = item.days
        if (!StringUtils.isEmpty(days)) {
            // Splits on commas and drops trailing empty pieces, so "1,3,5," gives three entries
            // and a string of only commas gives none.
            val daysArray = days.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Seven entries use the single all-days string. Otherwise a prefix string is followed
            // by the day names joined with ", ". For example, "1,3,5" gives the prefix, then
            // Monday, Wednesday, Friday as formatted by DateUtils2.
            if (daysArray.size == 7) {
                sb.append(getString(2132019076))
            } else if (daysArray.size >= 1) {
                sb.append(getString(2132019075))
                sb.append(" ")
                for (i in daysArray.indices) {
                    if (i > 0) {
                        sb.append(", ")
                    }
                    // Values 1 to 7 map to Monday to Sunday; any other number appends no name. A
                    // non-numeric entry makes toInt throw NumberFormatException.
                    when (daysArray[i].toInt()) {
                        1 -> sb.append(DateUtils2.formatDayOfWeek(Calendar.MONDAY))
                        2 -> sb.append(DateUtils2.formatDayOfWeek(Calendar.TUESDAY))
                        3 -> sb.append(DateUtils2.formatDayOfWeek(Calendar.WEDNESDAY))
                        4 -> sb.append(DateUtils2.formatDayOfWeek(Calendar.THURSDAY))
                        5 -> sb.append(DateUtils2.formatDayOfWeek(Calendar.FRIDAY))
                        6 -> sb.append(DateUtils2.formatDayOfWeek(Calendar.SATURDAY))
                        7 -> sb.append(DateUtils2.formatDayOfWeek(Calendar.SUNDAY))
                    }
                }
            }
            // A space follows the days part even when no day names were added.
            sb.append(" ")
        }
        val startTimes = item.startTimes
        val endTimes = item.endTimes
        // Both the start and end lists must be non-empty, and only the first value of each is
        // used; toLong throws on a non-numeric value.
        if (!StringUtils.isEmpty(startTimes) && !StringUtils.isEmpty(endTimes)) {
            val startTimesArray =
                startTimes.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            val endTimesArray =
                endTimes.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            if (startTimesArray.isNotEmpty() && endTimesArray.isNotEmpty()) {
                sb.append(getString(2132019077))
                sb.append(" ")
                val startTime = startTimesArray[0].toLong()
                val formattedStartTime =
                    DateUtils2.formatTrackingRuleTime(context, startTime)
                val logger = STWLoggerHelper.LOGGER
                LogHelper.logValue(
                    "formattedStartTime = ", formattedStartTime, logger,
                    Pair.create(
                        "SettingOptionsFragment",
                        "refreshActiveTrackingRulesSection"
                    ), "GEOLOC"
                )
                sb.append(formattedStartTime)
                sb.append(" ")
                // The layout is prefix, start time, a connecting string resource, end time, each
                // followed by a space, so the result ends with a trailing space.
                sb.append(getString(2132019079))
                sb.append(" ")
                val endTime = endTimesArray[0].toLong()
                val formattedEndTime = DateUtils2.formatTrackingRuleTime(context, endTime)
                LogHelper.logValue(
                    "formattedEndTime = ", formattedEndTime, logger,
                    Pair.create(
                        "SettingOptionsFragment",
                        "refreshActiveTrackingRulesSection"
                    ), "GEOLOC"
                )
                sb.append(formattedEndTime)
                sb.append(" ")
            }
        }
        return sb.toString()
    }

    /**
     * Turn on the geolocation feature.
     */
    fun enableGeolocation() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "SettingOptionsFragment",
                "handleChangeGeolocation"
            ), "SETTINGS|SETTINGS_USER",
            " handle enable geolocation feature "
        )
        // Starts device location tracking. The DeviceLocationTrackingCallback gets this fragment
        // and a null second argument, and is notified of the outcome.
        STWGeolocationManager.getInstance().startTrackingDeviceLocation(
            requireActivity(), DeviceLocationTrackingCallback(
                this, null
            )
        )
    }

    /**
     * Displays a dialog whose message contains the application name.
     */
    fun showAppNameDialog() {
        // The application name comes from STWAccountManagerKt, with a string resource passed as
        // its second argument, and becomes the only format argument of the message.
        val messageArgs: Array<Any?> = arrayOf(
            STWAccountManagerKt.getAppName(
                requireContext(), getString(2132017249)
            )
        )
        val title = context!!.resources.getString(2132019258)
        val message = context!!.resources.getString(2132017479, *messageArgs)
        val positiveButtonId: Int = 2132017770
        val negativeButtonId: Int = 2132018559
        // The dialog gets two button labels, a cancelable flag, LocationSettingsClickListener, and
        // LocationDialogClickListener with selector 0, the same class the rule dialog uses with
        // selector 1.
        DialogHelper.showDialog(
            requireActivity(), title, message,
            positiveButtonId,
            negativeButtonId,
            0,
            true,
            LocationSettingsClickListener(this),
            LocationDialogClickListener(
                this,
                0
            )
        )
    }
}
