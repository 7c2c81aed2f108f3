package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.contacts.picker.ContactPickerFragment
import app.probe4.ScheduleFragment

/**
 * Pages of ProbeTestActivity's tabs: 0 the probe test (app.probe4.ScheduleFragment: start now or schedule it), 1 its
 * settings (app.contacts.picker.ContactPickerFragment: destination, observers and durations).
 */
class ProbeTestPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment = if (position == 1) ContactPickerFragment() else ScheduleFragment()
}
