package com.dormeren.smartms.probetest.ui.activity

import android.os.Bundle
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import app.probe4.ScheduleFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Probe test screen, opened from the settings (IxnoTroClickListener type 0). It hosts the probe
 * test page, app.probe4.ScheduleFragment (start now or schedule a probe scenario, its progress and
 * call statistics, with its own ProbeStarterViewModel), which no other screen shows. The fragment
 * needs nothing from its host, so the activity only puts it on screen, once: after a re-creation
 * the fragment manager restores it.
 */
class ProbeTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(Pair.create("ProbeTestActivity", "onCreate"), "APPLICATION", "Display probe test screen")
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                replace(android.R.id.content, ScheduleFragment())
            }
        }
    }
}
