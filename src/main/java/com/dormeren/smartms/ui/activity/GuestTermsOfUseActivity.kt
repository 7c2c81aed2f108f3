/*
 * Shows the guest terms-of-use screen. The accept button starts disabled and dimmed, and the title
 * includes the app name. The link text is rendered from an HTML string resource. The logo comes
 * from the account's "big_logo" resource, or a bundled drawable when there is none. The button,
 * checkbox and link are handed to TermsOfUseClickListener2 and CheckedChangeDispatcher, with
 * integer tags (0 for the button, 1 for the link). The back key leaves the app through
 * ExitActivity instead of returning to the previous screen. The logo load's Disposable is kept so
 * onDestroy can cancel it.
 */
package com.dormeren.smartms.ui.activity

import com.dormeren.smartms.R

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.callbacks.CheckedChangeDispatcher
import app.callbacks.TermsOfUseClickListener2
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import coil.request.Disposable
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import events.MainEvent
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode

open class GuestTermsOfUseActivity : BaseActivity() {
    lateinit var titleText: CustomFontTextView
    lateinit var acceptCheckBox: AppCompatCheckBox
    lateinit var termsLinkText: CustomFontTextView
    lateinit var acceptButton: Button
    lateinit var logoView: AppCompatImageView
    var imageLoadJob: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_term_use)

        titleText = findViewById(R.id.activity_guest_term_use_title_text)!!
        acceptCheckBox = findViewById(R.id.activity_guest_term_use_accept_checkbox)!!
        termsLinkText = findViewById(R.id.activity_guest_term_use_link_text)!!
        acceptButton = findViewById(R.id.activity_guest_term_use_submit_button)!!
        logoView = findViewById(R.id.activity_guest_term_use_logo)!!

        // Nothing in this class enables the button again, so enabling it is left to the listeners
        // attached at the end of onCreate.
        acceptButton.isEnabled = false
        acceptButton.alpha = 0.5f
        // The bundled app_name string is passed along with the context when asking the account
        // manager for the name shown in the title.
        val appName =
            STWAccountManagerKt.getAppName(
                this,
                getString(R.string.app_name),
            )
        titleText.text = getString(R.string.guest_term_use_title, appName)
        // Legacy HTML mode separates block-level elements with blank lines, and any markup in the
        // resource is turned into styled text.
        termsLinkText.text =
            HtmlCompat.fromHtml(
                resources.getString(R.string.activity_guest_term_use_link_text),
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
        // A null URI skips the image loader entirely and shows the bundled hdd_main drawable.
        val logoUri = STWAccountManager.getInstance().defaultResources("big_logo")
        if (logoUri != null) {
            // The Disposable is kept only on this branch. On the fallback branch imageLoadJob
            // stays null, and onDestroy's dispose is skipped.
            imageLoadJob = (
                ImageRequestConverter.load(
                    ImageLoadRequest(
                        this,
                        logoView,
                        logoUri,
                        null,
                        null,
                        null,
                        null,
                        null,
                        emptyList(),
                        false,
                        null,
                        null,
                        ScaleMode.FIT,
                        null,
                        true,
                        null,
                        null,
                    ),
                )
            )
        } else {
            logoView.setImageDrawable(ContextCompat.getDrawable(this@GuestTermsOfUseActivity, R.drawable.hdd_main))
        }
        acceptButton.setOnClickListener(TermsOfUseClickListener2(this, 0))
        acceptCheckBox.setOnCheckedChangeListener(CheckedChangeDispatcher(this, 0))
        termsLinkText.setOnClickListener(TermsOfUseClickListener2(this, 1))
    }

    public override fun onDestroy() {
        // Disposing before super.onDestroy stops a pending load from writing into the view of a
        // finished activity.
        imageLoadJob?.dispose()
        super.onDestroy()
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent =
                Intent(
                    this,
                    ExitActivity::class.java,
                )
            // NEW_TASK together with CLEAR_TASK starts ExitActivity in a fresh task and clears the
            // existing one. finishAffinity then finishes this activity and the ones below it in
            // the same affinity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finishAffinity()
            // For the back key, super.onKeyDown is never reached, so the default back handling
            // does not run. All other keys fall through to it.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onMainEventReceived(event: MainEvent) {
    }

    override fun sidePaddingViews(): List<View> {
        val logoHolder = findViewById<View>(R.id.about_activity_container)
        val contentContainer =
            findViewById<View>(R.id.activity_guest_term_use_content_container)
        // java.util.List.of throws NullPointerException on a null element, so both views must
        // exist in the layout even though these lookups have no !!.
        return java.util.List.of(logoHolder, contentContainer)
    }

    companion object {
        const val ID = 0
    }

    override fun getActivityType(): Int = 76
}
