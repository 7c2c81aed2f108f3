package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.callhistory.ui.CallsHistoryFragment
import app.contacts7.CallManager

/**
 * Pages of DefaultCallingActivity's tabs: 0 the calls history, 1 the phone contacts (app.contacts7.CallManager, the
 * PhoneContactsFragment); [type] is the screen's kind, 0 for the default calling app.
 */
class DefaultCallingPagerAdapter(val type: Int, activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment = if (position == 1) CallManager() else CallsHistoryFragment()
}
