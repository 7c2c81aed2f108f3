/*
 * Hosts one screen picked by the "fragment_type" intent extra, below a toolbar and an emergency
 * header bar. onCreate builds the header bar first and then starts collecting the view model's
 * state flow, handing each value to setupExtraMain. Only after that does it set the first state
 * for the chosen type. That state is an ExtraMainUiState that pairs a fragment with its title. The
 * "my_rules_packages" type is the exception: its state comes from a coroutine in the view model's
 * scope and is not set directly here. Activity results are passed on to whatever fragment is held
 * in currentFragment.
 */
package com.dormeren.smartms.ui.activity

import com.dormeren.smartms.R

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.callbacks.setupExtraMain
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import contact.ContactFragment
import app.emergency.EmergencyBuilderImpl
import events.MainEvent
import app.dispatch3.loadPackageFragmentJob
import app.dispatch3.ExtraMainUiState
import app.dispatch3.StateViewModel
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import app.camera.ui.CallbackClickListener
import app.mybusiness2.MyBusinessFragment
import app.settings.MyRulesPackageListFragment

class ExtraMainActivity : BaseActivity() {
    lateinit var mViewModel: StateViewModel
    /**
     * Nothing in this class assigns it. While it is null, activity results stop at this activity.
     */
    var currentFragment: Fragment? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment held here sees the result. With no fragment held, the call is skipped.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_main)
        val toolbar = findViewById<Toolbar>(R.id.extra_toolbar)

        mViewModel = ViewModelProvider(this).get(StateViewModel::class.java)

        // The !! makes onCreate fail at once if the layout has no emergency container, rather than
        // failing later at addView.
        val emergencyHeaderContainer = findViewById<ViewGroup>(R.id.emergency_widget_container)!!
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"),
            "EMERGENCY",
            "init build emergency for the stwUI header bar",
        )
        val emergencyHeaderBar =
            EmergencyHeaderBar(
                this,
            )
        // Any views the layout placed in the container are removed, so the new header bar is its
        // only child.
        emergencyHeaderContainer.removeAllViews()
        emergencyHeaderContainer.addView(emergencyHeaderBar)
        // The builder is built against the bar that was just attached and then stored in the
        // inherited emergencyBuilder field.
        EmergencyBuilderImpl()
            .apply {
                build(
                    this@ExtraMainActivity,
                    emergencyHeaderBar,
                )
            }
            .also { emergencyBuilder = it }

        setSupportActionBar(toolbar)

        // Each state value is cast to ExtraMainUiState, so a value of any other type throws
        // ClassCastException inside this collector. The collector is tied to the activity's
        // lifecycleScope.
        lifecycleScope.launch {
            mViewModel.state.collect { (it as ExtraMainUiState).setupExtraMain(this@ExtraMainActivity) }
        }
        // Missing or unknown types match no branch below, so no state is set from here and only
        // what the flow already holds is shown.
        val fragmentType = intent?.getStringExtra("fragment_type")
        STWLoggerHelper.LOGGER.i(
            Pair.create("ExtraMainViewModel", "onCreate"),
            "SETTINGS",
            "Extra main screen is created with fragmentType = $fragmentType",
        )
        if ("contact" == fragmentType) {
            val currentFragmentTitle = getString(R.string.select_an_agent)
            // The contact branch shows ContactFragment(true), titled with the select_an_agent
            // string.
            mViewModel.mutableState.value =
                ExtraMainUiState(ContactFragment(true), currentFragmentTitle)
        } else if ("my_business" == fragmentType) {
            val currentFragmentTitle = getString(R.string.files_title)
            mViewModel.mutableState.value =
                ExtraMainUiState(
                    MyBusinessFragment(true),
                    currentFragmentTitle,
                )
        } else if ("my_rules_list" == fragmentType) {
            val currentFragmentTitle = getString(R.string.rules_title)
            mViewModel.mutableState.value =
                ExtraMainUiState(
                    MyRulesPackageListFragment(0),
                    currentFragmentTitle,
                )
        } else if ("my_rules_packages" == fragmentType) {
            // The state is set by loadPackageFragmentJob, which runs in viewModelScope and may
            // finish after onCreate returns. If the uuid extra is missing, nothing is loaded.
            val reportUuid =
                intent?.getStringExtra("my_rules_package_uuid")
            reportUuid?.apply {
                mViewModel.viewModelScope.launch {
                    loadPackageFragmentJob(
                        this@ExtraMainActivity,
                        this@apply,
                        mViewModel,
                    )
                }
            }
        }

        supportActionBar?.apply {
            val drawable = ContextCompat.getDrawable(this@ExtraMainActivity, R.drawable.ic_arrow_back_black_24dp)
            setHomeAsUpIndicator(drawable)
            setDisplayHomeAsUpEnabled(true)
            show()
        }
        toolbar.setNavigationOnClickListener(CallbackClickListener(this, 10))
    }

    override fun onMainEventReceived(event: MainEvent) {
    }

    /**
     * Side padding is applied to the toolbar only, not to the fragment area.
     */
    override fun sidePaddingViews(): List<View> = listOf(findViewById<View>(R.id.extra_toolbar)!!)

    companion object {
        const val ID = 0
    }

    override fun getActivityType(): Int = 67
}
