/*
 * Hosts the calling tabs: a ViewPager2 with swiping turned off, linked to a TabLayout, plus a
 * floating button that opens DialerActivityKt. When the activity is launched with a data URI, the
 * URI's scheme-specific part is forwarded to the dialer as the phone number. Events delivered by
 * the base class can close the screen. Edge insets reported by the base class become margins on
 * the container and a height for contentHolder.
 */
package com.dormeren.smartms.simplifiedTelephony.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.RelativeLayout

import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import com.google.android.material.tabs.TabLayoutMediator
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BaseActivity

import app.util.UiHelpers
import app.util.LanguageUtil

import app.databinding.BaseCallingTabsBinding

import events.MainEvent
import pager.DefaultCallingPagerAdapter

class DefaultCallingActivity : BaseActivity() {

    private lateinit var binding: BaseCallingTabsBinding

    override fun getActivityType(): Int = 73

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BaseCallingTabsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val screenSizeInfo = UiHelpers.getSystemInsets(this)
        // contentHolder is shown only when the top system inset is positive; a top inset of 0
        // hides it.
        binding.contentHolder?.root?.isVisible = screenSizeInfo.top > 0

        setSupportActionBar(binding.toolbar)

        val pagerAdapter = DefaultCallingPagerAdapter(0, this)
        with(binding.viewPager) {
            adapter = pagerAdapter
            // User swipes are ignored, so pages change only through the tabs.
            isUserInputEnabled = false
        }

        // setupTab styles each tab for its position once attach() runs.
        val tabConfigurationStrategy = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            binding.tabLayout.setupTab(tab, position)
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager, tabConfigurationStrategy).attach()

        binding.fab.setOnClickListener {
            startActivity(Intent(this, DialerActivityKt::class.java))
        }
        // Runs last, after the tabs and button are set up.
        initResolver()
    }

    private fun initResolver() {
        val uri = intent?.data
        if (uri != null) {
            // For a URI such as tel:+331234, schemeSpecificPart returns +331234.
            val phoneNumber = uri.schemeSpecificPart
            STWLoggerHelper.LOGGER.d(
                Pair.create("DefaultCallingActivity", "initResolver"),
                "DEFAULT_CALLING_APP",
                "phoneNUmber = $phoneNumber"
            )
            val dialerIntent = Intent(this, DialerActivityKt::class.java)
            dialerIntent.putExtra("extra_dialer_phone_number", phoneNumber)
            dialerIntent.putExtra("extra_need_add_eternal_number_call", 4)
            startActivity(dialerIntent)
        }
    }

    override fun onMainEventReceived(event: MainEvent) {
        if (event == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("DefaultCallingActivity", "onMainEventReceived"), "DEFAULT_CALLING_APP", "event is null, abort event received")
            return
        }
        // Only three action codes are handled and any other is ignored. 2055 finishes the
        // activity, 2054 also removes its task, and 2050 only logs.
        when (event.action) {
            2055 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("DefaultCallingActivity", "onMessageEvent"), "DEFAULT_CALLING_APP", "RETURN_TO_LOGIN ")
                finish()
            }
            2054 ->
                finishAndRemoveTask()
            2050 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("DefaultCallingActivity", "onMessageEvent"), "DEFAULT_CALLING_APP", "REVERSE_DISPLAY_NAME_CONFIGURATION_CHANGED ")
            }
        }
    }

    override fun sidePaddingViews(): List<View> {
        return listOf(binding.tabLayout, binding.toolbar, binding.viewPager)
    }

    override fun applyEdgePadding(start: Int, top: Int, end: Int, bottom: Int) {
        with(binding.container) {
            val params = layoutParams as RelativeLayout.LayoutParams?
            params?.apply {
                // 24 dp converted to pixels; at density 2.0 this gives 48 px.
                val defaultPadding = (24 * this@DefaultCallingActivity.resources.displayMetrics.density).toInt()
                // In right-to-left locales the left margin is set from the start inset; otherwise
                // the right margin is set from the end inset. For example, an end inset of 10 px
                // at density 2.0 gives rightMargin 58. The other side's margin is left unchanged.
                if (LanguageUtil.isRightToLeftLocale()) {
                    leftMargin = start + defaultPadding
                } else {
                    rightMargin = end + defaultPadding
                }
            }
            // Reassigning layoutParams makes the container lay out again with the new margins.
            layoutParams = params
        }
        binding.contentHolder?.root?.run {
            updateLayoutParams {
                // contentHolder's height follows the top inset, so it fills exactly that inset
                // area.
                height = top
            }
        }
    }
}
