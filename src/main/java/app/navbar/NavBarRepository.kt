package app.navbar

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import preferences.PreferenceHelper

/**
 * The navigation bar's tabs: their keys (THREAD, CHANNEL, CONTACT, DIALER, MY_BUSINESS, MY_RULES,
 * MY_RULES_PACKAGE:<uuid>) kept in order as one comma-separated string under "navigation_bar_tabs".
 * Saving publishes the new list to tabsFlow, which the main screen observes.
 */
object NavBarRepository {

    /** The stored tab list as last loaded or saved; empty until the first load. */
    val tabsFlow = MutableStateFlow<List<String>>(emptyList())

    /**
     * THREAD and CHANNEL only: what saving the choices stores when no other tab is checked, and
     * the thread list is the page a reset selects.
     */
    fun getDefaultTabs(): String = "THREAD,CHANNEL"

    /** The stored tab keys in navigation bar order, the default tabs while none are stored. */
    @JvmStatic
    fun loadTabs(context: Context?): List<String> =
        PreferenceHelper.getInstance(context).getString("navigation_bar_tabs", getDefaultTabs())!!.split(",")

    /** Stores the tab keys in the given order and publishes them as loadTabs reads them back. */
    fun saveTabs(context: Context?, tabs: List<String>) {
        PreferenceHelper.getInstance(context).putString("navigation_bar_tabs", tabs.joinToString(","))
        tabsFlow.value = loadTabs(context)
    }
}
