/*
 * Hosts a single settings page (terms of use, privacy policy, licenses or help) in a fragment
 * container, chosen by the "extra_settings_key" string extra. onCreate sets up the toolbar and
 * replaces the drawer container's content with an emergency header bar. It then creates the page
 * fragment and adds it only on a fresh start. onStart registers eventSubscriber on the message bus
 * and onDestroy unregisters it and releases the emergency builder. onResume and onBackStackChanged
 * both re-read currentFragment from the container so it tracks the fragment actually shown.
 */
package com.dormeren.smartms.ui.activity

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import app.callbacks.PrivacyPolicyEventHandler
import app.callforwarding.ThemeColors
import app.camera.ui.CallbackClickListener
import app.emergency.EmergencyBuilder
import app.emergency.EmergencyBuilderImpl
import app.eventbus.MessageEventBusService
import app.resources.ColorResolver
import app.res.DrawableLoader
import app.settings.BaseSettingsFragment
import app.settings.HelpFragment
import app.settings.LicensesListFragment
import app.settings.PrivacyPolicyFragment
import app.settings.TermsOfUseFragment
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar

class PrivacyPolicyAndTermsOfUseActivity : OpenIdActivity(), FragmentManager.OnBackStackChangedListener {
    private var fragmentManager: FragmentManager? = null
    /**
     * Starts as the instance built in onCreate, then is replaced by whatever the container holds.
     * The nullable cast gives null for an empty container but throws if the container holds a
     * fragment that is not a BaseSettingsFragment.
     */
    var currentFragment: BaseSettingsFragment? = null

    var toolbar: Toolbar? = null
    @JvmField
    var videoStreamingHeaderBar: VideoStreamingHeaderBar? = null
    var logoView: AppCompatImageView? = null

    override fun onBackStackChanged() {
        currentFragment = fragmentManager?.findFragmentById(R.id.settings_fragment_container) as BaseSettingsFragment?
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        ThemeColors.resolveThemeColor(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // On first creation this must be one of the four page keys below. Otherwise
        // currentFragment stays null and the non-null assertion in the add transaction throws.
        var pageTitle = intent.getStringExtra("extra_settings_key")

        toolbar = findViewById(R.id.toolbar_main)
        toolbar?.setTitle(R.string.help_title)
        setSupportActionBar(toolbar)
        val backButton = DrawableLoader.getDrawable(this, R.drawable.stw_ic_arrow_back)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        supportActionBar?.setHomeAsUpIndicator(backButton)
        toolbar?.setNavigationOnClickListener(CallbackClickListener(this, 16))
        // Everything in this container is removed so the emergency header bar is its only child.
        val buildEmergencyCallButtonView: ViewGroup =
            findViewById(R.id.main_drawer_view_scroller_view_container)!!
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"), "EMERGENCY",
            "init build emergency for the stwUI header bar"
        )
        val headerBar = EmergencyHeaderBar(this)
        buildEmergencyCallButtonView.removeAllViews()
        buildEmergencyCallButtonView.addView(headerBar)
        val emergencyCallBuilder: EmergencyBuilder = EmergencyBuilderImpl()
        emergencyCallBuilder.build(this, headerBar)
        // Kept in the inherited emergencyBuilder so the help branch can recolor the header and
        // onDestroy can release it.
        emergencyBuilder = emergencyCallBuilder
        // Looked up only for an authenticated user; otherwise videoStreamingHeaderBar stays null.
        if (STWAccountManager.getInstance().isUserAuthenticated(this))
            videoStreamingHeaderBar = findViewById(R.id.video_streaming_header_bar)

        logoView = findViewById(R.id.settings_header_logo)

        fragmentManager = supportFragmentManager
        if ("terms_of_use_page" == pageTitle) {
            currentFragment = TermsOfUseFragment()
            // The terms and privacy pages forward the intent's data URI as the "extra_data_uri"
            // argument. With no URI the fragment gets no arguments.
            if (null != intent) {
                val uri = intent.data
                if (null != uri) {
                    val data = Bundle()
                    data.putParcelable("extra_data_uri", uri)
                    currentFragment?.setArguments(data)
                }
            }
            toolbar?.setTitle(getString(R.string.settings_terms_of_use_header_title))
        } else if ("privacy_policy_page" == pageTitle) {
            currentFragment = PrivacyPolicyFragment()
            if (null != intent) {
                val uri = intent.data
                if (null != uri) {
                    val data = Bundle()
                    data.putParcelable("extra_data_uri", uri)
                    currentFragment?.setArguments(data)
                }
            }
            toolbar?.setTitle(getString(R.string.settings_privacy_header_title))
        } else if ("licenses_page" == pageTitle) {
            currentFragment = LicensesListFragment()
            toolbar?.setTitle(getString(R.string.settings_licences_header_title))
        } else if ("help_page" == pageTitle) {
            currentFragment = HelpFragment()
            toolbar?.setTitle(getString(R.string.help_title))
            // The help page swaps the logo background and recolors the header bar. The recolor
            // only happens when the builder is an EmergencyBuilderImpl whose actionHandler is a
            // non-null EmergencyHeaderBar.
            if (logoView != null)
                logoView!!.setBackgroundResource(R.drawable.stw_ic_icon_white_rewind)
            var builder = emergencyBuilder
            if (builder is EmergencyBuilderImpl) {
                val actionHandler = builder.actionHandler as EmergencyHeaderBar?
                actionHandler?.setBackgroundColor(ColorResolver.getColor(this, R.color.global_toolbar_bg_color))
            }

        }
        // Begin the transaction
        var ft = fragmentManager?.beginTransaction()
        // After recreation the fragment manager restores the fragment already in the container, so
        // adding again would stack a second copy. In that case the freshly built currentFragment
        // is never attached, and an empty transaction is still committed.
        if (ft != null && savedInstanceState == null) {
            ft.add(R.id.settings_fragment_container, currentFragment!!)
        }
        ft?.commit()
    }

    /**
     * A single instance is created with the activity so that the same object registered in onStart
     * is the one unregistered in onDestroy.
     */
    val eventSubscriber = PrivacyPolicyEventHandler(this)

    public override fun onDestroy() {
        // Unregister
        MessageEventBusService.getInstance().unregister(eventSubscriber)
        // Call super method
        super.onDestroy()

        // The builder is released after super.onDestroy, only when one was stored.
        if (emergencyBuilder != null)
            emergencyBuilder!!.release()
    }

    public override fun onResume() {
        // Registered as the application's current activity before super.onResume.
        MainApplication.instance.setCurrentActivity(this)
        super.onResume()

        // The listener is added on every resume after removing any earlier registration, so it is held once.
        fragmentManager?.removeOnBackStackChangedListener(this)
        fragmentManager?.addOnBackStackChangedListener(this)
        // Needed after recreation, where the instance built in onCreate was never added; this
        // points currentFragment at the restored fragment instead.
        currentFragment = fragmentManager?.findFragmentById(R.id.settings_fragment_container) as BaseSettingsFragment?

    }

    public override fun onStart() {
        // Register
        MessageEventBusService.getInstance().register(eventSubscriber)
        // Call super method
        super.onStart()
    }

    /**
     * Only the toolbar receives side padding from the OpenIdActivity hooks; no bottom padding is
     * applied.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf(findViewById<View>(R.id.toolbar_main)!!)
    }

    override fun shouldApplyBottomPadding(): Boolean {
        return false
    }

    companion object {

        const val REQUEST_ID = 0
    }

}
