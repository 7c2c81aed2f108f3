/*
 * Shows help content for a URI taken from the intent data, and finishes at once when there is
 * none. onCreate sets up the toolbar and the emergency header bar, and the video streaming bar for
 * authenticated users only. It then starts InfoContentLoader on Dispatchers.Default in the
 * application-wide coroutine scope, keeping the Job so onDestroy can cancel it. eventSubscriber is
 * registered on the message bus in onStart and unregistered in onDestroy. onResume records this
 * activity as the application's current activity.
 */
package com.dormeren.smartms.ui.activity

import com.dormeren.smartms.R

import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.callbacks.InformationEventHandler
import app.callbacks.InfoContentLoader
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import app.emergency.EmergencyBuilderImpl
import app.eventbus.MessageEventBusService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.camera.ui.CallbackClickListener
import app.callforwarding.ThemeColors

class InformationAndHelpActivity : OpenIdActivity() {
    lateinit var videoStreamingHeaderBar: VideoStreamingHeaderBar
    var loadJob: Job? = null

    lateinit var contentText: TextView
    lateinit var progressBar: ProgressBar

    var helpUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView.
        ThemeColors.resolveThemeColor(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        if (intent != null) {
            helpUri = intent.data
        }

        // Finishing here returns before any view lookup or load starts. loadJob stays null, so
        // onDestroy's cancel is skipped.
        if (helpUri == null) {
            finish()
            return
        }

        val toolbar = findViewById<Toolbar>(R.id.about_activity_toolbar)!!
        toolbar.setTitle(R.string.information_help_title)
        setSupportActionBar(toolbar)

        val drawable = ContextCompat.getDrawable(this@InformationAndHelpActivity, R.drawable.ic_arrow_back_black_24dp)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            show()
            setHomeAsUpIndicator(drawable)
        }
        toolbar.setNavigationOnClickListener(CallbackClickListener(this, 12))

        contentText = findViewById(R.id.about_activity_content_text)!!
        progressBar = findViewById(R.id.about_activity_progress_bar)!!

        val emergencyHeaderContainer =
            findViewById<ViewGroup>(R.id.about_activity_emergency_widget_container)!!
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"),
            "EMERGENCY",
            "init build emergency for the stwUI header bar",
        )
        val emergencyHeaderBar = EmergencyHeaderBar(this)
        emergencyHeaderContainer.removeAllViews()
        emergencyHeaderContainer.addView(emergencyHeaderBar)
        EmergencyBuilderImpl().apply {
            build(
                this@InformationAndHelpActivity,
                emergencyHeaderBar,
            )
        }.let {
            emergencyBuilder = it
        }

        // Only authenticated users get this field assigned. For guests the lateinit stays unset,
        // and any read of it throws UninitializedPropertyAccessException.
        if (STWAccountManager.getInstance().isUserAuthenticated(this)) {
            videoStreamingHeaderBar = findViewById(R.id.about_activity_video_streaming_header_bar)!!
        }

        findViewById<AppCompatImageView>(R.id.about_activity_logo_view)!!.setBackgroundResource(
            R.drawable.hdd_big_logo,
        )
        (emergencyBuilder as? EmergencyBuilderImpl)?.let {
            (it.actionHandler as EmergencyHeaderBar?)?.setBackgroundColor(ContextCompat.getColor(this, R.color.background))
        }
        // The application scope is not tied to this activity, so cancelling loadJob in onDestroy
        // is what ends a load the user left. InfoContentLoader holds a reference to this activity
        // while it runs.
        loadJob =
            MainApplication.mMainApplicationCoroutineScope.launch(
                Dispatchers.Default,
                block =
                    { InfoContentLoader(
                        this@InformationAndHelpActivity,
                    ).load() },
            )
    }

    override fun onDestroy() {
        // Runs even when onCreate finished early. In that case onStart never ran, so the
        // subscriber was not registered.
        MessageEventBusService.getDefault().unregister(eventSubscriber)
        loadJob?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        // The current activity is recorded before super.onResume.
        MainApplication.instance.currentActivity = this
        super.onResume()
    }

    override fun onStart() {
        MessageEventBusService.getDefault().register(eventSubscriber)
        super.onStart()
    }

    override fun sidePaddingViews(): List<View> {
        val toolbar = findViewById<View>(R.id.about_activity_toolbar)!!
        val content = findViewById<View>(R.id.about_activity_container)!!
        return listOf(toolbar, content)
    }

    /**
     * Created when the activity object is constructed, before onCreate. It therefore exists for
     * both onStart and onDestroy, whatever path onCreate takes.
     */
    val eventSubscriber = InformationEventHandler(this)

    companion object {
        const val ID = 0
    }
}
