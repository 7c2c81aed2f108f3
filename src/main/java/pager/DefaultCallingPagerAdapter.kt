package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.callhistory.ui.CallsHistoryFragment

/**
 * Pages of DefaultCallingActivity's tabs. Only the calls-history page stands in the tree (the phone
 * contacts page is not written); [type] is the screen's kind, 0 for the default calling app.
 */
class DefaultCallingPagerAdapter(val type: Int, activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 1

    override fun createFragment(position: Int): Fragment = CallsHistoryFragment()
}
