/*
 * Shows storage usage figures and two auto-deletion settings, and lets the user reset the
 * statistics, choose deletion periods and request more storage quota by email. onCreateView binds
 * every required view into a SettingsScrollBinding2. onViewCreated then reads stored preferences
 * into the fields, fills the switches and buttons, wires the listeners and observes the view
 * model's uiState. Storage figures come from a StorageInfoTaskLoader under loader id 18, which is
 * recreated whenever the reset date changes; onLoadFinished copies its result into the text views.
 * binding is set in onCreateView and nulled in onDestroy, so every binding!! access depends on
 * running between those two callbacks.
 */
package app.settings

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.ui.view.RoundCornerProgressBar
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import com.dormeren.smartms.R
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.util.DateUtils2
import app.util.StringUtils
import app.util.UiHelpers
import app.messaging4.StorageInfoTaskLoader
import app.messages.StorageInfo
import app.ixnotro.StorageSettingsViewModel
import app.databinding.SettingsScrollBinding2
import app.config7.AppConfig
import preferences.PreferenceHelper
import dialogs.DialogHelper
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * The fragment is its own click listener and loader callback, so initListeners and every
 * initLoader call pass this rather than separate objects.
 */
class SettingStorageFragment : BaseSettingsFragment(), View.OnClickListener, LoaderManager.LoaderCallbacks<Any?> {
    /**
     * Assigned in onViewCreated before initObservers reads it, so touching it earlier throws an
     * uninitialized-property error.
     */
    lateinit var viewModel: StorageSettingsViewModel
    /**
     * Nullable so onDestroy can drop the view references; every use asserts non-null and therefore
     * throws if reached after onDestroy.
     */
    @JvmField var binding: SettingsScrollBinding2? = null
    /**
     * Labels for the general auto-deletion dialog, loaded in initData; autoDeletionPosition
     * indexes into this array.
     */
    lateinit var autoDeletionOptions: Array<String>
    /**
     * Labels for the my-business dialog, indexed by the position that
     * getMyBusinessAutoDeletionOptionPosition computes, from 0 to 11.
     */
    lateinit var myBusinessAutoDeletionOptions: Array<String>

    /**
     * Stored index of the chosen general deletion option; it is used for display and as the
     * dialog's preselection only while autoDeletionEnabled is true.
     */
    @JvmField var autoDeletionPosition: Int = 0
    @JvmField var autoDeletionEnabled: Boolean = false

    /**
     * Disabling dims the button to half opacity, blocks clicks and makes it INVISIBLE, so it keeps
     * its space in the layout and the rows below do not shift.
     */
    fun setAutoDeletionOptionEnabled(isEnabled: Boolean) {
        binding!!.firstButton.apply {
            alpha = if (isEnabled) 1.0F else .5F
            this.isEnabled = isEnabled
            visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Unlike the general option, this only toggles clickability of the button and hides fourthRow,
     * with no change to alpha.
     */
    fun setMyBusinessAutoDeletionOptionEnabled(isEnabled: Boolean) {
        binding!!.secondButton.isEnabled = isEnabled
        binding!!.fourthRow.visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Inflates the settings layout and resolves each view by id, building the binding in one step;
     * the caller receives the inflated root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingStorageFragment", "onCreateView"),
            "SETTINGS|SETTINGS_USER",
            " Settings Storage And Network  Screen is displayed "
        )
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.settings_scroll, container, false)

        // every bound view is required; the first missing one aborts with its resource name
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup uses the elvis operator with missingView, whose Nothing return type makes
        // every local non-null for the binding constructor.
        val mSettingItemLayout = view.findViewById<LinearLayout>(R.id.settings_content_layout)
            ?: missingView(R.id.settings_content_layout)
        val mStorageQuotaCategory = view.findViewById<CustomFontTextView>(R.id.setting_storage_quota_category_title)
            ?: missingView(R.id.setting_storage_quota_category_title)
        val mStorageQuotaSubCategory = view.findViewById<CustomFontTextView>(R.id.setting_storage_quota_sub_category_title)
            ?: missingView(R.id.setting_storage_quota_sub_category_title)
        val mStorageQuotaTitleText = view.findViewById<CustomFontTextView>(R.id.setting_storage_title_text)
            ?: missingView(R.id.setting_storage_title_text)
        val mSettingStorageUsageProgressBar =
            view.findViewById<RoundCornerProgressBar>(R.id.setting_storage_quota_progress_bar)
                ?: missingView(R.id.setting_storage_quota_progress_bar)
        val mUpgradeStorageQuota = view.findViewById<Button>(R.id.upgrade_storage_quota)
            ?: missingView(R.id.upgrade_storage_quota)
        val mSettingStorageUsagePercentageUsed = view.findViewById<CustomFontTextView>(R.id.setting_storage_percentage_used)
            ?: missingView(R.id.setting_storage_percentage_used)
        val mSettingStorageUsageSize = view.findViewById<CustomFontTextView>(R.id.setting_storage_usage_size)
            ?: missingView(R.id.setting_storage_usage_size)
        val mSettingStorageUsagePercentageUsedRows =
            view.findViewById<LinearLayout>(R.id.setting_storage_usage_percentage_used_rows)
                ?: missingView(R.id.setting_storage_usage_percentage_used_rows)
        val mSettingStorageUsageSizeRows = view.findViewById<LinearLayout>(R.id.setting_storage_usage_size_rows)
            ?: missingView(R.id.setting_storage_usage_size_rows)
        val mSettingStorageUsageSizeOverAvailableSpace =
            view.findViewById<View>(R.id.setting_storage_usage_size_over_available_space)
                ?: missingView(R.id.setting_storage_usage_size_over_available_space)
        val mSettingStorageUsageSizeUsedSpace =
            view.findViewById<View>(R.id.setting_storage_usage_size_used_space)
                ?: missingView(R.id.setting_storage_usage_size_used_space)
        val mSettingStorageBadgerTitle = view.findViewById<CustomFontTextView>(R.id.setting_badger_title)
            ?: missingView(R.id.setting_badger_title)
        val mSettingStorageDisplayBadgerSwitch = view.findViewById<SwSwitch>(R.id.setting_badger_switch)
            ?: missingView(R.id.setting_badger_switch)
        val mSettingDeletion = view.findViewById<CustomFontButton>(R.id.setting_deletion)
            ?: missingView(R.id.setting_deletion)
        val mSettingStorageAutoDeletionTitle = view.findViewById<CustomFontTextView>(R.id.setting_deletion_title)
            ?: missingView(R.id.setting_deletion_title)
        val mSettingStorageEnableAutoDeletionSwitch = view.findViewById<SwSwitch>(R.id.setting_deletion_switch)
            ?: missingView(R.id.setting_deletion_switch)
        val mSettingStorageResetStatisticsRows = view.findViewById<LinearLayout>(R.id.setting_storage_reset_statistics_rows)
            ?: missingView(R.id.setting_storage_reset_statistics_rows)
        val mSettingStorageAutoDeletionMyBusinessButton =
            view.findViewById<CustomFontButton>(R.id.setting_deletion_mybusiness_button)
                ?: missingView(R.id.setting_deletion_mybusiness_button)
        val mSettingStorageResetStatistics =
            view.findViewById<LinearLayout>(R.id.setting_storage_reset_statistics_layout)
                ?: missingView(R.id.setting_storage_reset_statistics_layout)
        val mSettingStorageResetStatisticsTitle =
            view.findViewById<CustomFontTextView>(R.id.setting_storage_reset_statistics_title)
                ?: missingView(R.id.setting_storage_reset_statistics_title)
        val mSettingResetStatistics = view.findViewById<Button>(R.id.setting_storage_reset)
            ?: missingView(R.id.setting_storage_reset)
        val mSettingsStorageDetailText = view.findViewById<CustomFontTextView>(R.id.settings_storage_usage_detail)
            ?: missingView(R.id.settings_storage_usage_detail)
        val mSettingsStorageFooterText = view.findViewById<CustomFontTextView>(R.id.setting_storage_disk_available_space)
            ?: missingView(R.id.setting_storage_disk_available_space)
        val mSettingsStorageRemainingExtraText =
            view.findViewById<CustomFontTextView>(R.id.remaining_extra_space)
                ?: missingView(R.id.remaining_extra_space)
        // The cast requires the layout's root to be a ScrollView; any other root type fails here
        // with a ClassCastException.
        binding = SettingsScrollBinding2(
            view as ScrollView,
            mSettingItemLayout,
            mStorageQuotaCategory,
            mStorageQuotaSubCategory,
            mStorageQuotaTitleText,
            mSettingStorageUsageProgressBar,
            mUpgradeStorageQuota,
            mSettingStorageUsagePercentageUsed,
            mSettingStorageUsageSize,
            mSettingStorageUsagePercentageUsedRows,
            mSettingStorageUsageSizeRows,
            mSettingStorageUsageSizeOverAvailableSpace,
            mSettingStorageUsageSizeUsedSpace,
            mSettingStorageBadgerTitle,
            mSettingStorageDisplayBadgerSwitch,
            mSettingDeletion,
            mSettingStorageAutoDeletionTitle,
            mSettingStorageEnableAutoDeletionSwitch,
            mSettingStorageResetStatisticsRows,
            mSettingStorageAutoDeletionMyBusinessButton,
            mSettingStorageResetStatistics,
            mSettingStorageResetStatisticsTitle,
            mSettingResetStatistics,
            mSettingsStorageDetailText,
            mSettingsStorageFooterText,
            mSettingsStorageRemainingExtraText
        )
        return view
    }

    /**
     * Order matters: viewModel must exist before initObservers, and initData needs the binding
     * that onCreateView created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[StorageSettingsViewModel::class.java]

        initData()
        initListeners()
        initObservers()
        // Pads the left, right and bottom by the system insets but leaves the top at 0;
        // onConfigurationChanged repeats this when the insets can change.
        val systemInsets = UiHelpers.getSystemInsets(requireContext())
        this@SettingStorageFragment.view?.setPadding(
            systemInsets.left,
            0,
            systemInsets.right,
            systemInsets.bottom
        )
    }

    /**
     * Reads the stored settings, starts the storage loader and pushes the current state into the
     * switches and option buttons.
     */
    private fun initData() {
        // Defaults to AppConfig.enableArchive when the user has never toggled the switch.
        autoDeletionEnabled = PreferenceHelper.getPreferences(requireContext())
            .getBoolean(
                "setting_storage_enable_auto_deletion",
                AppConfig.enableArchive
            )
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingStorageFragment", "initData"),
            "SETTINGS|SETTINGS_USER",
            " enableAutoDeletion Value : $autoDeletionEnabled"
        )

        // With no stored value, the position defaults to AppConfig.maxAttachmentCount.
        autoDeletionPosition = PreferenceHelper.getPreferences(requireActivity())
            .getInt(
                "setting_storage_auto_deletion_option_position",
                AppConfig.maxAttachmentCount
            )
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingStorageFragment", "initData"),
            "SETTINGS|SETTINGS_USER",
            " CurrentAutoDeletionOptionsPosition Value : $autoDeletionPosition"
        )

        autoDeletionOptions =
            requireActivity().resources.getStringArray(
                R.array.string_dialog_options_week_array
            )
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingStorageFragment", "initData"),
            "SETTINGS|SETTINGS_USER",
            " AutoDeletionOptions Value : ${Arrays.toString(autoDeletionOptions)}"
        )

        // Logging this calls getMyBusinessAutoDeletionOptionPosition, which reads the stored
        // my-business period a first time; the later UI update reads it again.
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingStorageFragment", "initData"),
            "SETTINGS|SETTINGS_USER",
            " mCurrentMyBusinessAutoDeletionPeriod Value : ${getMyBusinessAutoDeletionOptionPosition()}"
        )

        myBusinessAutoDeletionOptions =
            requireActivity().resources.getStringArray(R.array.string_dialog_options_week_and_month_array)
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingStorageFragment", "initData"),
            "SETTINGS|SETTINGS_USER",
            " MyBusinessAutoDeletionOptions Value : ${Arrays.toString(myBusinessAutoDeletionOptions)}"
        )
        // Destroying before initLoader forces a fresh onCreateLoader. initLoader alone would reuse
        // an existing loader with id 18 and its old reset date.
        if (activity != null) {
            requireActivity().supportLoaderManager.destroyLoader(18)
            requireActivity().supportLoaderManager.initLoader(
                18,
                null,
                this
            )
        }
        // update the UI using the initialized data
        setAutoDeletionOptionEnabled(autoDeletionEnabled)
        binding!!.firstSwitch.isChecked = autoDeletionEnabled
        // The button text is set only when auto-deletion is on; otherwise it keeps its layout
        // text, and the button is hidden anyway by setAutoDeletionOptionEnabled.
        if (autoDeletionEnabled) {
            // An out-of-range stored position, such as -1 or a value at or past the array size,
            // falls back to the entry at AppConfig.maxAttachmentCount.
            binding!!.firstButton.text =
                if (autoDeletionPosition >= 0 && autoDeletionPosition < autoDeletionOptions.size) {
                    autoDeletionOptions[autoDeletionPosition]
                } else {
                    autoDeletionOptions[AppConfig.maxAttachmentCount]
                }
        }


        // The enabled flag is queried from STWMyBusinessSettingsApi three times here rather than
        // cached, so all three reads reflect the stored value at this moment.
        setMyBusinessAutoDeletionOptionEnabled(
            STWMyBusinessSettingsApi.isMyBusinessAutoDeletionEnabled(
                requireContext()
            )
        )
        binding!!.secondSwitch.isChecked =
            STWMyBusinessSettingsApi.isMyBusinessAutoDeletionEnabled(requireContext())
        val currentMyBusinessAutoDeletionOptionPosition = getMyBusinessAutoDeletionOptionPosition()
        // A stored period that maps to no option (-1) leaves the button text unchanged, because
        // indexing the array with -1 would throw.
        if (STWMyBusinessSettingsApi.isMyBusinessAutoDeletionEnabled(requireContext()) && currentMyBusinessAutoDeletionOptionPosition > -1) {
            binding!!.secondButton.text =
                myBusinessAutoDeletionOptions[currentMyBusinessAutoDeletionOptionPosition]
        }

    }

    /**
     * One shared onClick handles the four buttons by view id. The two switches get separate
     * StorageSwitchListener instances that differ only in their integer argument (0 or 1).
     */
    private fun initListeners() {
        binding!!.firstButton.setOnClickListener(this)
        binding!!.secondButton.setOnClickListener(this)
        binding!!.secondActionButton.setOnClickListener(this)
        binding!!.firstActionButton.setOnClickListener(this)
        binding!!.firstSwitch.setOnCheckedChangeListener(StorageSwitchListener(this, 0))
        binding!!.secondSwitch.setOnCheckedChangeListener(StorageSwitchListener(this, 1))
    }

    private fun initObservers() {
        // distinctUntilChanged suppresses repeated equal ui states. Observing with
        // viewLifecycleOwner stops delivery once the view is destroyed, before binding is cleared.
        viewModel.uiState.asLiveData().distinctUntilChanged().observe(viewLifecycleOwner, StorageQuotaObserver(this))
    }

    /**
     * Dispatches on the clicked view's resource id; ids not listed here are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.setting_storage_reset -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingStorageFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    " SettingStorageResetStatistics Button is pressed : "
                )
                // Records the reset moment in milliseconds; onCreateLoader passes it to the loader
                // as the start of the statistics period.
                val currentTime = System.currentTimeMillis()
                PreferenceHelper.getPreferences(requireActivity()).putLong(
                    "setting_reset_statistics_date",
                    currentTime
                )
                if (activity != null) {
                    // Recreates the loader so the counts are recomputed from the new reset date
                    // rather than served from the previous result.
                    requireActivity().supportLoaderManager.destroyLoader(18)
                    requireActivity().supportLoaderManager.initLoader(
                        18,
                        null,
                        this
                    )
                }
            }

            R.id.upgrade_storage_quota -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingStorageFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    " mUpgradeStorageQuota Button is pressed : "
                )
                startIntentRequestStorageQuotaByEmail(requireActivity())

            }

            R.id.setting_deletion -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingStorageFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    " SettingStorageAutoDeletionOptions Button is pressed : "
                )
                // Passing null means no switch needs reverting if the dialog is cancelled, since
                // this comes from a button and not from a switch toggle.
                showAutoDeletionOptionsDialog(null)
            }

            R.id.setting_deletion_mybusiness_button -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingStorageFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    "settingStorageMyBusinessAutoDeletionButton is pressed : "
                )
                showMyBusinessAutoDeletionOptionsDialog(null)
            }
        }
    }

    // opens a mail chooser addressed to the admin, signed with the user's name and account number
    private fun startIntentRequestStorageQuotaByEmail(activity: FragmentActivity) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("IntentUtil", "startIntentRequestStorageQuotaByEmail"),
            "MY_BUSINESS",
            "start Intent for Request StorageQuota "
        )
        // If the user phone or its matching contact is missing, the name part of the body is an
        // empty string.
        val userPhone: PhoneItem? = STWAccountSettings.getInstance().getUserPhone(activity)
        val userName = if (userPhone != null) {
            val contact: ContactItem? =
                STWContactManager.getInstance().getSingleContactByPhoneItem(activity, userPhone)
            // The name is first name plus a space plus last name; for a contact with only a first
            // name this leaves a trailing space, which the final trim removes when the name ends
            // the body.
            if (contact != null) contact.firstName + " " + contact.lastName else ""
        } else {
            ""
        }
        val accountPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(activity)
        val subject = activity.resources.getString(2132018951)
        // The body is the HTML-decoded resource text, a blank line, then the name and account
        // number on their own lines.
        val body = "${Html.fromHtml(activity.resources.getString(2132018950))}\n\n$userName\n$accountPhoneNumber"
        val recipients = arrayOf(STWAccountSettings.getInstance().adminEmail)
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, recipients)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The text/html type limits the chooser to apps that accept that MIME type.
        intent.type = "text/html"
        if (!StringUtils.isEmpty(body)) {
            // The trim drops leading and trailing characters up to and including space, which
            // covers newlines and control characters. For example, with an empty name and empty
            // number the two trailing newlines are removed.
            intent.putExtra(Intent.EXTRA_TEXT, body.trim { it <= ' ' })
        }
        // The result is delivered to the activity's onActivityResult under request code 1813, not
        // to this fragment.
        activity.startActivityForResult(Intent.createChooser(intent, "Email:"), 1813)
    }

    /**
     * Shows the general deletion choices in a single-choice dialog. Listeners created with flag 1
     * receive the same AtomicInteger, so a pick in the list is what the OK handler later reads.
     */
    fun showAutoDeletionOptionsDialog(switchResponseRevertListener: SwitchResponseRevertListener?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"),
            "SETTINGS|SETTINGS_USER",
            "Showing AutoDeletion Options Dialog ..."
        )
        val dialogTitle = requireActivity().resources.getString(R.string.setting_storage_dialog)
        val options = ArrayList(listOf(*autoDeletionOptions))
        // -1 means nothing is preselected, which is the case whenever auto-deletion is currently
        // off.
        val selectedOption =
            AtomicInteger(if (autoDeletionEnabled) autoDeletionPosition else -1)
        val dialogInterface = DialogHelper.showSingleChoiceDialog(
            requireActivity(),
            dialogTitle,
            null,
            options,
            selectedOption.get(),
            R.string.ok,
            R.string.cancel,
            false,
            AutoDeletionOptionListener(this, selectedOption, 1),
            AutoDeletionOptionsClickListener(
                this,
                selectedOption,
                switchResponseRevertListener,
                1
            ),
            AutoDeletionDialogClickListener(this, switchResponseRevertListener, 1)
        )
        // With no preselection, OK starts disabled so the user must pick an option first; the
        // dialog's returned buttons are assumed to exist by now.
        if (selectedOption.get() == -1) {
            dialogInterface.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled = false
        }

    }

    // index of the stored my-business period in the options array, or -1 if it has none
    fun getMyBusinessAutoDeletionOptionPosition(): Int {
        // Maps unit and value pairs to fixed indexes: unit 1 with values 2, 4, 8, 12 gives 0 to 3;
        // unit 2 with 1, 3, 7, 14 gives 4 to 7; unit 3 with 1, 2, 3, 6 gives 8 to 11. For example,
        // unit 2 and value 7 returns 6.
        val myBusinessAutoDeletionPeriod: MBAutoDeletionPeriod =
            STWMyBusinessSettingsApi.getMyBusinessAutoDeletionPeriod(requireContext())
        when (myBusinessAutoDeletionPeriod.unit) {
            // Inside each branch an unmatched value falls out of the when to the final -1; for
            // instance, unit 1 with value 3 returns -1.
            1 -> if (myBusinessAutoDeletionPeriod.value == 2) return 0 else if (myBusinessAutoDeletionPeriod.value == 4) return 1 else if (myBusinessAutoDeletionPeriod.value == 8) return 2 else if (myBusinessAutoDeletionPeriod.value == 12) return 3

            2 -> {
                if (myBusinessAutoDeletionPeriod.value == 1) return 4
                if (myBusinessAutoDeletionPeriod.value == 3) return 5
                if (myBusinessAutoDeletionPeriod.value == 7) return 6
                if (myBusinessAutoDeletionPeriod.value == 14) return 7
            }

            3 -> {
                if (myBusinessAutoDeletionPeriod.value == 1) return 8
                if (myBusinessAutoDeletionPeriod.value == 2) return 9
                if (myBusinessAutoDeletionPeriod.value == 3) return 10
                if (myBusinessAutoDeletionPeriod.value == 6) return 11
            }
        }
        return -1
    }

    /**
     * Same flow as the general dialog, but the listeners get flag 0 and the preselection comes
     * from the stored my-business period, not a local field.
     */
    fun showMyBusinessAutoDeletionOptionsDialog(switchResponseRevertListener: SwitchResponseRevertListener?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionOptionsDialog"),
            "SETTINGS|SETTINGS_USER",
            "Showing My business AutoDeletion Options Dialog ..."
        )
        val dialogTitle = requireActivity().resources.getString(R.string.mybusiness_title)
        val options = ArrayList(listOf(*myBusinessAutoDeletionOptions))
        val selectedOption = AtomicInteger(getMyBusinessAutoDeletionOptionPosition())
        val dialogInterface = DialogHelper.showSingleChoiceDialog(
            requireActivity(),
            dialogTitle,
            null,
            options,
            selectedOption.get(),
            R.string.ok,
            R.string.cancel,
            false,
            AutoDeletionOptionListener(this, selectedOption, 0),
            AutoDeletionOptionsClickListener(
                this,
                selectedOption,
                switchResponseRevertListener,
                0
            ),
            AutoDeletionDialogClickListener(this, switchResponseRevertListener, 0)
        )
        // A stored period with no matching option also starts the dialog with OK disabled.
        if (selectedOption.get() == -1) {
            dialogInterface.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled = false
        }
    }

    /**
     * Receives the StorageInfo built by the loader; a null result leaves every view as it was.
     */
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val storageInfo = data as StorageInfo?
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingStorageFragment", "onLoadFinished"),
            "SETTINGS|SETTINGS_USER",
            " End Init Storage Info"
        )
        if (storageInfo != null) {
            val resetStatisticsDate = PreferenceHelper.getPreferences(
                requireActivity()
            ).getLong(
                "setting_reset_statistics_date",
                0L
            )

            // A stored 0 means the statistics were never reset, so the info line falls back to the
            // first installation date.
            if (resetStatisticsDate != 0L) {
                binding!!.infoText.visibility = View.VISIBLE
                val resetStatisticsDateText = DateUtils2.formatDateTime(
                    requireActivity(),
                    Date(resetStatisticsDate),
                    true
                )
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingStorageFragment", "initStorageInfoTask"),
                    "SETTINGS|SETTINGS_USER",
                    " resetStatisticsDate Value : $resetStatisticsDateText"
                )
                // A reset date is wrapped in the reset-statistics sentence, whereas the
                // installation date below is shown as the bare formatted date.
                binding!!.infoText.text = getString(
                    R.string.setting_storage_reset_statistics_day,
                    resetStatisticsDateText
                )
            } else {
                val firstInstallationDate =
                    PreferenceHelper.getPreferences(requireContext())
                        .getLong(
                            "setting_first_installation_date",
                            0L
                        )
                binding!!.infoText.visibility = View.VISIBLE
                val firstInstallationDateText = DateUtils2.formatDateTime(
                    requireActivity(),
                    Date(firstInstallationDate),
                    true
                )
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingStorageFragment", "initStorageInfoTask"),
                    "SETTINGS|SETTINGS_USER",
                    " firstInstallationDate Value : $firstInstallationDateText"
                )
                binding!!.infoText.text = firstInstallationDateText
            }

            // The two counts are shown as plain integers, with no locale grouping.
            binding!!.detailText.text = storageInfo.firstCount.toString()
            binding!!.footerText.text = storageInfo.secondCount.toString()
            // The sizes use two decimals in the default locale. For example, 12.345 becomes
            // "12.35", or "12,35" in a locale that uses a decimal comma.
            binding!!.extraText.text = requireActivity().resources
                .getString(
                    R.string.setting_storage_disk_megabytes,
                    String.format(Locale.getDefault(), "%.2f", storageInfo.firstSizeMb)
                )
            binding!!.labelText.text = requireActivity().resources
                .getString(
                    R.string.setting_storage_disk_megabytes,
                    String.format(Locale.getDefault(), "%.2f", storageInfo.secondSizeMb)
                )
            binding!!.hintText.text = requireActivity().resources
                .getString(
                    R.string.setting_storage_disk_megabytes,
                    String.format(Locale.getDefault(), "%.2f", storageInfo.thirdSizeMb)
                )
        }
    }

    /**
     * Called only for id 18 here; the id argument is not checked, so any id would produce the same
     * storage loader.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        val resetStatisticsDate = PreferenceHelper.getPreferences(
            requireActivity()
        ).getLong(
            "setting_reset_statistics_date",
            0L
        )
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingStorageFragment", "onCreateLoader"),
            "SETTINGS|SETTINGS_USER",
            " ResetStatisticsDate Value :$resetStatisticsDate"
        )
        // The installation date is read only for logging; only the reset date is passed to the
        // loader.
        val firstInstallationDate = PreferenceHelper.getPreferences(
            requireContext()
        ).getLong(
            "setting_first_installation_date",
            0L
        )
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingStorageFragment", "onCreateLoader"),
            "SETTINGS|SETTINGS_USER",
            " FirstInstallationDate Value :$firstInstallationDate"
        )
        // The unchecked cast matches the LoaderCallbacks<Any?> type the fragment declares.
        @Suppress("UNCHECKED_CAST")
        val storageInfoTaskLoader = StorageInfoTaskLoader(requireContext(), resetStatisticsDate) as Loader<Any?>
        // forceLoad starts the background work now instead of waiting for the loader to be started
        // by the LoaderManager.
        storageInfoTaskLoader.forceLoad()
        return storageInfoTaskLoader
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
        // The loaded storage info is only copied into the views, so nothing is held to release.
    }

    /**
     * Reapplies the inset padding because insets can change with orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val systemInsets = UiHelpers.getSystemInsets(requireContext())
        this@SettingStorageFragment.view?.setPadding(
            systemInsets.left,
            0,
            systemInsets.right,
            systemInsets.bottom
        )
    }

    /**
     * The loader is registered on the activity's LoaderManager, so it must be destroyed here or it
     * would outlive the fragment.
     */
    override fun onDestroy() {
        if (activity != null) {
            requireActivity().supportLoaderManager.destroyLoader(18)
        }
        super.onDestroy()
        // Cleared after super.onDestroy. Any later callback that reaches a binding!! access, such
        // as a late onLoadFinished, would throw.
        binding = null
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingStorageFragment", "onDestroy"),
            "SETTINGS|SETTINGS_USER",
            " On Destroy "
        )
    }

    override fun getFragmentId() = 12

    override fun getTitleResId() = R.string.setting_storage_usage_quota_category_title

    override fun onResume() {
        super.onResume()
        // Requests the cloud storage quota status on every resume, so the quota state is refreshed
        // each time the screen returns to the foreground.
        STWAccountSettings.getInstance().requestForCloudStorageQuotaStatus(activity)
    }
    override fun onStop() {
        // Writes false under this key on every stop, before super.onStop runs.
        PreferenceHelper.getPreferences(requireContext())
            .putBoolean("setting_display_storage_badger_setting_fragment", false)
        super.onStop()
    }


}
