/*
 * Shows the customize-app settings screen and keeps its button labels in step with stored
 * preferences and the feature flags read from MyToolsViewModel. onCreateView inflates the binding.
 * onViewCreated creates the view model, attaches every button to onClick, calls initData to fill
 * all labels, and only then registers the view model observers. onClick opens one dialog per
 * button through DialogHelper, skipping it while the previous one is still showing, and hands the
 * choice to listener objects that receive this fragment. getTOTRPageList and isTOTRPageShown apply
 * the same rules to each tab key, so the default page dialog items stay index-aligned with the
 * keys passed to its OK listener.
 */
package app.settings

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import android.text.Html
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.ui.view.myrules.NavBarOptionsView
import com.dormeren.smartms.ui.dialog.DialogHintView

import com.dormeren.smartms.R
import app.callbacks.CallbackDispatcher
import app.config7.AppConfig
import app.databinding.SettingsCustomizeAppSettingsFragmentBinding
import app.dialog.DialogHelper
import app.main.MainManager
import app.ixnotro.MyToolsViewModel
import app.navbar.NavBarRepository
import app.network.NetworkSettingsHelper
import preferences.PreferenceHelper
import app.util.DateUtils2
import app.util.DialogActionListener2
import app.util.DialogClickListener2
import app.util.StringUtils
import app.util.UiHelpers

import java.util.Date

/**
 * Receives its own button clicks; onClick tells buttons apart by comparing the clicked view with
 * the bound views, so binding must be set before any click arrives.
 */
class CustomizeAppFragment : BaseSettingsFragment(), View.OnClickListener {

    /*--------------------------------------Variables-------------------------------------------*/
    var navBarDialog: Dialog? = null
    /**
     * Each dialog field keeps the last dialog opened for its button, navBarDialog above included;
     * onClick checks isShowing on it and opens a new dialog only when the field is null or that
     * dialog is closed.
     */
    var actionOnContactDialog: Dialog? = null
    var myBusinessTabDialog: Dialog? = null
    var pageSelectionDialog: Dialog? = null
    @JvmField var selectedPageIndex = 0
    @JvmField var myBusinessTabIndex = 0
    /**
     * dismissProgressDialog reads this field and clears it after dismissing.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Attached to the conversation opened in onActivityResult; while it is null no conversation is
     * opened there, though the activity still finishes.
     */
    var shareUri: Uri? = null

    /*-------------------------------- Class VARIABLES  ---------------------------------------*/

    lateinit var viewModel: MyToolsViewModel

    /**
     * Set in onCreateView; every method below reads its views through it, so none may run before
     * the view exists.
     */
    lateinit var binding: SettingsCustomizeAppSettingsFragmentBinding

    /**
     * Writes the switch state to the INSTANT_PTT preference on each change. It is attached before
     * initData runs, so the isChecked assignment in updateActionOnContactSelection can fire it and
     * write back the value just read.
     */
    val switchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        val preferences = PreferenceHelper.getPreferences(requireContext())
        preferences.putBoolean("INSTANT_PTT", isChecked)
    }

    /*-------------------------------- Implementation CONTRACTS  ------------------------------*/

    override fun onClick(button: View) {
        // Unmatched views fall through to the else branch and do nothing.
        when (button) {
            binding.navBarTabsButton -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("CustomizeAppFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    "Navigation bar tabs button is clicked"
                )
                val contentView = NavBarOptionsView(requireContext())
                if (navBarDialog?.isShowing != true) {
                    // The OK listener gets the same NavBarOptionsView instance that the dialog
                    // shows, so the edits made in it can be read there; no cancel listener is
                    // passed.
                    navBarDialog = DialogHelper.showCustomDialog(
                        context,
                        getString(R.string.customize_app_tab_dialog_title),
                        contentView,
                        R.string.ok,
                        R.string.cancel,
                        NavBarSaveClickListener(this@CustomizeAppFragment, contentView),
                        null
                    )
                }
            }
            binding.defaultPageButton -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("CustomizeAppFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    "setting action default page selection button is clicked"
                )
                // Labels are built first; when no tab qualifies, the dialog would have no items,
                // so the click ends here after logging.
                val totrPageList = getTOTRPageList()
                if (totrPageList.isEmpty()) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("CustomizeAppFragment", "onClick"),
                        "SETTINGS|SETTINGS_USER",
                        "fragment list is empty"
                    )
                    return
                }
                // Although named as an index, the value is a tab key such as THREAD or a
                // MY_RULES_PACKAGE: key, with AppConfig.defaultThreadType when nothing was stored.
                val defaultPageIndex = PreferenceHelper.getPreferences(requireActivity())
                    .getString("setting_options_active_page_tab", AppConfig.defaultThreadType)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("CustomizeAppFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    "defaultPageIndex : $defaultPageIndex"
                )
                val tabNames = NavBarRepository.loadTabs(context)
                // A stored key that is no longer among the navigation bar tabs falls back to
                // AppConfig.defaultThreadType.
                val selectedTab = if (defaultPageIndex == null ||
                    tabNames.contains(defaultPageIndex).not()
                ) AppConfig.defaultThreadType else defaultPageIndex
                STWLoggerHelper.LOGGER.d(
                    Pair.create("CustomizeAppFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    "defaultFragmentTab : $selectedTab"
                )
                // The dialog items come from totrPageList, which skips tabs whose feature is
                // disallowed, so only the shown tabs before the selected one are counted.
                val selectedTabIndex = tabNames.indexOf(selectedTab)
                // Example: tabs CONTACT, CHANNEL, THREAD with channels disallowed and THREAD
                // selected give indexOf 2; take(2) keeps CONTACT and CHANNEL, of which only
                // CONTACT is shown, so item 1 is preselected, the threads label in the two-item
                // list. When the key is not among the tabs, the -1 from indexOf is passed on
                // unchanged.
                selectedPageIndex = if (selectedTabIndex < 0) selectedTabIndex
                else tabNames.take(selectedTabIndex).count { isTOTRPageShown(it) }
                val appName = STWAccountManagerKt.getAppName(requireContext(), getString(R.string.app_name_home_activity))
                val title = requireActivity().getString(R.string.settings_action_default_fragment_desc, appName)
                if (pageSelectionDialog?.isShowing != true) {
                    // The OK listener receives the tab keys filtered by isTOTRPageShown, the same
                    // keys getTOTRPageList turned into labels, so dialog item n and key n refer to
                    // the same tab.
                    pageSelectionDialog = DialogHelper.showSingleChoiceDialog(
                        activity,
                        title,
                        null,
                        totrPageList.toTypedArray(),
                        selectedPageIndex,
                        R.string.ok,
                        R.string.cancel,
                        true,
                        DialogInterface.OnClickListener { _, which ->
                            // save temporary selected index
                            selectedPageIndex = which
                        },
                        DefaultPageOkListener(
                            this,
                            tabNames.filter { isTOTRPageShown(it) },
                            totrPageList
                        ),
                        DefaultPageCancelListener()
                    )
                }
            }
            binding.myBusinessTabButton -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("CustomizeAppFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    "My Business default tab button is clicked"
                )
                // The stored value is an item index into tabItems below, 0 for all and 1 for
                // unread; AppConfig.defaultTimeout is the fallback when nothing was stored.
                val defaultPageIndex = PreferenceHelper.getPreferences(requireActivity())
                    .getInt(
                        "setting_options_default_page_index_for_my_business",
                        AppConfig.defaultTimeout
                    )
                // This item order must match the indexes initData maps back to labels.
                val tabItems = ArrayList<String>()
                tabItems.add(getString(R.string.settings_action_default_tab_all))
                tabItems.add(getString(R.string.settings_action_default_tab_unread))

                STWLoggerHelper.LOGGER.d(
                    Pair.create("CustomizeAppFragment", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    "activeDefaultPageIndex : $defaultPageIndex"
                )
                // Seeding the field with the stored index keeps it equal to the preselected item
                // even when no item is tapped.
                myBusinessTabIndex = defaultPageIndex
                if (myBusinessTabDialog?.isShowing != true) {
                    myBusinessTabDialog = DialogHelper.showSingleChoiceDialog(
                        activity,
                        getString(R.string.settings_action_default_tab_desc),
                        null,
                        tabItems.toTypedArray(),
                        defaultPageIndex,
                        R.string.ok,
                        R.string.cancel,
                        true,
                        DialogInterface.OnClickListener { _, arg1 -> myBusinessTabIndex = arg1 },
                        DefaultFragmentOkListener(this),
                        DefaultPageCancelClickListener()
                    )
                }
            }

            binding.actionOnContactButton -> {
                // The hint view is preselected with the stored contact action id, the same id
                // updateActionOnContactSelection turns into the button label; AppConfig.pageSize
                // is the fallback.
                val contactSelectionHintView = DialogHintView(activity)
                val id = PreferenceHelper.getPreferences(requireActivity())
                    .getInt("id_action_on_contact_selection", AppConfig.pageSize)
                contactSelectionHintView.setSelectedId(id)
                if (actionOnContactDialog?.isShowing != true) {
                    // Besides the OK listener, which gets this fragment and the hint view holding
                    // the choice, a separate cancel listener object is passed here.
                    actionOnContactDialog = DialogHelper.showCustomDialog(
                        activity, getString(R.string.settings_action_on_click_contact),
                        contactSelectionHintView, R.string.ok, R.string.cancel,
                        DialogClickListener2(2, this, contactSelectionHintView),
                        DialogActionListener2(4)
                    )
                }
            }

            binding.resetSettingButton -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("CustomizeAppFragment", "onAttachmentClick"),
                    "SETTINGS|SETTINGS_USER",
                    " mResetSettingView is pressed : "
                )

                // Reset needs a network connection; without one a long toast is shown and no
                // dialog opens.
                if (!NetworkSettingsHelper.isConnected(context)) {
                    val toast =
                        Toast.makeText(activity, R.string.msg_not_connected, Toast.LENGTH_LONG)
                    toast.show()
                    return
                }

                // The message resource holds HTML markup, so it is parsed into styled text before
                // display.
                val message = Html.fromHtml(
                    resources.getString(R.string.prefs_key_remote_settings_reset_message)
                )
                // The reset itself is left to ResetSettingsClickListener; cancel goes to
                // ResetSettingsCancelListener, and both receive this fragment.
                DialogHelper.showDialog(
                    activity,
                    resources.getString(R.string.prefs_key_remote_settings_reset_title),
                    message,
                    R.string.ok,
                    R.string.cancel,
                    0,
                    true,
                    ResetSettingsClickListener(this),
                    ResetSettingsCancelListener(this)
                )
            }

            binding.exportSettingButton -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("CustomizeAppFragment", "onSettingAttachmentClick"),
                    "SETTINGS|SETTINGS_USER",
                    " mExportSettingView is pressed : "
                )
                // Export runs through the account settings singleton, and its result comes back
                // through a CallbackDispatcher bound to this fragment.
                STWAccountSettings.getInstance().exportSettings(
                    requireContext(), CallbackDispatcher(this, 3)
                )
            }

            else -> Unit
        }
    }

    /*--------------------------------------Override functions----------------------------------*/

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Recomputes the system insets and applies them as left, right and bottom padding with top
        // 0, matching the end of onViewCreated.
        super.onConfigurationChanged(newConfig)
        val params = UiHelpers.getSystemInsets(requireContext())
        if (view != null) view?.setPadding(params.left, 0, params.right, params.bottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        STWLoggerHelper.LOGGER.i(
            Pair.create("CustomizeAppFragment", "onCreateView"),
            "SETTINGS|SETTINGS_USER",
            "Customize App Screen is displayed "
        )
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = SettingsCustomizeAppSettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(
            Pair.create("CustomizeAppFragment", "onResume"),
            "SETTINGS|SETTINGS_APPLICATION",
            "onResume"
        )
        // Refreshes the import and reset text on every return to the screen, so preference changes
        // made while it was in the background are shown.
        updateSettingImportInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model must exist before initData, which reads its feature flags.
        viewModel = ViewModelProvider(this).get(MyToolsViewModel::class.java)
        val appName =
            STWAccountManagerKt.getAppName(requireContext(), getString(R.string.app_name_home_activity))
        binding.headerText.text = getString(R.string.settings_customize_app_screen_title, appName)
        binding.descriptionText.text =
            getString(R.string.settings_action_default_fragment_desc, appName)

        binding.navBarTabsButton.setOnClickListener(this)
        binding.defaultPageButton.setOnClickListener(this)
        binding.actionOnContactButton.setOnClickListener(this)
        binding.myBusinessTabButton.setOnClickListener(this)
        binding.pttSwitch.setOnCheckedChangeListener(switchListener)

        binding.resetSettingButton.setOnClickListener(this)
        binding.exportSettingButton.setOnClickListener(this)

        // Runs after all listeners are attached and before the observers are registered, so the
        // labels are first filled from current values.
        initData()

        // Both observers are tied to viewLifecycleOwner, so they stop receiving updates once this
        // view is destroyed; each receives this fragment to act on.
        viewModel.isAccountSettingsChanged().asLiveData().observe(
            viewLifecycleOwner,
            SettingsModificationObserver(this)
        )

        viewModel.effectFlow.observe(
            viewLifecycleOwner,
            CustomizeAppEffectObserver(this)
        )

        val params = UiHelpers.getSystemInsets(requireContext())
        if (getView() != null) getView()?.setPadding(params.left, 0, params.right, params.bottom)
    }

    override fun getFragmentId(): Int {
        return 17
    }

    override fun getTitleResId(): Int {
        return R.string.settings_title_customize_app
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 1822 that carries an Intent is handled; any
        // other result ends after the superclass call.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 1822) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "CustomizeAppFragment", "handleActionDone"
                ),
                "CONTACT", "go to create conversation with recipient size = \${selectedContacts.size}"
            )
            val extras = data.extras
            if (extras != null) {
                val selectedContactsParcelable = extras
                    .getParcelableArrayList<STWContact>("selected_contacts")

                // A conversation is opened only when at least one contact came back and shareUri
                // is set; the uri is sent typed as text/json.
                if (selectedContactsParcelable != null && selectedContactsParcelable.isNotEmpty() && shareUri != null) {
                    ConversationUseCase.createOrOpenConversationNotSuspend(
                        requireActivity(), selectedContactsParcelable, null, null, shareUri, "text/json", null
                    )
                }
            }
            // The host activity finishes after every matching result, whether or not a
            // conversation was opened.
            requireActivity().finish()
        }
    }

    /*--------------------------------------Fonctionnal functions-------------------------------*/

    fun initData() {
        // updateActionOnContactSelection with no argument reads the stored action id.
        updateNavBarLabel()
        updateActionOnContactSelection()
        val isMyBusinessAllowed = viewModel.isMyBusinessAllowed().value
        STWLoggerHelper.LOGGER.d(
            Pair.create("CustomizeAppFragment", "initData"),
            "SETTINGS|SETTINGS_USER",
            "isAllowMyBusiness : $isMyBusinessAllowed"
        )

        val defaultPageIndex = PreferenceHelper.getPreferences(requireActivity())
            .getString("setting_options_active_page_tab", AppConfig.defaultThreadType)
        val isMyBusinessPageAllowed = viewModel.isMyBusinessAllowed().value
        val isChannelAllowed = viewModel.isChannelCommunicationAllowed().value
        val isDialerAllowed = viewModel.isDialerAllowed().value
        // Maps the stored tab key to its label. A key whose feature is disallowed, such as CHANNEL
        // with channels off, matches no feature branch and falls through to the threads label, as
        // does any unknown key.
        val defaultFragment =
            when {
                "CONTACT" == defaultPageIndex -> getString(R.string.settings_action_default_fragment_contact)
                "THREAD" == defaultPageIndex -> getString(R.string.settings_action_default_fragment_threads_list)
                "CHANNEL" == defaultPageIndex && isChannelAllowed -> getString(R.string.settings_action_default_fragment_channels)
                "MY_BUSINESS" == defaultPageIndex && isMyBusinessPageAllowed -> getString(R.string.settings_action_default_fragment_my_business)
                "MY_RULES" == defaultPageIndex -> getString(R.string.my_rules_main_label)
                "DIALER" == defaultPageIndex && isDialerAllowed -> getString(R.string.settings_action_default_fragment_dialer)
                // A MY_RULES_PACKAGE: key carries a package uuid after the prefix; if no package
                // with that uuid is found, the threads label is used instead.
                defaultPageIndex!!.startsWith("MY_RULES_PACKAGE:") -> {
                    val uuid = defaultPageIndex.replace("MY_RULES_PACKAGE:", "")
                    val myRulesPackageItem = STWMyRulesManager.getInstance()
                        .getMyRulesPackageByUUID(requireContext(), uuid)
                    myRulesPackageItem?.getLocalizedLabel(requireContext())
                        ?: getString(R.string.settings_action_default_fragment_threads_list)
                }
                else -> getString(R.string.settings_action_default_fragment_threads_list)
            }

        binding.defaultPageButton.text = defaultFragment

        val settingMyBusinessTabIndex = PreferenceHelper.getPreferences(requireActivity())
            .getInt(
                "setting_options_default_page_index_for_my_business",
                AppConfig.defaultTimeout
            )
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "CustomizeAppFragment", "setSettingActionDefaultPageButton"
            ),
            "SETTINGS|SETTINGS_USER",
            "defaultFragmentIndexForMyBusiness = $settingMyBusinessTabIndex"
        )

        // The My Business row is shown only while the feature is allowed.
        if (isMyBusinessAllowed) binding.myBusinessTabLayout.visibility =
            View.VISIBLE else binding.myBusinessTabLayout.visibility = View.GONE

        // Only indexes 0 and 1 have labels; any other stored value leaves the button text as it
        // was.
        when {
            settingMyBusinessTabIndex == 0 -> binding.myBusinessTabButton.text =
                getString(
                    R.string.settings_action_default_tab_all
                )

            settingMyBusinessTabIndex == 1 -> binding.myBusinessTabButton.text =
                getString(R.string.settings_action_default_tab_unread)
        }

        // onResume also calls this, so the text is set twice when the screen first appears.
        updateSettingImportInfo()
    }

    // whether a navigation bar key gets an entry in getTOTRPageList
    private fun isTOTRPageShown(item: String): Boolean = when {
        "CHANNEL" == item -> viewModel.isChannelCommunicationAllowed().value
        "MY_BUSINESS" == item -> viewModel.isMyBusinessAllowed().value
        "MY_RULES" == item -> STWMyToolsApi.hasMyRulesPackages(requireContext())
        // A package key counts only while its uuid still resolves to a package. Keys matching no
        // branch return false, just as getTOTRPageList adds nothing for them.
        item.startsWith("MY_RULES_PACKAGE:") -> STWMyRulesManager.getInstance()
            .getMyRulesPackageByUUID(requireContext(), item.replace("MY_RULES_PACKAGE:", "")) != null
        "DIALER" == item -> viewModel.isDialerAllowed().value
        else -> "CONTACT" == item || "THREAD" == item
    }

    // create list of tabs in TOTR (Page Selection)
    // considering all allowed features which can impact TOTR (Page Selection)
    private fun getTOTRPageList(): ArrayList<String> {
        STWLoggerHelper.LOGGER.i(
            Pair.create("CustomizeAppFragment", "getTOTRPageList"),
            "SETTINGS|SETTINGS_USER",
            "Get list of TOTR pages"
        )
        // Walks the tabs in order and adds one label per shown tab: CONTACT and THREAD always, the
        // other keys only when their flag or package lookup allows. The list therefore follows the
        // tab order, which onClick relies on to map dialog indexes back to keys.
        val pageList = ArrayList<String>()
        for (item in NavBarRepository.loadTabs(context)) {
            when {
                "CONTACT" == item -> pageList.add(getString(R.string.settings_action_default_fragment_contact))
                "THREAD" == item -> pageList.add(getString(R.string.settings_action_default_fragment_threads_list))
                "CHANNEL" == item -> {
                    if (viewModel.isChannelCommunicationAllowed().value) {
                        pageList.add(getString(R.string.settings_action_default_fragment_channels))
                    }
                }
                "MY_BUSINESS" == item -> {
                    if (viewModel.isMyBusinessAllowed().value) {
                        pageList.add(getString(R.string.settings_action_default_fragment_my_business))
                    }
                }
                "MY_RULES" == item -> {
                    if (STWMyToolsApi.hasMyRulesPackages(requireContext())) {
                        pageList.add(getString(R.string.my_rules_main_label))
                    }
                }
                // The label comes from the package itself, localized for the current context.
                item.startsWith("MY_RULES_PACKAGE:") -> {
                    val uuid = item.replace("MY_RULES_PACKAGE:", "")
                    val myRules = STWMyRulesManager.getInstance()
                        .getMyRulesPackageByUUID(requireContext(), uuid)
                    if (myRules != null) {
                        pageList.add(myRules.getLocalizedLabel(requireContext()))
                    }
                }
                "DIALER" == item -> {
                    if (viewModel.isDialerAllowed().value) {
                        pageList.add(getString(R.string.settings_action_default_fragment_dialer))
                    }
                }
            }
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("CustomizeAppFragment", "getTOTRPageList"),
            "SETTINGS|SETTINGS_USER",
            "PageList  : $pageList"
        )
        return pageList
    }

    /*--------------------------------------View functions--------------------------------------*/


    fun updateNavBarLabel() {
        // Tabs are read fresh from NavBarRepository on each call, so the label follows the last
        // saved navigation bar.
        var tabList = NavBarRepository.loadTabs(context)
        val isMyBusinessEnabled = viewModel.isMyBusinessAllowed().value
        val isMyToolsEnabled = STWMyToolsApi.hasMyRulesPackages(requireContext())
        val isDialerEnabled = viewModel.isDialerAllowed().value
        // thread and channel tabs are not part of the navigation bar label
        if (tabList.isNotEmpty()) {
            // Copying into a new ArrayList leaves the list returned by loadTabs unchanged; remove
            // drops only the first occurrence of each key.
            val filteredTabs = ArrayList(tabList)
            filteredTabs.remove("THREAD")
            filteredTabs.remove("CHANNEL")
            tabList = filteredTabs
        }
        // Labels are joined with ' / ', added only when text already exists. Example: tabs THREAD,
        // CONTACT, MY_BUSINESS, DIALER with the dialer disallowed yield the contact label, ' / ',
        // then the My Business label.
        var displayedNavBar = ""

        tabList.forEach { item ->
            if (item.startsWith("MY_RULES_PACKAGE:") == true) {
                // For package keys the separator is added before the lookup, so a missing package
                // must undo it.
                if (!StringUtils.isEmpty(displayedNavBar)) {
                    displayedNavBar += " / "
                }
                val uuid = item.replace("MY_RULES_PACKAGE:", "")
                val myRules = STWMyRulesManager.getInstance().getMyRulesPackageByUUID(
                    requireContext(),
                    uuid
                )
                if (myRules != null) {
                    displayedNavBar += myRules.getLocalizedLabel(requireContext())
                } else {
                    if (!StringUtils.isEmpty(displayedNavBar)) {
                        // Removes the three characters of the ' / ' just added; when the text was
                        // empty no separator was added, so nothing is trimmed.
                        displayedNavBar = displayedNavBar.substring(0, displayedNavBar.length - 3)
                    }
                }
            } else if ("CONTACT" == item) {
                // CONTACT is always listed, with no feature check.
                if (!StringUtils.isEmpty(displayedNavBar)) {
                    displayedNavBar += " / "
                }
                displayedNavBar += requireContext().getString(R.string.settings_action_default_fragment_contact)
            } else if ("MY_BUSINESS" == item) {
                if (isMyBusinessEnabled) {
                    if (!StringUtils.isEmpty(displayedNavBar)) {
                        displayedNavBar += " / "
                    }
                    displayedNavBar += requireContext().getString(R.string.settings_action_default_fragment_my_business)
                }
            } else if ("MY_RULES" == item) {
                if (isMyToolsEnabled) {
                    if (!StringUtils.isEmpty(displayedNavBar)) {
                        displayedNavBar += " / "
                    }
                    displayedNavBar += requireContext().getString(R.string.my_rules_main_label)
                }
            } else if ("DIALER" == item) {
                if (isDialerEnabled) {
                    if (!StringUtils.isEmpty(displayedNavBar)) {
                        displayedNavBar += " / "
                    }
                    displayedNavBar += requireContext().getString(R.string.settings_action_default_fragment_dialer)
                }
            }
        }
        // An empty result, such as a tab list holding only THREAD, CHANNEL or disallowed features,
        // shows the no navigation bar text.
        if (StringUtils.isEmpty(displayedNavBar)) {
            displayedNavBar = requireContext().getString(R.string.customize_customize_app_no_nav_bar)
        }

        STWLoggerHelper.LOGGER.d(
            Pair.create("CustomizeAppFragment", "initNavBarTabsSpinner"),
            "SETTINGS|SETTINGS_USER",
            "NavBar : $displayedNavBar"
        )
        binding.navBarTabsButton.text = displayedNavBar
    }

    fun resetDefaultPage() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("CustomizeAppFragment", "resetDefaultPageIndex"),
            "SETTINGS|SETTINGS_USER", "reset Default Page Index"
        )
        // Updates the button label and the stored preference together, without opening any dialog.
        binding.defaultPageButton.text = getString(R.string.settings_action_default_fragment_threads_list)
        PreferenceHelper.getPreferences(requireActivity())
            .putString("setting_options_active_page_tab", AppConfig.defaultThreadType)
    }


    /**
     * A selectedActionId of -1 means no new choice was passed, so the stored id is read; any other
     * value is shown and forwarded but not saved here.
     */
    fun updateActionOnContactSelection(selectedActionId: Int = -1) {
        val isVoipCallAllowed = viewModel.isVoipCallAllowed().value
        val isWalkieTalkieAllowed = viewModel.isPushAndTalkAllowed().value
        STWLoggerHelper.LOGGER.d(
            Pair.create("CustomizeAppFragment", "initActionOnContactSelection"),
            "SETTINGS|SETTINGS_USER",
            "isVoipCallAllowed : $isVoipCallAllowed isWalkieTalkieAllowed : $isWalkieTalkieAllowed"
        )
        // The call option row is hidden only when both VoIP calls and push-to-talk are disallowed.
        if (!isVoipCallAllowed && !isWalkieTalkieAllowed) {
            binding.callOptionLayout.visibility = View.GONE
        } else {
            binding.callOptionLayout.visibility = View.VISIBLE
        }
        var sActionOnContactName: String? = null
        var idActionOnContactName = selectedActionId
        if (idActionOnContactName == -1) {
            idActionOnContactName = PreferenceHelper.getPreferences(requireActivity())
                .getInt("id_action_on_contact_selection", AppConfig.pageSize)
        }
        // The push-to-talk row starts hidden and is shown again only for action 3, so moving to
        // another action hides the switch.
        binding.pttLayout.visibility = View.GONE
        // Ids 1, 2 and 3 have labels; any other id leaves the name null, which clears the button
        // text.
        when (idActionOnContactName) {
            1 -> sActionOnContactName = getString(R.string.settings_action_send_message)
            2 -> sActionOnContactName = getString(R.string.action_call)
            3 -> {
                sActionOnContactName = getString(R.string.settings_one_touch_to_talk)
                binding.pttLayout.visibility = View.VISIBLE
                // AppConfig.showContactBadge is the fallback when INSTANT_PTT was never stored.
                val isEnabled = PreferenceHelper.getPreferences(requireContext())
                    .getBoolean("INSTANT_PTT", AppConfig.showContactBadge)
                binding.pttSwitch.isChecked = isEnabled
            }
        }
        // MainManager receives the resolved id on every call, including the first fill from
        // initData, not only after a dialog choice.
        MainManager.getInstance().onContactChanged(idActionOnContactName)
        binding.actionOnContactButton.text = sActionOnContactName
    }


    fun updateSettingImportInfo() {
        // Both dates are epoch milliseconds as passed to Date, with 0 meaning never set.
        val settingLastUpdateDate =
            PreferenceHelper.getPreferences(requireActivity()).getLong("setting_import_last_update_date", 0L)
        val settingResetLastUpdateDate =
            PreferenceHelper.getPreferences(requireActivity()).getLong("setting_reset_last_update_date", 0L)
        val settingSenderName =
            PreferenceHelper.getPreferences(requireActivity()).getString("setting_import_sender_name", "")
        STWLoggerHelper.LOGGER.d(
            Pair.create("CustomizeAppFragment", "settingImportInfoDisplay"),
            "SETTINGS|SETTINGS_USER",
            " SettingLastUpdateDate = $settingLastUpdateDate" +
                    ", settingSenderName = $settingSenderName"
        )
        // Import info wins only when an import happened after the last reset. Example: import 2000
        // and reset 1000 show the import line; import 1000 and reset 2000 fall to the reset
        // branch; both 0 hide the text.
        if (settingLastUpdateDate > 0 && settingLastUpdateDate > settingResetLastUpdateDate) {
            val readableDate =
                DateUtils2.formatTimeWithDate(activity, Date(settingLastUpdateDate))
            // The import string is parsed as HTML and filled with the formatted date and sender
            // name; the reset string below is used as plain text.
            val content = Html.fromHtml(
                requireContext().getString(
                    R.string.prefs_key_remote_settings_last_update,
                    readableDate,
                    settingSenderName
                )
            )
            binding.importInfoText.text = content
            binding.importInfoText.visibility = View.VISIBLE
        } else if (settingResetLastUpdateDate > 0) {
            val content =
                requireContext().getString(
                    R.string.prefs_key_remote_settings_last_reset,
                    DateUtils2.formatDateTime(
                        activity, Date(settingResetLastUpdateDate), true
                    )
                )
            binding.importInfoText.text = content
            binding.importInfoText.visibility = View.VISIBLE
        } else {
            binding.importInfoText.visibility = View.GONE
        }
    }


    fun dismissProgressDialog() {
        // When the dialog is null or already hidden nothing happens and the reference is kept.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

}
