/*
 * Sets up the login screen's views and ties the screen to an SMS connector that can deliver
 * one-time codes. showErrorTip assigns every view field, many of them inherited from
 * BaseLoginActivity. It then shows an optional error message, picks phone or username wording from
 * the account manager and loads the logo. When an organisation id is retained but no QR
 * configuration is downloaded, it also refreshes the last saved configuration. setupListeners
 * registers an SMS observer once, guarded by smsObserverRegistered; cancelPendingLogin clears the
 * flag and unregisters, and onDestroy unregisters without checking it. Every connector call goes
 * through withSMSConnector, which does nothing when no provider or connector is present.
 */
package com.dormeren.smartms.ui.activity

import app.callbacks.LoginOtpListener
import app.callbacks.QrConfigRefreshCallback
import app.config3.ProviderHolder
import app.imageloader.ImageRequestConverter
import imagescale.ScaleMode
import app.process.util.ProcessQueryHelper
import app.util.KeyboardHeightListener
import app.imagerequest.ImageLoadRequest
import android.graphics.PorterDuff
import android.text.Html
import android.text.Spanned
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import coil.request.Disposable
import androidx.core.content.ContextCompat
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.std.service.sms.ISMSConnector
import app.callbacks.BaseLoginActivity

open class LoginActivity : BaseLoginActivity() {

    /**
     * Guards SMS observer registration: setupListeners registers only while it is false, and
     * cancelPendingLogin unregisters only while it is true, so repeated calls of either act at
     * most once.
     */
    @JvmField
    var smsObserverRegistered = false

    // Views of the login layout that only this screen uses; showErrorTip looks them up.
    lateinit var errorText: TextView
    /**
     * Looked up without a non-null assertion, so it stays null if the layout has no
     * secondary_container.
     */
    var secondaryContainer: View? = null
    lateinit var hintView: View
    lateinit var logoView: ImageView
    /**
     * Nullable for the same reason: null when the layout lacks configuration_container2.
     */
    var configurationContainer2: View? = null
    /** The logo download started by showErrorTip, when the account has a "big_logo" resource. */
    var imageRequest: Disposable? = null

    /**
     * Unregisters whenever the screen is destroyed, without reading or resetting
     * smsObserverRegistered.
     */
    final override fun onDestroy() {
        super.onDestroy()
        withSMSConnector { unregisterSMSObserver(this@LoginActivity) }
    }

    /**
     * Assigns the view fields this screen and its base class use, then sets their first texts and
     * visibilities; a non-null errorMessage is logged and shown in errorText. Lookups ending in !!
     * throw NullPointerException here if the layout lacks that id.
     */
    final override fun showErrorTip(errorMessage: String?) {
        // The title is set only if installing my_toolbar produced an action bar.
        setSupportActionBar(findViewById(R.id.my_toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(R.string.join_organization)
        }

        progressBar = findViewById(R.id.progress)!!
        progressBar.visibility = View.GONE
        // The spinner starts hidden and is tinted with the colour ProcessQueryHelper resolves from
        // colorPrimary and stw_color_uano; SRC_IN keeps the drawable's shape and replaces its
        // colour.
        progressBar.indeterminateDrawable.setColorFilter(ProcessQueryHelper.resolveThemeColor(this, R.attr.colorPrimary, R.color.stw_color_uano), PorterDuff.Mode.SRC_IN)

        inputContainer = findViewById(R.id.input_container)!!
        progressContainer = findViewById(R.id.progress_container)!!
        companyIdLayout = findViewById(R.id.input_layout)!!
        companyIdInput = findViewById(R.id.input)!!
        submitButton = findViewById(R.id.authentication_connect)!!
        connectButton = findViewById(R.id.connect_button)!!
        privacyPolicyText = findViewById(R.id.authentication_privacy_policy)!!
        networkErrorText = findViewById(R.id.network_hint)!!
        subscriberErrorText = findViewById(R.id.subscriber_error_text)!!
        errorText = findViewById(R.id.error_text)
        errorContainer = findViewById(R.id.error_container)!!
        syncContainer = findViewById(R.id.sync_container)!!
        tokenInput = findViewById(R.id.token_edittext)!!
        // Read before anything changes the token field, so it holds the background the layout gave
        // it.
        defaultBackground = tokenInput.background

        qrScanButton = findViewById(R.id.qr_button)!!

        tokenHintText = findViewById(R.id.token_hint)!!
        tokenErrorText = findViewById(R.id.token_error_hint)!!
        retryButton = findViewById(R.id.retry_button)!!
        configurationContainer = findViewById(R.id.configuration_container)
        secondaryContainer = findViewById(R.id.secondary_container)
        secondaryButton = findViewById(R.id.secondary_button)!!
        hintView = findViewById(R.id.used_safely_hint)

        if (errorMessage != null) {
            STWLoggerHelper.LOGGER.e(Pair.create("BaseLoginActivity", "initView"), "AUTHENTICATION", "Error Authentication is displayed with message :$errorMessage")
            errorText.text = errorMessage
            errorText.visibility = View.VISIBLE
        }
        // Html.fromHtml turns the HTML string resource into styled text for the no-network hint.
        val spanned: Spanned = Html.fromHtml(resources.getString(R.string.noNetworkMessageHTML))
        networkErrorText.text = spanned
        connectButton.visibility = View.GONE
        connectButton.setText(R.string.connect)
        privacyPolicyText.visibility = View.VISIBLE
        privacyPolicyText.setText(R.string.privacy_policy)

        phoneInput = findViewById(R.id.phoneInput)!!
        // One flag drives both the input mode and the wording below: true gives the phone
        // verification and phone hints, false the username ones.
        val hasPhoneNumber = STWAccountManager.getInstance().usePhoneNumbers(this)
        phoneInput.apply {
            textWatcher = loginListener
            setUsePhoneNumbers(hasPhoneNumber)
        }

        if (hasPhoneNumber) {
            tokenHintText.setText(R.string.token_phone_verification_hint)
            phoneInput.setHintText(getString(R.string.enter_phone_hint))
        } else {
            tokenHintText.setText(R.string.token_user_verification_hint)
            phoneInput.setHintText(getString(R.string.enter_username_hint))
        }

        // The phone field starts hidden and disabled, so the requestFocus call cannot take focus
        // at this point.
        phoneInput.visibility = View.GONE
        phoneInput.isEnabled = false
        phoneInput.requestFocus()
        progressContainer.visibility = View.GONE
        subscriberErrorText.visibility = View.GONE
        submitButton.setText(R.string.next)
        retryButton.visibility = View.VISIBLE
        updatePrivacyPolicyVisibility()

        val rootView: RelativeLayout = findViewById(R.id.root_view)!!
        // KeyboardHeightListener is called on every global layout pass of the root view.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(KeyboardHeightListener(rootView, applicationContext))
        logoView = findViewById(R.id.logo)

        // An account "big_logo" resource replaces the bundled R.drawable.big_logo; only the remote
        // load's Disposable is kept, in imageRequest.
        val logoUri = STWAccountManager.getInstance().defaultResources("big_logo")
        if (logoUri == null) {
            logoView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.big_logo))
        } else {
            // Only the context, target view, URI, FIT scaling and one true flag are set; the other
            // request fields are null, false or empty.
            imageRequest = ImageRequestConverter.load(ImageLoadRequest(this, logoView, logoUri, null, null, null, null, null, emptyList(), false, null, null, ScaleMode.FIT, null, true, null, null))
        }

        configurationContainer2 = findViewById(R.id.configuration_container2)
        codeInput = findViewById(R.id.code_edittext)!!
        activateButton = findViewById(R.id.activate_button)!!
        codeHintText = findViewById(R.id.login_configuration_hint)!!
        codeErrorText = findViewById(R.id.code_error_hint)!!
        stepsContainer = findViewById(R.id.steps_container)!!
        activationContainer = findViewById(R.id.activation_container)!!
        smsActivationContainer = findViewById(R.id.sms_activation_container)!!
        phoneHintText = findViewById(R.id.phone_hint_text)!!
        qrCodeContainer = findViewById(R.id.qr_code_container)!!
        qrCodeView = findViewById(R.id.qr_code_view)!!
        resendCodeButton = findViewById(R.id.resend_code_button)!!
        // The message line of the waiting, synchronization and error steps, and the containers those
        // steps hide (BaseLoginActivity's display* methods) or a QR-code configuration shows.
        messageView = findViewById(R.id.login_redirect_tip)!!
        loadingContainer = findViewById(R.id.login_loading_view)!!
        qrcodeLoadingContainer = findViewById(R.id.activity_login_qrcode_loading)

        // Read once and used twice: it shows the used_safely_hint and decides whether a
        // configuration refresh is needed.
        val qrConfigLoaded = STWAccountManagerKt.isQRConfigDownloaded(this)

        if (qrConfigLoaded) {
            hintView.visibility = View.VISIBLE
        }
        if (orgIdRetained && !qrConfigLoaded) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginActivity", "initView"), "AUTHENTICATION", "user has logged before try refresh qr code configuration ")
            // The refresh is given a QrConfigRefreshCallback for this activity together with the
            // activity's lifecycle.
            STWConfiguration.refreshLastSavedConfiguration(QrConfigRefreshCallback(this), this.lifecycle)
        }

        // Called after every view field above has been assigned.
        restoreRetainedOrgId()

        subscriberErrorText.setText(R.string.error_account_is_disabled_or_expired)
    }

    /**
     * Registers with a LoginOtpListener for this activity. The flag is set before the connector
     * call, so it reads true even when no connector is available.
     */
    final override fun setupListeners() {
        val delegate = STWLoggerHelper.LOGGER
        delegate.d(Pair.create("LoginActivity", "registerSMSObserver"), "AUTHENTICATION", "mSMSObserverRegistered = $smsObserverRegistered")
        if (!smsObserverRegistered) {
            smsObserverRegistered = true
            delegate.i(Pair.create("LoginActivity", "registerSMSObserver"), "AUTHENTICATION", "Register SMS Observer")
            withSMSConnector { registerSMSObserver(this@LoginActivity, LoginOtpListener(this@LoginActivity)) }
        }
    }

    /**
     * Always logs, but unregisters and clears the flag only when an observer was registered, so a
     * later setupListeners registers again.
     */
    final override fun cancelPendingLogin() {
        STWLoggerHelper.LOGGER.i(Pair.create("LoginActivity", "unregisterSMSObserver"), "AUTHENTICATION", "UnRegister SMS Observer")
        if (smsObserverRegistered) {
            smsObserverRegistered = false
            withSMSConnector { unregisterSMSObserver(this@LoginActivity) }
        }
    }

    // Runs the action on the SMS connector, if a provider and a connector are available.
    private inline fun withSMSConnector(action: ISMSConnector.() -> Unit) {
        val provider = ProviderHolder.getInstance().provider
        if (provider != null) {
            // The cast to a nullable type lets a null connector through to the safe call, while a
            // non-null connector of another type throws ClassCastException.
            val connector = provider.connector as ISMSConnector?
            connector?.action()
        }
    }

}
