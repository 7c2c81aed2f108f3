package app.tabs

import android.util.Pair
import app.pagetab.ActiveCallInfo
import app.pagetab.BadgeManager
import app.settings.BaseFragment
import app.settings.BaseFragment2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity

/**
 * Follows the main screen's pager for the rest of the app: refresh() records the page now shown as
 * BadgeManager's current page (the notifications read it to leave out the page in view) and moves
 * the back-press handling from the page left to the page shown, as the pager's page listener does.
 * The main screen is associated while resumed and cleared on pause; destroyInstance() drops the
 * manager with the screen.
 */
class TabManager private constructor() {

    /** The resumed main screen, or null while it is paused. */
    var associatedActivity: MainActivity? = null

    fun refresh() {
        val activity = associatedActivity ?: return
        val position = activity.binding.viewPager.currentItem
        val type = activity.tabBadges.getOrNull(position)?.level ?: return
        val manager = BadgeManager.getInstance()
        val lastPage = manager.current
        // A page already current keeps its info (the conversations page keeps its sub-tab).
        if (lastPage != null && lastPage.type == type) return
        STWLoggerHelper.LOGGER.i(Pair.create("TabManager", "refresh"), "APPLICATION", "page info : $type")
        manager.current = ActiveCallInfo(type)
        val cache = activity.fragmentAdapter?.fragmentCache ?: return
        val lastFragment = lastPage?.let { cache[it.type] }
        (lastFragment as? BaseFragment2)?.unregisterToBackPressedCallback()
        (lastFragment as? BaseFragment)?.unregisterToBackPressedCallback()
        val currentFragment = cache[type]
        (currentFragment as? BaseFragment2)?.registerToBacKPressedCallback()
        (currentFragment as? BaseFragment)?.registerToBacKPressedCallback()
    }

    /** Drops this manager and the screen it held; the next getInstance() makes a new one. */
    fun destroyInstance() {
        associatedActivity = null
        synchronized(TabManager::class.java) {
            if (instance === this) instance = null
        }
    }

    companion object {
        private var instance: TabManager? = null

        @JvmStatic
        fun getInstance(): TabManager = synchronized(TabManager::class.java) {
            instance ?: TabManager().also { instance = it }
        }
    }
}
