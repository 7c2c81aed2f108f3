package app.callbacks

import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.attachment2.FragmentListAdapter2
import app.dispatch3.PagerUiItem
import app.pagetab.BadgeManager
import app.settings.BaseFragment
import app.settings.BaseFragment2
import view.drawable.TabBadgeItem
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity
import java.util.LinkedList

class FragmentListCollector(
    private val activity: MainActivity,
){

    /**
     * Rebuilds every pager tab from the given items; an equal list returns early so identical
     * emissions do not recreate fragments.
     */
    fun collect(x: List<PagerUiItem>) {
        val pagerVisibility = x
        if (pagerVisibility == activity.pagerItems) return
        activity.pagerItems = pagerVisibility

        // Existing fragments are removed so the new adapter does not reuse stale instances.
        activity.supportFragmentManager.fragments.forEach {
            with(activity.supportFragmentManager.beginTransaction()) {
                remove(it)
                commit()
            }
        }

        // The listener and tab link are detached before the adapter is replaced, so callbacks do
        // not fire against a cleared pager.
        val pageChangeListener = activity.pageChangeListener
        activity.binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        activity.binding.viewPager.adapter = null
        activity.binding.tabLayout.setupWithViewPager(null)

        activity.tabBadges = LinkedList()
        activity.fragmentAdapter = FragmentListAdapter2(activity.supportFragmentManager)
        for (pagerVisibilityItem in activity.pagerItems) {
            val tabIcon = pagerVisibilityItem.icon
            val id = pagerVisibilityItem.pagerId
            val fragment: Fragment = pagerVisibilityItem.fragment
            // Only items with an icon get a tab badge, yet every fragment is added to the adapter.
            // Tab badges are matched to tabs by index.
            if (tabIcon != null)
                activity.tabBadges.add(TabBadgeItem(tabIcon, id))
            activity.fragmentAdapter?.fragments?.add(fragment)
            activity.fragmentAdapter?.fragmentCache?.put(id, fragment)
        }
        activity.fragmentAdapter?.notifyDataSetChanged()
        activity.binding.viewPager.adapter = activity.fragmentAdapter
        // Keeps every badge-bearing page in memory so switching tabs does not recreate it.
        activity.binding.viewPager.offscreenPageLimit =
            activity.tabBadges.size
        activity.binding.viewPager.addOnPageChangeListener(activity.pageChangeListener)
        activity.binding.tabLayout.setupWithViewPager(activity.binding.viewPager)
        for (i in 0 until activity.tabBadges.size) {
            val tab = activity.binding.tabLayout.getTabAt(i)
            if (tab != null) {
                tab.customView = activity.tabBadges[i]?.let { tabBadgeItem ->
                    tabBadgeItem.badgeCount = 0
                    tabBadgeItem.tabView = View.inflate(activity, R.layout.item_tab_layout, null)
                    val icon = tabBadgeItem.tabView.findViewById<AppCompatImageView>(R.id.imgvIcon)
                    val badge = tabBadgeItem.tabView.findViewById<TextView>(R.id.tvBadge)
                    tabBadgeItem.icon?.also {
                        icon.setImageDrawable(it)
                    }
                    // Badges start hidden with a count of zero; real counts are applied below.
                    badge.visibility = View.GONE
                    tabBadgeItem.tabView
                }
                tab.updateView()
            }
        }
        activity.setBadgesVisible(true)
        activity.setBadgeCount(BadgeManager.getInstance().unreadCount)
        BadgeManager.getInstance().refresh()
        // The tab for the current page is marked selected because its custom view was just
        // replaced.
        activity.binding.tabLayout.getTabAt(activity.binding.viewPager.currentItem)
            ?.customView?.isSelected = true
        val unreadThreads = activity.mainViewModel().unreadThreads
        val unreadProcesses = activity.mainViewModel().unreadProcesses
        val canShowBadger = activity.mainViewModel().canShowBadger.value
        STWLoggerHelper.LOGGER.i(Pair.create("MainActivity", "refreshAllBadger"), "APPLICATION",
            "unreadThreads = $unreadThreads, unreadProcesses = $unreadProcesses, canShowBadger = $canShowBadger")

        // Saved unread counts are reapplied because the new tab views start at zero.
        activity.setTabBadgeCounter(3, unreadThreads)
        activity.setTabBadgeCounter(18, unreadProcesses)
        // Badge ids and the -1111 and -1 values are passed to updateBadge unchanged.
        if (canShowBadger) activity.setTabBadgeCounter(21, -1111)
        else activity.setTabBadgeCounter(6, -1)
        val fragment = activity.fragmentAdapter?.getItem(activity.binding.viewPager.currentItem)
        if (fragment is BaseFragment2) {
            fragment.registerToBacKPressedCallback()
        }
        if (fragment is BaseFragment) {
            fragment.registerToBacKPressedCallback()
        }
        // Set last so other code sees the fragments as ready only after tabs, badges and back
        // handling are in place.
        activity.fragmentsReady.set(true)
    }

}
