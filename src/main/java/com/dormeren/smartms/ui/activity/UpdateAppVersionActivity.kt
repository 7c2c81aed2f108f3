/*
 * Shows a fixed notice about a new application version. The title and description are built from
 * the account's app name, and a logo is loaded from a remote resource when one is configured.
 * onCreate does all the setup: it inflates the layout, fills the texts, starts the logo load,
 * registers a back-press callback and attaches click listeners to the description and dismiss
 * views. The logo load's Disposable is kept in a field so that onDestroy can cancel it.
 */
package com.dormeren.smartms.ui.activity

import app.res.DrawableLoader
import app.imagerequest.ImageLoadRequest
import app.imageloader.ImageRequestConverter
import imagescale.ScaleMode
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.UpdateBackPressCallback
import app.camera.ui.CallbackClickListener
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import coil.request.Disposable
import events.MainEvent
import app.callbacks.NavigationClickListener

/**
 * Screen informing the user about a new application version.
 */
class UpdateAppVersionActivity : BaseActivity() {
    var imageRequest: Disposable? = null

    lateinit var titleView: TextView
    lateinit var descriptionView: TextView
    lateinit var dismissButton: TextView

    val backPressCallback = UpdateBackPressCallback(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>(CLASS_TAG, "onCreate"),
            "APPLICATION",
            " Update App version screen is displayed"
        )
        setContentView(R.layout.activity_update_application_version)
        // getAppName receives the generic app name string as its fallback argument, and the result
        // fills both the title and the description format strings.
        val appName = STWAccountManagerKt.getAppName(this, getString(R.string.app_name_generic))
        // The !! makes onCreate throw if the layout lacks any of these ids.
        titleView = findViewById(R.id.update_title)!!
        titleView.text = getString(R.string.update_new_application_version_message_title, appName)

        descriptionView = findViewById(R.id.update_description)!!
        descriptionView.text = getString(R.string.update_new_application_version_message_description, appName)

        dismissButton = findViewById(R.id.dismiss)!!
        val imageView: ImageView = findViewById(R.id.logo_image)!!
        val logoUrl = STWAccountManager.getInstance().defaultResources("big_logo")
        // With no configured big_logo URL, the bundled nav_logo is shown directly and imageRequest
        // stays null.
        if (logoUrl == null) {
            imageView.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.nav_logo))
        } else {
            val request = ImageLoadRequest(
                this, imageView, logoUrl, null, null, null, null, null, emptyList(), false, null, null,
                ScaleMode.FIT, null, true, null, null
            )
            imageRequest = ImageRequestConverter.load(request)
        }
        // Registering with onBackPressedDispatcher routes back presses to this callback instead of
        // the default handling while the callback is enabled.
        onBackPressedDispatcher.addCallback(backPressCallback)

        descriptionView.setOnClickListener(NavigationClickListener(this, 11))
        dismissButton.setOnClickListener(CallbackClickListener(this, 17))
    }

    override fun onMainEventReceived(event: MainEvent) {
        // Main events are ignored on this screen
    }

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        window.decorView.setPadding(left, top, right, bottom)
    }

    override fun shouldApplyBottomPadding(): Boolean = false
    override fun getActivityType(): Int = 25

    /**
     * Only logs; the texts and logo set in onCreate are not rebuilt for the new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>(CLASS_TAG, "onNewIntent"), "APPLICATION", " new intent"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. skips disposal when the bundled drawable was used and no load was started.
        imageRequest?.dispose()
    }

    companion object {
        private const val CLASS_TAG = "UpdateAppVersionActivity"
    }
}
