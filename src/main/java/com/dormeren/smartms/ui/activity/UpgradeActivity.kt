/*
 * Shows a logo while an upgrade runs, with a migration timeout and a contact list listener active
 * for the screen's lifetime. onCreate posts an UpgradeTimeoutRunnable six seconds ahead on a
 * Handler and registers contactListListener with STWContactManager. onDestroy removes everything
 * posted on that Handler, disposes the logo load and unregisters the listener, so neither the
 * runnable nor the listener is left pointing at a destroyed activity.
 */
package com.dormeren.smartms.ui.activity

import app.res.DrawableLoader
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.View
import android.widget.ImageView
import app.callbacks.ContactUpdateListener2
import app.callbacks.UpgradeTimeoutRunnable
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import coil.request.Disposable
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Screen displayed while the application upgrade is in progress.
 */
class UpgradeActivity : OpenIdActivity() {

    var imageRequest: Disposable? = null
    /**
     * JvmField exposes the Handler to Java code as a plain public field without accessors.
     */
    @JvmField
    var redirectHandler: Handler? = null

    val contactListListener: ContactUpdateListener2 = ContactUpdateListener2(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_upgrade)
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>(CLASS_TAG, "onCreate"), "APPLICATION",
            "UpgradeActivity is created"
        )
        // The no-argument Handler binds to the Looper of the thread running onCreate, so the
        // timeout runnable runs on that same thread.
        redirectHandler = Handler()
        // Timeout on migration
        redirectHandler?.postDelayed(
            UpgradeTimeoutRunnable(this),
            TimeUnit.SECONDS.toMillis(6)
        )
        val imageView = findViewById<ImageView>(R.id.upgrade_logo)!!
        val logoUrl = STWAccountManager.getInstance().defaultResources("big_logo")
        if (logoUrl == null) {
            imageView.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.nav_logo))
        } else {
            val request = ImageLoadRequest(
                this, imageView, logoUrl, null, null, null, null, null, emptyList(), false, null, null,
                ScaleMode.FIT, null, true, null, null
            )
            imageRequest = ImageRequestConverter.load(request)
        }
        STWContactManager.getInstance().registerContactListUpdatesListener(contactListListener)
    }

    override fun onDestroy() {
        imageRequest?.dispose()
        // Passing null removes every pending callback and message on this Handler, including the
        // timeout runnable, and the field is then nulled so that later ?. calls do nothing.
        redirectHandler?.removeCallbacksAndMessages(null)
        redirectHandler = null
        STWContactManager.getInstance().unregisterContactListUpdatesListener(contactListListener)
        super.onDestroy()
    }

    /**
     * Returns the top and bottom spacer views as a read-only list; the !! throws if the layout
     * lacks either id.
     */
    override fun sidePaddingViews(): List<View> {
        val padded = ArrayList<View>(2)

        padded.add(findViewById<View>(R.id.upgrade_space_top)!!)
        padded.add(findViewById<View>(R.id.upgrade_space_bottom)!!)
        return Collections.unmodifiableList(padded)
    }

    companion object {
        private const val CLASS_TAG = "UpgradeActivity"
    }
}
