/*
 * Keeps the main screen in step with the view pager. A scroll cancels search on the shown page. A
 * page selection builds an ActiveCallInfo from the tab's type, stores it as the BadgeManager's
 * current page and selects the tab. It then moves back-press handling from the previous page's
 * fragment to the new one. Selecting a type-4 tab can also show an add-contact information dialog.
 */
package app.callbacks

import android.text.Html
import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.messaging.fragment.ThreadFragmentKt
import com.dormeren.smartms.ui.activity.MainActivity
import app.settings.BaseFragment
import app.settings.BaseFragment2
import app.category.RoomCoroutineHelper
import app.dispatch3.DialogClickListener2
import app.pagetab.ActiveCallInfo
import app.pagetab.BadgeManager
import view.drawable.TabBadgeItem
import preferences.PreferenceHelper
import dialogs.DialogHelper

class PageChangeListener(private val activity: MainActivity):ViewPager.OnPageChangeListener  {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onPageScrolled"), "APPLICATION",
            "position = $position, positionOffset = $positionOffset, positionOffsetPixels= $positionOffsetPixels"
        )
        // This uses the pager's current item rather than the scrolled position, and it runs on
        // every scroll callback, so search is cancelled repeatedly while a drag is in progress.
        val currentFragment = activity.fragmentAdapter?.getItem(activity.binding.viewPager.currentItem)
        if (currentFragment != null && currentFragment is BaseFragment2){
            currentFragment.onCancelSearch()
        }
    }

    override fun onPageScrollStateChanged(position: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onPageScrollStateChanged"), "APPLICATION",
            "Page Change Listener : onPageScrollStateChanged $position"
        )
    }

    override fun onPageSelected(position: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onPageSelected"), "APPLICATION",
            "Page Change Listener : onPageSelected $position"
        )

        // This stays null for tab types not handled below, and for type 23 when no MyRules
        // packages exist; in those cases the badge state and back-press callbacks are left
        // untouched.
        var pageInfo: ActiveCallInfo? = null
        val manager: BadgeManager = BadgeManager.getInstance()
        val item: TabBadgeItem? = activity.tabBadgeItems[position]
        var fragment: Fragment? = null
        when (item?.type) {
            4 -> pageInfo = ActiveCallInfo(4)
            3 -> {
                pageInfo = manager.current
                // An existing type-3 info object is reused, so any state it carries survives; a
                // missing one or one of another type is replaced by a fresh ActiveCallInfo(3).
                if (pageInfo == null || pageInfo!!.type != 3) {
                    pageInfo = ActiveCallInfo(3)
                }
                fragment =activity.fragmentAdapter?.getItem(position)
                // A null fragment passes this check, but the safe call then skips the block, so
                // the sub-tab info is recorded only from a ThreadFragmentKt.
                if (fragment == null || fragment is ThreadFragmentKt) {
                    (fragment as ThreadFragmentKt?)?.let { pageInfo!!.lastThreadFragmentSubTabInfo = it.subTabInfo }
                }
            }
            16 -> {
                pageInfo = manager.current
                if (pageInfo == null || pageInfo!!.type != 16) {
                    pageInfo = ActiveCallInfo(16)
                }
            }
            18 -> {
                pageInfo = ActiveCallInfo(18)
                // Opening the type-18 page clears all process notifications.
                RoomCoroutineHelper.removeAllProcessNotifications()
            }
            21 -> pageInfo = ActiveCallInfo(21)
            22 -> pageInfo = ActiveCallInfo(22)
            23 -> if (STWMyToolsApi.hasMyRulesPackages(activity)) {
                pageInfo = ActiveCallInfo(23)
            }
        }
        // The previous page must be read here, before the new info overwrites the manager's
        // current value.
        val lastPage: ActiveCallInfo? = manager.current
        activity.selectTab(position)
        if (pageInfo != null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("MainActivity", "calculatePageInfo"),
                "APPLICATION",
                "page info : " + pageInfo!!.type
            )
            BadgeManager.getInstance().current = pageInfo
            if (activity.isReady.get()) {
                // Move back-press handling from the previously shown page to the newly selected one.
                var lastFragment: Fragment? = null
                var currentFragment: Fragment? = null
                // Fragments are looked up by page type in the adapter's cache. Because the current
                // value was just set, manager.current here yields the newly selected page.
                if (lastPage != null) lastFragment =
                    activity.fragmentAdapter?.let { it.fragmentCache[lastPage.type] }
                manager.current?.let { current ->
                    currentFragment = activity.fragmentAdapter?.let { it.fragmentCache[current.type] }
                }
                // Callbacks move only when the previous page's fragment is found. On a first
                // selection with no previous page, nothing is registered. If the same type is
                // reselected, both lookups return the same fragment, and the
                // unregister-then-register order leaves it registered.
                if (lastFragment != null) {
                    if (lastFragment is BaseFragment2) (lastFragment as BaseFragment2?)?.unregisterToBackPressedCallback()
                    if (lastFragment is BaseFragment) (lastFragment as BaseFragment?)?.unregisterToBackPressedCallback()
                    if (currentFragment != null) {
                        if (currentFragment is BaseFragment2) (currentFragment as BaseFragment2?)?.registerToBacKPressedCallback()
                        if (currentFragment is BaseFragment) (currentFragment as BaseFragment?)?.registerToBacKPressedCallback()
                    }
                }
            }
        }

        // This check is independent of the page info above. While the preference is true (its
        // default), the dialog appears each time a type-4 tab is selected.
        if (activity.tabBadgeItems[position]?.type == 4) {
            if (PreferenceHelper.getPreferences(MainApplication.context)
                    .getBoolean("add_contact_prompt_information", true)
            ) {
                // The HTML string is parsed and then flattened with toString, so the dialog shows
                // plain text without styling.
                val message = Html.fromHtml(
                    activity.getString(R.string.add_contact_information_message) ,
                    Html.FROM_HTML_MODE_LEGACY
                )
                DialogHelper.showDialog(
                    activity,
                    activity.getString(R.string.add_contact_information_title) ,
                    message.toString() ,
                    R.string.Ok,
                    0,
                    0,
                    false,
                    DialogClickListener2(5) ,
                    null
                )
            }
        }
    }

}
