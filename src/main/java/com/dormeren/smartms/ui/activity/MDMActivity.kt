/*
 * Runs the device-management activation screen, driven by an MdmActivationViewModel built from the
 * launching intent's extras. When the intent or its extras are missing, onCreate returns to login
 * through restartToLogin. Otherwise it builds the view model, initialises SDK configurations, sets
 * the toolbar and logo, shows the activation content, and passes every state update to
 * MdmStateCollector.updateUi. showLoading, showContent and showError switch between the activation
 * container and the state container with its spinner and text. restartToLogin clears notifications
 * and relaunches LoginActivity as the root of a new task.
 */
package com.dormeren.smartms.ui.activity

import databinding.ActivityMdmBinding
import app.dispatch3.MdmActivationViewModel
import app.dispatch3.ViewModelFactory
import app.callbacks.MdmStateCollector
import app.imageloader.ImageRequestConverter
import imagescale.ScaleMode
import app.category.RoomCoroutineHelper
import app.imagerequest.ImageLoadRequest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.notification3.CallbackVisibilityNotification
import app.notification5.ValviRoSnoozeNotification
import app.process.util.ProcessQueryHelper

class MDMActivity : OpenIdActivity() {

    /**
     * Assigned first in onCreate; sidePaddingViews and every show method read it, so they must not
     * run before that.
     */
    lateinit var binding: ActivityMdmBinding
    lateinit var mdmViewModel: MdmActivationViewModel

    /**
     * The views given side padding, all taken from binding.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf(binding.toolbar, binding.stateContainer, binding.mdmActivationContainer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMdmBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both early exits return before mdmViewModel is assigned, so the steps below run only
        // with extras present.
        val intent = intent
        if (intent == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MDMActivity", "MDMActivity"), "AUTHENTICATION", "intent is null")
            restartToLogin()
            finish()
            return
        }
        val extras = intent.extras
        if (extras == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MDMActivity", "MDMActivity"), "AUTHENTICATION", "extra is null")
            restartToLogin()
            return
        }
        // The factory receives the extras and 0; ViewModelProvider keeps one
        // MdmActivationViewModel per activity, so a recreated activity gets the existing one back.
        mdmViewModel = ViewModelProvider(this, ViewModelFactory(extras, 0))[MdmActivationViewModel::class.java]
        MainApplication.instance.initSDKConfigurations()
        setSupportActionBar(findViewById(R.id.activity_mdm_toolbar))
        supportActionBar?.title = ""
        initAppLogo()

        // The activation content is visible until the first state update arrives through the
        // collected flow.
        showContent()
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, mdmViewModel.state, MdmStateCollector(this)::updateUi)
    }

    /**
     * Uses the account's "big_logo" URI when present, else the bundled drawable; unlike the login
     * screen, the load's Disposable is not kept.
     */
    private fun initAppLogo() {
        val logoUri = STWAccountManager.getInstance().defaultResources("big_logo")
        STWLoggerHelper.LOGGER.i(Pair.create("MDMActivity", "initAppLogo"), "AUTHENTICATION", "uri = $logoUri")
        if (logoUri == null) {
            binding.appLogoIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.big_logo))
        } else {
            ImageRequestConverter.load(ImageLoadRequest(this, binding.appLogoIcon, logoUri, null, null, null, null, null, emptyList(), false, null, null, ScaleMode.FIT, null, true, null, null))
        }
    }

    /**
     * Shows the state container with a tinted spinner and the progress text, and hides the
     * activation container.
     */
    fun showLoading() {
        binding.activityMdmLoadingProgress.visibility = View.VISIBLE
        val colorFilter = PorterDuffColorFilter(ProcessQueryHelper.resolveThemeColor(this, R.attr.colorPrimary, R.color.stw_color_uano), PorterDuff.Mode.SRC_IN)
        binding.activityMdmLoadingProgress.indeterminateDrawable.colorFilter = colorFilter
        binding.stateContainer.visibility = View.VISIBLE
        binding.progressText.visibility = View.VISIBLE
        binding.mdmActivationContainer.visibility = View.GONE
    }

    /**
     * Hides the state container but leaves the spinner and progress text visibility as the last
     * state set them.
     */
    fun showContent() {
        binding.mdmActivationContainer.visibility = View.VISIBLE
        binding.stateContainer.visibility = View.GONE
    }

    /**
     * A failed step (MdmStateCollector): the state container stays with the error text in place of
     * the progress.
     */
    fun showError() {
        binding.activityMdmLoadingProgress.visibility = View.GONE
        binding.progressText.setText(R.string.error_default)
        binding.progressText.visibility = View.VISIBLE
        binding.stateContainer.visibility = View.VISIBLE
        binding.mdmActivationContainer.visibility = View.GONE
    }

    // Clears pending notifications and restarts the login flow in a fresh task.
    fun restartToLogin() {
        CallbackVisibilityNotification.clearNotification()
        ValviRoSnoozeNotification.cancelSnoozeNotification()
        val notificationManager = MainApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        val nextActivity = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK combined with NEW_TASK makes LoginActivity the root of a fresh task, removing
        // the activities already in it.
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(nextActivity)
        // finishAffinity finishes this activity and the ones below it in the task that share its
        // affinity.
        finishAffinity()
        finish()
    }

    companion object {
        /**
         * Equal to the 0 that onCreate passes to ViewModelFactory.
         */
        const val DEFAULT_VALUE = 0
    }
}
