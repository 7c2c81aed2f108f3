/*
 * Shows a one-screen geolocation prompt. On creation it dismisses the prompt's pending
 * notification, fills the toolbar, the logo and the app name, and attaches one shared click
 * listener to both buttons. answer returns the pressed button to the caller as the activity result
 * and writes the preference flags. onDestroy releases the logo image request and the back-press
 * callback that onCreate set up.
 */
package com.dormeren.smartms.geolocation.ui.activity

import android.app.NotificationManager
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import preferences.PreferenceHelper
import androidx.appcompat.widget.AppCompatImageView
import app.callbacks.BackPressCallback
import app.camera.ui.CallbackClickListener
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import coil.request.Disposable
import app.databinding.ToolbarFormBinding
import app.databinding.ToolbarFormBindingImpl
import app.res.DrawableLoader
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import app.imageloader.ImageRequestConverter
import app.callforwarding.ThemeColors

class GeolocationPromptActivity : OpenIdActivity() {

    companion object {
        const val DEFAULT_STATE = 0
    }

    /**
     * Inflated by hand in onCreate. answer and sidePaddingViews both read it, so they must not run
     * before onCreate.
     */
    private lateinit var binding: ToolbarFormBinding
    /**
     * Kept only so onDestroy can cancel the logo load. It stays null when the account has no
     * "big_logo" resource.
     */
    private var imageRequest: Disposable? = null
    private lateinit var backPressCallback: BackPressCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeColors.resolveThemeColor(this)
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(Pair.create("GeolocationPromptActivity", "onCreate"), "GEOLOCATION", "GeolocationPromptActivity is displayed")
        binding = ToolbarFormBindingImpl(layoutInflater.inflate(R.layout.activity_geolocation_prompt, null, false), null)
        setContentView(binding.root)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel("GEOLOCATION_PROMPT", 26)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.geolocating)
        val defaultIcon = findViewById<AppCompatImageView>(R.id.default_service_image)
        // A non-null resource goes to the image loader. The elvis fallback runs only when
        // defaultResources returns null, because the run block ends in an assignment and so yields
        // Unit, never null.
        STWAccountManager.getInstance().defaultResources("big_logo")?.run {
            imageRequest = ImageRequestConverter.instance.toRequest(
                ImageLoadRequest(this@GeolocationPromptActivity, defaultIcon, this, null, null, null, null, null, emptyList(), false, null, null, ScaleMode.FIT, null, true, null, null)
            )
        } ?: defaultIcon.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_geolocation_watermark))

        // Uses the account's app name, falling back to the app_name string.
        binding.messageText.text = STWAccountManagerKt.getAppName(this, getString(R.string.app_name))
        backPressCallback = BackPressCallback(1, true)
        // Registered with this activity as its lifecycle owner; onDestroy also removes it
        // explicitly.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        // Both buttons share the same listener
        val clickListener = CallbackClickListener(this, 25)
        binding.secondaryButton.setOnClickListener(clickListener)
        binding.primaryButton.setOnClickListener(clickListener)
    }

    override fun onDestroy() {
        imageRequest?.dispose()
        super.onDestroy()
        backPressCallback.remove()
    }

    /**
     * The prompt's answer: the primary button accepts, the other refuses (the result
     * BackgroundLocationPromptManager waits for); a checked option box keeps the prompt from
     * showing again. Once answered, the main screen no longer shows it as never displayed.
     */
    fun answer(view: View) {
        // Cleared on every answer, whichever button was pressed.
        PreferenceHelper.getPreferences(this).putBoolean("geolocation_prompt_need_to_show_after_upgrade", false)
        // An unchecked box leaves any earlier don't-show-again value as it was; the flag is never
        // set back to false here.
        if (binding.optionCheckBox.isChecked) {
            PreferenceHelper.getPreferences(this).putBoolean("geolocation_prompt_activity_dont_show_again", true)
        }
        // The view is compared with the primary button, so any other view passed in, not only the
        // secondary button, gives RESULT_CANCELED.
        setResult(if (view == binding.primaryButton) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    /**
     * The toolbar and the scroll view are the views handed to OpenIdActivity for side padding.
     */
    override fun sidePaddingViews(): List<ViewGroup> {
        return listOf(binding.toolbar, binding.scrollView)
    }
}
