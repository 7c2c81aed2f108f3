/*
 * Hosts a barcode scanner screen built on the embedded ZXing capture activity, with a layout
 * chosen by which activity asked for the result. The base class calls initializeContent while it
 * is being created, so the theme set in onCreate is in place before either layout is inflated.
 * When the caller is the login screen, a company logo is loaded asynchronously and its request
 * handle is kept until onDestroy cancels it.
 */
package com.dormeren.smartms.ui.activity

import app.callbacks.QrCodeClickListener
import app.res.DrawableLoader
import androidx.core.view.ViewCompat
import app.imagerequest.ImageLoadRequest
import app.callforwarding.ThemeColors
import app.template.download.QrCodeInsetsListener
import imagescale.ScaleMode
import app.imageloader.ImageRequestConverter

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import coil.request.Disposable

import java.util.WeakHashMap

class QrCodeActivity : CaptureActivity() {

    @JvmField
    var toolbar: Toolbar? = null
    @JvmField
    var imageRequest: Disposable? = null

    /**
     * The activity must be started for a result, since callingActivity is null otherwise and the
     * non-null assertion would throw.
     */
    override fun initializeContent(): DecoratedBarcodeView {
        if (callingActivity!!.className == LoginActivity::class.java.name) {
            setContentView(R.layout.activity_qr_code_internet)
            findViewById<Button>(R.id.getHelpButton)!!.setOnClickListener(QrCodeClickListener(this, 1))
            val companyLogo = findViewById<ImageView>(R.id.companyLogo)!!
            // A null logo URI falls back to the bundled default drawable below, so the logo view
            // is never left unset.
            val companyLogoUrl: Uri? = STWAccountManager.getInstance().defaultResources("big_logo")
            if (companyLogoUrl != null) {
                val request = ImageLoadRequest(
                    this, companyLogo, companyLogoUrl, null, null, null, null, null,
                    emptyList(), false, null, null, ScaleMode.FIT, null, true, null, null,
                )
                // The returned handle is stored so onDestroy can cancel a load still running when
                // the screen closes.
                imageRequest = ImageRequestConverter.instance.toRequest(request)
            } else {
                companyLogo.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_window_logo_default))
            }
        } else {
            setContentView(R.layout.activity_qr_code)
            toolbar = findViewById(R.id.toolbar)
            toolbar!!.setNavigationIcon(R.drawable.ic_arrow_back_24dp)
            toolbar!!.title = getString(R.string.QR_code_toolbar_title)
            toolbar!!.setNavigationOnClickListener(QrCodeClickListener(this, 0))
        }
        // Both layouts must contain this scanner view, because the base class drives scanning
        // through the returned view.
        return findViewById(R.id.zxing_barcode_scanner)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, which is where initializeContent inflates the views
        // that should pick up these colours.
        ThemeColors.resolveThemeColor(this)
        super.onCreate(savedInstanceState)
        // On API 35 and above, the decor view gets an insets listener so content can be offset
        // from the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            val decorView: View = window.decorView
            val insetsListener = QrCodeInsetsListener(this)
            ViewCompat.setOnApplyWindowInsetsListener(
                decorView,
                insetsListener,
            )
        }
    }

    override fun onDestroy() {
        imageRequest?.dispose()
        super.onDestroy()
    }

    companion object {
        @JvmField
        val defaultCode: Int = 0
    }
}
