/*
 * Shows an update prompt with an optional show-again check box, a logo and the app name, and
 * closes itself when an app version change makes the prompt stale. onCreate reads the show-again
 * flag from the intent extras, fills the views, starts the logo load and registers this activity
 * with STWAccountManager for version changes. onDestroy unregisters it and cancels the logo load,
 * so the registration spans the activity's lifetime. onAppVersionChanged compares the store
 * version and revision against values fixed in the code, and uses compareVersions for the dotted
 * version string.
 */
package com.dormeren.smartms.ui.activity

import app.res.DrawableLoader
import app.util.StringUtils
import app.imagerequest.ImageLoadRequest
import app.imageloader.ImageRequestConverter
import imagescale.ScaleMode
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.callbacks.UpdateButtonClickListener
import app.callbacks.UpdateVersionCheckBoxListener
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.STWAppVersionListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import coil.request.Disposable
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import events.MainEvent
import app.callbacks.NavigationClickListener

/**
 * Screen informing the user that a new application version is available.
 * It closes itself when an app version change makes the update no longer applicable.
 */
class UpdateVersionActivity : BaseActivity(), STWAppVersionListener {
    /**
     * Defaults to false and stays false when the intent has no extras or lacks the
     * extra_upgrade_show_again_visible key.
     */
    var showAgainVisible: Boolean = false

    var imageRequest: Disposable? = null

    lateinit var laterTextView: CustomFontTextView
    lateinit var updateButton: Button
    lateinit var descriptionView: CustomFontTextView
    lateinit var showAgainCheckBox: AppCompatCheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>(CLASS_TAG, "onCreate"),
            "APPLICATION",
            "Update version activity displayed"
        )
        val bundle = intent.extras
        if (bundle == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create<String, String>(CLASS_TAG, "initResolver"), "APPLICATION", "bundle is null"
            )
        } else {
            showAgainVisible = bundle.getBoolean("extra_upgrade_show_again_visible", false)
        }
        setContentView(R.layout.activity_update_version)
        updateButton = findViewById(R.id.update_button)!!
        showAgainCheckBox = findViewById(R.id.show_again)!!
        laterTextView = findViewById(R.id.maybe_later_button)!!
        descriptionView = findViewById(R.id.description)!!
        val imageView = findViewById<ImageView>(R.id.update_version_logo)!!
        val appNameView = findViewById<TextView>(R.id.update_version_app_name)!!
        // The description is the format string filled with the security update reason, so it does
        // not depend on any store data.
        val messageText = getString(R.string.update_new_version_message_description, getString(R.string.warning_reason_security_update))

        descriptionView.text = messageText

        // GONE rather than INVISIBLE removes the check box from the layout while it is hidden.
        if (showAgainVisible) {
            showAgainCheckBox.visibility = View.VISIBLE
        } else {
            showAgainCheckBox.visibility = View.GONE
        }
        val logoUrl = STWAccountManager.getInstance().defaultResources("medium_logo")
        if (logoUrl == null) {
            imageView.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.nav_logo_medium))
        } else {
            val request = ImageLoadRequest(
                this, imageView, logoUrl, null, null, null, null, null, emptyList(), false, null, null,
                ScaleMode.FIT, null, true, null, null
            )
            imageRequest = ImageRequestConverter.load(request)
        }
        appNameView.text = STWAccountManagerKt.getAppName(this, getString(R.string.app_name_generic))

        updateButton.setOnClickListener(UpdateButtonClickListener(this))
        showAgainCheckBox.setOnClickListener(UpdateVersionCheckBoxListener(this))
        laterTextView.setOnClickListener(NavigationClickListener(this, 12))
        STWAccountManager.getInstance().registerToAppVersionChanges(this)
    }

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        window.decorView.setPadding(left, top, right, bottom)
    }

    override fun shouldApplyBottomPadding(): Boolean = false

    override fun onMainEventReceived(event: MainEvent) {
        // Main events are ignored on this screen
    }

    override fun getActivityType(): Int = 61

    override fun onAppVersionChanged() {
        // Each callback re-reads the notification setting, store revision and store version from
        // STWAccountManager rather than caching them.
        val displayUpgradeNotification = STWAccountManager.getInstance().isNewAppVersionNotificationEnabled(this)
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>(CLASS_TAG, "onAppVersionChanged"),
            "APPLICATION",
            "displayUpgradeNotification = $displayUpgradeNotification"
        )

        val appStoreRevision = STWAccountManager.getInstance().getAppRevision(this)
        val appStoreVersion = STWAccountManager.getInstance().getAppVersion(this)
        // Stripping the revision suffix leaves currentVersion as 4.2.6, while the same revision is
        // held separately as the Int currentRevision.
        val currentVersion: String = "4.2.6.144109".replace(".144109", "")
        val currentRevision: Int = 144109
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>(CLASS_TAG, "onAppVersionChanged"),
            "APPLICATION",
            "currentVersion = " + currentVersion +
                    ", appStoreVersion = " + appStoreVersion +
                    ", currentRevision = " + currentRevision +
                    ", appStoreRevision = " + appStoreRevision
        )
        // Each of these stays 0 when its source is empty or when a NumberFormatException stops the
        // block before it is parsed.
        var currentRevisionInt = 0
        var updateVersionInt = 0
        var currentVersionInt = 0

        // Parsing order matters here. The store revision is parsed first, so if that parse fails,
        // currentRevisionInt stays 0; since 0 is not greater than 144109, the check below calls
        // finish. A failure in a later parse leaves the already parsed revision in place.
        try {
            // Normalizing turns the string into digits before parsing, e.g. "4.2.6" becomes a
            // number; the version check below compares the dotted parts instead.
            currentRevisionInt = if (StringUtils.isEmpty(appStoreRevision)) {
                0
            } else {
                Integer.parseInt(StringUtils.normalizeNumber(appStoreRevision))
            }
            updateVersionInt = if (StringUtils.isEmpty(appStoreVersion)) {
                0
            } else {
                Integer.parseInt(StringUtils.normalizeNumber(appStoreVersion))
            }
            if (!StringUtils.isEmpty(currentVersion)) {
                currentVersionInt = Integer.parseInt(StringUtils.normalizeNumber(currentVersion))
            }
        } catch (e: NumberFormatException) {
            STWLoggerHelper.LOGGER.e(
                Pair.create<String, String>(CLASS_TAG, "onAppVersionChanged",
                ), e, "APPLICATION", "unable to parse app store version "
            )
        }
        // finish when notifications are disabled, the store version is older than the current one
        // or the store revision is not newer than the current revision
        if (!displayUpgradeNotification || compareVersions(appStoreVersion, currentVersion) < 0 || currentRevisionInt <= currentRevision) {
            finish()
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops further version callbacks from reaching this
        // finishing activity.
        STWAccountManager.getInstance().unregisterToAppVersionChanges(this)
        imageRequest?.dispose()
        super.onDestroy()
    }

    /**
     * Compares dotted version strings part by part as numbers, returning a negative, zero or
     * positive result in the manner of compareTo. A missing part, or a part that does not parse as
     * an Int after normalizeNumber, counts as 0, so 4.2 equals 4.2.0. A null a is split as an
     * empty string.
     */
    private fun compareVersions(a: String?, b: String): Int {
        val left = a.orEmpty().split(".")
        val right = b.split(".")
        for (i in 0 until maxOf(left.size, right.size)) {
            val l = left.getOrNull(i)?.let { StringUtils.normalizeNumber(it) }?.toIntOrNull() ?: 0
            val r = right.getOrNull(i)?.let { StringUtils.normalizeNumber(it) }?.toIntOrNull() ?: 0
            // The first differing part decides the result. For example, 4.10 against 4.2.6
            // compares 10 with 2 at index 1, so the result is positive even though the string 4.10
            // sorts lower.
            if (l != r) return l.compareTo(r)
        }
        return 0
    }

    companion object {
        private const val CLASS_TAG = "UpdateVersionActivity"
    }
}
