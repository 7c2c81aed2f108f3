/*
 * Reacts to tab selection changes for one of two targets chosen by type. The constructor's
 * tabLayout is cast on each call to DefaultCallingTabLayout or ViewPager, so it must match the
 * type given, or the cast throws.
 */
package app.ui.tabs

import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dormeren.smartms.simplifiedTelephony.view.DefaultCallingTabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener

/**
 * Type 0 restyles the tabs of a [DefaultCallingTabLayout]; any other type moves a [ViewPager] to the selected tab.
 */
class DefaultCallingTabListener(val tabLayout: ViewGroup, val type: Int) : OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        when (type) {
            TYPE_DEFAULT_CALLING -> {
                // Selected tabs get text and icon styling with true. onTabUnselected calls the
                // same two stylers with false to undo it.
                DefaultCallingTabLayout.styleTextTab(tabLayout as DefaultCallingTabLayout, tab, true)
                DefaultCallingTabLayout.styleIconTab(tabLayout as DefaultCallingTabLayout, tab, true)
            }
            else -> {
                (tabLayout as ViewPager).currentItem = tab.position
            }
        }

    }

    /**
     * Reselection does nothing for either type.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        when (type) {
            TYPE_DEFAULT_CALLING -> {

            }
        }
    }

    /**
     * For any type other than 0 nothing happens here, so the pager keeps its page when a tab is
     * left.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        when (type) {
            TYPE_DEFAULT_CALLING -> {
                DefaultCallingTabLayout.styleTextTab(tabLayout as DefaultCallingTabLayout, tab, false)
                DefaultCallingTabLayout.styleIconTab(tabLayout as DefaultCallingTabLayout, tab, false)
            }
        }
    }

    private fun handleTabIgnored(tab: TabLayout.Tab) {

    }

    private fun handleTabSkipped(tab: TabLayout.Tab) {

    }

    companion object {
        private const val TYPE_DEFAULT_CALLING = 0
    }
}
