package com.dormeren.smartms.simplifiedTelephony.ui.activity

import com.google.android.material.tabs.TabLayout
import com.dormeren.smartms.R
import com.dormeren.smartms.simplifiedTelephony.view.DefaultCallingTabLayout

/**
 * Gives the tab of DefaultCallingActivity's page [position] (pager.DefaultCallingPagerAdapter) its
 * icon and label: page 0 is the calls history, page 1 the phone contacts.
 */
fun DefaultCallingTabLayout.setupTab(tab: TabLayout.Tab, position: Int) {
    if (position == 0) {
        tab.setIcon(R.drawable.ic_call)
        tab.setText(R.string.menu_history)
    } else if (position == 1) {
        tab.setIcon(R.drawable.ic_contact)
        tab.setText(R.string.contacts)
    }
}
