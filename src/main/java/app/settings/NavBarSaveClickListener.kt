/*
 * Turns the labels checked in a NavBarOptionsView into an ordered list of navigation tab keys,
 * saves that list through NavBarRepository and refreshes the fragment. Known labels are matched
 * against string resources and mapped to fixed keys, and THREAD and CHANNEL are always included.
 * Any checked labels left over are stored as MY_RULES_PACKAGE entries. After saving, the default
 * page is reset when the stored active page is not among the reloaded tabs.
 */
package app.settings

import android.content.DialogInterface
import android.util.Pair
import app.config7.AppConfig
import app.navbar.NavBarRepository
import preferences.PreferenceHelper
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.myrules.NavBarOptionsView

class NavBarSaveClickListener(val fragment: CustomizeAppFragment, val navBarView: NavBarOptionsView) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomizeAppFragment", "onClick"), "SETTINGS|SETTINGS_USER", "setting action default page selection button is clicked")
        val context = fragment.context!!
        val mAdapter = navBarView.adapter
        // The selection is copied so known labels can be removed without touching the adapter;
        // whatever remains afterwards is treated as app entries.
        val checkedItems: MutableCollection<String> = ArrayList(mAdapter.selectedItems)
        val choices: MutableList<String> = ArrayList()

        // CONTACT
        if (checkedItems.contains(context.getString(R.string.navigation_bar_item_choice_contact_label))) {
            choices.add("CONTACT")
            checkedItems.remove(context.getString(R.string.navigation_bar_item_choice_contact_label))
        }
        // THREAD and CHANNEL are stored whatever is checked. With CONTACT checked they follow it,
        // giving [CONTACT, THREAD, CHANNEL]; without it they are [THREAD, CHANNEL].
        choices.add("THREAD")
        choices.add("CHANNEL")

        // MY RULES
        if (checkedItems.contains(context.getString(R.string.call_filtering_rules_title))) {
            // choices[0] is THREAD only when CONTACT was not added. In that case MY_RULES goes
            // first, giving [MY_RULES, THREAD, CHANNEL]; otherwise it is appended, giving
            // [CONTACT, THREAD, CHANNEL, MY_RULES].
            if (choices[0] == "THREAD") choices.add(0, "MY_RULES") else choices.add("MY_RULES")
            checkedItems.remove(context.getString(R.string.call_filtering_rules_title))
        }

        // DIALER
        if (checkedItems.contains(context.getString(R.string.dialer_entry_item_dialer_label))) {
            // DIALER goes first only when neither CONTACT nor MY_RULES sits at the front, giving
            // [DIALER, THREAD, CHANNEL]; otherwise it is appended.
            if (choices[0] == "THREAD") choices.add(0, "DIALER") else choices.add("DIALER")
            checkedItems.remove(context.getString(R.string.dialer_entry_item_dialer_label))
        }

        // MY BUSINESS
        if (checkedItems.contains(context.getString(R.string.my_business_title))) {
            choices.add("MY_BUSINESS")
            checkedItems.remove(context.getString(R.string.my_business_title))
        }

        // The remaining checked items are apps
        val startsWithDialer = choices[0] == "DIALER"
        // Example with one app A: [CONTACT, THREAD, CHANNEL] appends MY_RULES_PACKAGE:A. [THREAD,
        // CHANNEL] puts it first. [DIALER, THREAD, CHANNEL] first moves DIALER to the end, then
        // puts A first, giving [MY_RULES_PACKAGE:A, THREAD, CHANNEL, DIALER].
        for (checkedItem in checkedItems) {
            if (choices[0] != "THREAD" && !startsWithDialer) {
                choices.add("MY_RULES_PACKAGE:" + checkedItem)
                continue
            }
            if (startsWithDialer) {
                choices.remove("DIALER")
                choices.add("DIALER")
            }
            choices.add(0, "MY_RULES_PACKAGE:" + checkedItem)
        }

        // Store the new order
        for (choice in choices) {
            STWLoggerHelper.LOGGER.d(Pair.create("NavBarOptionsRepository", "saveNavBarChoices"), "SETTING", choice)
        }
        // The list is saved before updateNavBarLabel runs and is then reloaded, so the check below
        // sees the stored tabs.
        NavBarRepository.saveTabs(context, choices)
        fragment.updateNavBarLabel()
        val navBarChoices = NavBarRepository.loadTabs(fragment.context)
        val navBarSelectedChoice = PreferenceHelper.getPreferences(fragment.requireActivity()).getString("setting_options_active_page_tab", AppConfig.defaultThreadType)
        // A null stored active page, or one missing from the saved tabs, triggers
        // resetDefaultPage; otherwise the active page is left as it is.
        if (navBarSelectedChoice == null || !navBarChoices.contains(navBarSelectedChoice)) {
            fragment.resetDefaultPage()
        }
    }
}
