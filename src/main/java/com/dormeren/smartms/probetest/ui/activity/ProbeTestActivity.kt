package com.dormeren.smartms.probetest.ui.activity

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import app.callback.SwitchCallbackAdapter
import app.callbacks.BackPressedHandler
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import pager.ProbeTestPagerAdapter

/**
 * Probe test screen, opened from the settings (IxnoTroClickListener type 0): two tabbed pages (pager.ProbeTestPagerAdapter),
 * the probe test (app.probe4.ScheduleFragment) and its settings (app.contacts.picker.ContactPickerFragment). The tabs
 * take their titles from SwitchCallbackAdapter.onTabConfigured; back on the second page steps to the first
 * (BackPressedHandler kind 4).
 */
class ProbeTestActivity : AppCompatActivity() {

    lateinit var binding: ProbeTestBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(Pair.create("ProbeTestActivity", "onCreate"), "APPLICATION", "Display probe test screen")
        binding = ProbeTestBinding(layoutInflater.inflate(R.layout.activity_probe_test, null))
        setContentView(binding.root)
        binding.viewPager.adapter = ProbeTestPagerAdapter(this)
        TabLayoutMediator(binding.tabLayout, binding.viewPager, SwitchCallbackAdapter(this, 0)::onTabConfigured).attach()
        // The back callback starts disabled; it is on while a page after the first shows.
        val backToPreviousPage = BackPressedHandler(this, 4)
        onBackPressedDispatcher.addCallback(this, backToPreviousPage)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                backToPreviousPage.isEnabled = position > 0
            }
        })
    }
}

/** Views of the probe test screen (layout activity_probe_test): the page tabs and the pager. */
class ProbeTestBinding(val root: View) {
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val viewPager: ViewPager2 = root.findViewById(R.id.view_pager)
}
