/*
 * Runs a multi-step login screen: a company id step, a phone-number or user-id step,
 * activation-code steps, a synchronization wait, and side entries through QR-code configuration,
 * deep links and app restrictions. onCreate chooses between three paths: it forwards an
 * authenticated and synced user to MainActivity, shows the synchronization step for an
 * authenticated user, or wires the input listeners and shows any error dialog requested through
 * intent extras; it then checks app restrictions and observes the OpenID live data. The connect
 * click validates the inputs and calls STWAccountManager.register with the shared
 * registrationCallback, and handleError maps account error codes to views, toasts and dialogs.
 * loginStep and networkUnavailable are the state shared by the display methods, onClick and
 * handleBackPressed, and setBackCallbackEnabled decides whether back presses reach
 * backPressedCallback at all.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputLayout
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.data.provider.CloseableReferenceFactory
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import com.dormeren.smartms.mdm.api_ktx.MDMApi
import com.dormeren.smartms.messaging.service.MessagingMainManager
import com.dormeren.smartms.ui.activity.LoginActivity
import com.dormeren.smartms.ui.activity.MDMActivity
import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.ui.activity.QrCodeActivity
import com.dormeren.smartms.ui.activity.WizardActivity
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.ui.view.customfont.CustomFontEditText
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.phone.NumberInputView
import app.actions.ActionClickListener
import android.app.AlertDialog
import com.google.zxing.integration.android.IntentResult
import app.callback.SwitchCallbackAdapter
import app.resources.ColorResolver
import app.dialog.DismissAwareDialog
import app.dispatch.ActionTask
import app.eventbus.MessageEventBusService as EventDispatcher
import app.helpers.BundleConverter
import dialogs.DialogHelper
import app.dialog.ProgressDialogs
import app.main.AccountServiceManager
import app.main.ServiceManager2
import app.dispatch3.DialogClickListener2
import app.dispatch3.MdmApiViewModel
import app.dispatch3.RestrictionsCollectorTask
import app.media3.ThumbnailManager
import preferences.PreferenceHelper
import com.google.zxing.integration.android.IntentIntegrator
import app.callforwarding.ThemeColors
import app.camera.ui.CallbackClickListener
import app.util.CommonUtil
import app.util.DialogActionListener2
import app.util.StringUtils
import java.net.MalformedURLException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * Abstract base of the login screen and the click listener for its submit button and privacy text
 * (see onClick); subclasses supply showErrorTip, setupListeners and cancelPendingLogin, and the
 * unauthenticated branch of onCreate casts the instance to LoginActivity, so that branch only runs
 * for that subclass.
 */
abstract class BaseLoginActivity : OpenIdActivity(), View.OnClickListener {
    /**
     * Kept so that onClick opens the privacy/terms list dialog only when none is currently
     * showing, and a repeated tap does not stack a second one.
     */
    var privacyPolicyDialog: AlertDialog? = null
    lateinit var codeInput: CustomFontEditText
    lateinit var activateButton: CustomFontButton
    /**
     * Put back onto tokenInput by handleBackPressed after an error set login_error_background on
     * it; nothing in this class assigns it, so unless it is set the token input's background is
     * simply removed.
     */
    var defaultBackground: Drawable? = null
    /**
     * Released in onDestroy when it is not null.
     */
    var dataProvider: CloseableReferenceFactory? = null
    /**
     * Set in onCreate to true only when retaining credentials is enabled and a current_org_id is
     * stored; the company-id path of onClick may then narrow it to whether the entered id still
     * equals that stored id.
     */
    var orgIdRetained = false
    lateinit var errorContainer: RelativeLayout
    lateinit var codeHintText: TextView
    lateinit var mdmViewModel: MdmApiViewModel
    /**
     * Resolved in onCreate, with authentication_op_fallback_app_name as the fallback, and used to
     * format the network-error, battery-exclusion and wiped-out messages.
     */
    var appName: String? = null
    lateinit var codeErrorText: TextView
    lateinit var companyIdInput: EditText
    lateinit var companyIdLayout: TextInputLayout
    lateinit var inputContainer: LinearLayout
    lateinit var loadingContainer: LinearLayout
    lateinit var messageView: CustomFontTextView
    lateinit var networkErrorText: TextView
    lateinit var phoneInput: NumberInputView
    lateinit var progressBar: ProgressBar
    lateinit var progressContainer: LinearLayout
    lateinit var secondaryButton: Button
    lateinit var syncContainer: LinearLayout
    lateinit var tokenErrorText: TextView
    lateinit var tokenHintText: TextView
    lateinit var tokenInput: CustomFontEditText
    lateinit var qrScanButton: CustomFontButton
    lateinit var infoText: TextView
    lateinit var subscriberErrorText: TextView
    lateinit var submitButton: Button
    lateinit var retryButton: Button
    lateinit var connectButton: Button
    lateinit var privacyPolicyText: TextView
    // The registration steps' views (RegistrationCallback2 shows and hides them): the steps'
    // container, the activation (token) and SMS-code containers, the phone step's hint line,
    // the QR-code block and the SMS-code step's resend button.
    lateinit var stepsContainer: LinearLayout
    lateinit var activationContainer: LinearLayout
    lateinit var smsActivationContainer: LinearLayout
    lateinit var phoneHintText: TextView
    lateinit var qrCodeContainer: LinearLayout
    lateinit var qrCodeView: ImageView
    lateinit var resendCodeButton: Button
    @JvmField
    var qrcodeLoadingContainer: LinearLayout? = null
    @JvmField
    var configurationContainer: LinearLayout? = null
    /**
     * True while displayNetworkNotAvailable's view is up; removeNetworkNotAvailableView clears it,
     * and handleBackPressed checks it first so that back only restores the input view.
     */
    var networkUnavailable = false
    /**
     * Current login step. This class sets 0 (showFailView, and back from steps 1 and 6), 4
     * (displaySynchronizationStep) and 5 (displayWaitingStep). Any non-zero value sends the
     * connect click down the phone/user-id path, and 1 keeps the subscriber and unknown errors in
     * handleError from resetting to the fail view.
     */
    var loginStep = 0
    /**
     * Assigned when connect or resend starts a registration; dismissProgressDialog closes it but
     * leaves the reference in place.
     */
    var progressDialog: DismissAwareDialog? = null
    @JvmField
    var alternateDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * Set by showBadDeviceIdDialog when the app is in the background; onResume then shows the
     * dialog and clears the flag.
     */
    var pendingBadDeviceDialog = false
    @JvmField
    var loginMode: Int = 0
    /**
     * Both listeners start the QR scanner; onCreate attaches each to qrCodeView under its own bool
     * resource, and the long-click one returns true so the event is consumed.
     */
    val qrClickListener = View.OnClickListener { startQrScanner() }
    val qrLongClickListener = View.OnLongClickListener { startQrScanner(); true }
    /**
     * Listener objects built once with this activity and reused; onCreate attaches them to the
     * buttons and to the company id input.
     */
    val retryListener = ActionClickListener(this, 2)
    val phoneTextWatcher = ConnectEnableTextWatcher(this)
    val loginListener = ConnectStateTextWatcher(this)
    val connectListener = BackClickListener(this)
    val confirmListener = ActivationClickListener(this)
    val smsCodeListener = SmsActivationClickListener(this)
    /**
     * Resend button of the SMS-code step: the code is sent by the registration itself, so the
     * phone step's registration is run again with the same number and company id (as the connect
     * click does); registrationCallback then shows the SMS-code step again.
     */
    @JvmField
    val resendCodeClickListener = View.OnClickListener {
        LOGGER.i(Pair.create("BaseLoginActivity", "resendCode"), "AUTHENTICATION", "Resend code button is pressed")
        // The network is checked first, so a press while offline shows the network view and opens
        // no progress dialog.
        if (!STWMessagingManager.getInstance().isImSendingAvailable()) {
            displayNetworkNotAvailable()
        } else {
            progressDialog = ProgressDialogs.show(
                this, "", getString(R.string.authentication_step_waiting_user_input), false
            )
            // Sends the company id trimmed of leading and trailing chars up to ' ', as onClick
            // does, so "  ab12 " is sent as "ab12".
            STWAccountManager.getInstance().register(
                this, phoneInput.inputNumber, companyIdInput.text.toString().trim { it <= ' ' }, registrationCallback
            )
        }
    }
    /**
     * Registered on onBackPressedDispatcher in onCreate; whether it receives back presses is
     * switched only through setBackCallbackEnabled.
     */
    val backPressedCallback = LoginBackPressCallback(this)
    /**
     * Registered on the event bus in onStart and unregistered in onDestroy.
     */
    val eventListener = LoginEventSubscriber(this)
    /**
     * One shared instance each: every register call in this class passes registrationCallback
     * (connect and resend), and every login call passes loginCallback (deep link and SMS code).
     */
    @JvmField
    val registrationCallback = RegistrationCallback2(this)
    @JvmField
    val loginCallback = LoginCompletionCallback(this)
    /**
     * Receives the configuration built from a scanned QR code in onActivityResult.
     */
    val configurationCallback = ConfigurationCallback(this)

    /**
     * While the callback is disabled, back presses skip it and fall to the dispatcher's default
     * handling, which finishes the activity.
     */
    fun setBackCallbackEnabled(enabled: Boolean) {
        backPressedCallback.isEnabled = enabled
    }

    fun updatePrivacyPolicyVisibility() {
        // The privacy line is shown if either the privacy policy or the terms of use is enabled
        // for the has_license flag; with both off it is GONE.
        val hasLicense = resources.getBoolean(R.bool.has_license)
        val privacyEnabled = STWAccountManager.getInstance()
                .isPrivacyPolicyEnabled(this, hasLicense)
        val termsEnabled = STWAccountManager.getInstance()
                .isTermOfUseEnabled(this, hasLicense)
        privacyPolicyText.visibility =
                if (privacyEnabled || termsEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Fills the company id input from current_org_id when retaining is enabled, then sets the next
     * button and whether the input can be edited. Example: retaining on, "ab12" stored and
     * retained_credentials_editable_enabled true gives the text "ab12", next enabled and the input
     * disabled at alpha 0.3; with nothing stored, the input takes focus and next is disabled.
     */
    fun restoreRetainedOrgId() {
        val retainOrgId = resources.getBoolean(R.bool.retain_user_credentials_enabled)
        var companyId: String? = null
        if (retainOrgId) {
            companyId = PreferenceHelper.getPreferences(this)
                    .getString("current_org_id", null)
        }
        LOGGER.i(
            Pair.create("BaseLoginActivity", "checkRetainedOrgId"),
            "AUTHENTICATION",
            " companyId = $companyId"
        )
        val hasRetainedCredentials = !StringUtils.isEmpty(companyId)
        if (hasRetainedCredentials) {
            companyIdInput.setText(companyId)
        } else {
            companyIdInput.requestFocus()
        }
        // Next is enabled exactly when a retained id was filled in.
        updateNextButtonState(hasRetainedCredentials)
        val allowEdit = resources.getBoolean(R.bool.retained_credentials_editable_enabled)
        // The input is locked only when an id was restored and the bool flag is true; with either
        // missing it stays editable at full alpha.
        val shouldLock = StringUtils.isEmpty(companyId).not() && allowEdit
        val editable = shouldLock.not()
        companyIdInput.isEnabled = editable
        companyIdInput.alpha = if (editable) 1.0f else 0.3f
    }

    /**
     * Uses dismissAllowingStateLoss; when no dialog was shown, the null reference is skipped.
     */
    fun dismissProgressDialog() {
        val fragment = progressDialog
        if (fragment != null) {
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Replaces the input with the network error text (formatted with appName) and the connect
     * button; removeNetworkNotAvailableView undoes it. Called by the connect and resend clicks
     * when isImSendingAvailable is false.
     */
    fun displayNetworkNotAvailable() {
        LOGGER.i(
            Pair.create("BaseLoginActivity", "displayNetworkNotAvailable"),
            "AUTHENTICATION",
            "display network not available view"
        )
        networkUnavailable = true
        companyIdLayout.visibility = View.GONE
        networkErrorText.visibility = View.VISIBLE
        val message = resources.getString(R.string.authentication_network_unavalaible, appName)
        networkErrorText.text = message
        connectButton.visibility = View.VISIBLE
        companyIdInput.visibility = View.GONE
        phoneInput.visibility = View.GONE
        subscriberErrorText.visibility = View.GONE
        privacyPolicyText.visibility = View.GONE
        submitButton.visibility = View.GONE
        progressContainer.visibility = View.GONE
        retryButton.visibility = View.GONE
    }

    /**
     * Returns to the company id input. It re-runs restoreRetainedOrgId and
     * updatePrivacyPolicyVisibility, then decides the next button by the typed length.
     */
    fun removeNetworkNotAvailableView() {
        LOGGER.i(
            Pair.create("BaseLoginActivity", "removeNetworkNotAvailableView"),
            "AUTHENTICATION",
            "remove network not available view"
        )
        networkUnavailable = false
        networkErrorText.visibility = View.GONE
        networkErrorText.text = ""
        companyIdInput.visibility = View.VISIBLE
        companyIdLayout.visibility = View.VISIBLE
        restoreRetainedOrgId()
        updatePrivacyPolicyVisibility()
        submitButton.visibility = View.VISIBLE
        // The phone input stays hidden, because this view always restores the company id step.
        phoneInput.visibility = View.GONE
        subscriberErrorText.visibility = View.GONE
        progressContainer.visibility = View.GONE
        connectButton.visibility = View.GONE
        retryButton.visibility = View.VISIBLE
        // Overrides the state restoreRetainedOrgId set: next is enabled only for more than 4 chars
        // after trimming, so "abcd" leaves it disabled while " abcde " (5 after trim) enables it.
        updateNextButtonState(companyIdInput.text.toString().trim { it <= ' ' }.length > 4)
    }

    /**
     * Sets step 4, which handleBackPressed ignores, and enables the back callback so that back
     * reaches it instead of finishing. onCreate calls this for an authenticated user whose account
     * is not yet synced.
     */
    fun displaySynchronizationStep() {
        loginStep = 4
        setBackCallbackEnabled(true)
        CommonUtil.hideKeyboard(this)
        inputContainer.visibility = View.GONE
        connectButton.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        LOGGER.i(
            Pair.create("BaseLoginActivity", "displaySynchronizationStepView"),
            "AUTHENTICATION",
            "Authentication Step 2 is displayed"
        )
        supportActionBar?.setTitle(R.string.authentication_title_waiting)
        val statusText =
            Html.fromHtml(resources.getString(R.string.authentication_synchronization_hint))
        messageView.visibility = View.VISIBLE
        messageView.text = statusText
        errorContainer.visibility = View.VISIBLE
        syncContainer.visibility = View.GONE
        loadingContainer.visibility = View.GONE
        // The activation-code step that led here gives way to the synchronization step.
        activationContainer.visibility = View.GONE
        smsActivationContainer.visibility = View.GONE
    }

    /**
     * Sets step 5. With showProgress only the progress container is shown (the company-id connect
     * passes true), and progressBar is left as it was; without it, the user-input hint replaces
     * the loaders and the keyboard is hidden.
     */
    fun displayWaitingStep(showProgress: Boolean) {
        loginStep = 5
        setBackCallbackEnabled(true)
        supportActionBar?.setTitle(R.string.authentication_title_sending)
        inputContainer.visibility = View.GONE
        connectButton.visibility = View.GONE
        if (showProgress) {
            LOGGER.i(
                Pair.create("BaseLoginActivity", "displayWaitingStepView"),
                "AUTHENTICATION",
                "Authentication Step 1 is displayed with loader"
            )
            progressContainer.visibility = View.VISIBLE
        } else {
            LOGGER.i(
                Pair.create("BaseLoginActivity", "displayWaitingStepView"),
                "AUTHENTICATION",
                "Authentication Step 1 is displayed without loader"
            )
            progressBar.visibility = View.GONE
            val statusText =
                Html.fromHtml(resources.getString(R.string.authentication_user_input_hint))
            messageView.visibility = View.VISIBLE
            messageView.text = statusText
            errorContainer.visibility = View.VISIBLE
            CommonUtil.hideKeyboard(this)
            syncContainer.visibility = View.GONE
            loadingContainer.visibility = View.GONE
            progressContainer.visibility = View.GONE
        }
    }

    /**
     * Starts MDMActivity in a new task with the restrictions as its extras, after storing their
     * JSON; onCreate later compares new bundles against this JSON. This activity is not finished
     * here.
     */
    fun goToMdmScreen(restrictions: Bundle) {
        LOGGER.d(
            Pair.create("BaseLoginActivity", "goToMdmScreen"),
            "AUTHENTICATION",
            " go to MDM screen"
        )
        val preferenceStrategy = PreferenceHelper.getPreferences(applicationContext)
        // Remember the received restrictions so the same bundle is not handled twice
        preferenceStrategy.putString(
            "restrictions_received_bundle",
            BundleConverter.toJson(restrictions).toString()
        )
        val intent = Intent(applicationContext, MDMActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtras(restrictions)
        startActivity(intent)
    }

    /**
     * Back handling chosen by loginStep: steps 1 and 6 return to the company id step; step 0
     * restores the network view, ignores back while the QR-loading or configuration container
     * shows, finishes from the input view and otherwise clicks connect; step 4 does nothing; every
     * other value returns to the input with the user-input hint.
     */
    fun handleBackPressed() {
        LOGGER.i(
            Pair.create("BaseLoginActivity", "onBackPressed"),
            "AUTHENTICATION",
            " System Back button is pressed "
        )
        when (loginStep) {
            1, 6 -> {
                loginStep = 0
                // True only when the network view is up, both the QR-loading and configuration
                // containers are visible and the input is hidden; in any other state the callback
                // turns off and the next back press finishes the activity.
                setBackCallbackEnabled(
                    networkUnavailable && qrcodeLoadingContainer != null && qrcodeLoadingContainer!!.visibility == View.VISIBLE && configurationContainer != null && configurationContainer!!.visibility == View.VISIBLE && inputContainer.visibility != View.VISIBLE
                )
                LOGGER.i(
                    Pair.create("BaseLoginActivity", "onBackPressed"),
                    "AUTHENTICATION",
                    "isNetworkNotAvailableViewDisplayed = $networkUnavailable"
                )
                connectButton.visibility = View.GONE
                supportActionBar?.setTitle(R.string.authentication_step_waiting_user_input)
                // The network view has its own restore; otherwise the token error state is cleared
                // and the company id fields come back with next relabelled.
                if (networkUnavailable) {
                    removeNetworkNotAvailableView()
                } else {
                    progressBar.visibility = View.GONE
                    networkErrorText.visibility = View.GONE
                    messageView.visibility = View.GONE
                    errorContainer.visibility = View.GONE
                    loadingContainer.visibility = View.GONE
                    syncContainer.visibility = View.GONE
                    tokenErrorText.visibility = View.GONE
                    tokenHintText.visibility = View.GONE
                    tokenInput.setText("")
                    tokenInput.background = defaultBackground
                    inputContainer.visibility = View.VISIBLE
                    companyIdInput.visibility = View.VISIBLE
                    companyIdLayout.visibility = View.VISIBLE
                    subscriberErrorText.visibility = View.GONE
                    phoneInput.visibility = View.GONE
                    submitButton.visibility = View.VISIBLE
                    submitButton.setText(R.string.authentication_next)
                    retryButton.visibility = View.VISIBLE
                    // The submit button is only ever enabled here, never disabled, so with an
                    // empty trimmed id it keeps whatever state it had.
                    if (!StringUtils.isEmpty(companyIdInput.text.toString().trim { it <= ' ' })) {
                        submitButton.alpha = 1.0f
                        submitButton.isEnabled = true
                    }
                }
            }

            0 -> {
                LOGGER.i(
                    Pair.create("BaseLoginActivity", "onBackPressed"),
                    "AUTHENTICATION",
                    "isNetworkNotAvailableViewDisplayed = $networkUnavailable"
                )
                if (networkUnavailable) {
                    removeNetworkNotAvailableView()
                } else if (qrcodeLoadingContainer != null && qrcodeLoadingContainer!!.visibility == View.VISIBLE) {
                    LOGGER.d(
                        Pair.create("BaseLoginActivity", "onBackPressed"),
                        "AUTHENTICATION",
                        "mQrcodeLoadingContainer is Visible "
                    )
                } else if (configurationContainer != null && configurationContainer!!.visibility == View.VISIBLE) {
                    LOGGER.d(
                        Pair.create("BaseLoginActivity", "onBackPressed"),
                        "AUTHENTICATION",
                        "mConfigurationContainer is Visible "
                    )
                } else if (inputContainer.visibility == View.VISIBLE) {
                    // At step 0 with the input showing, back leaves the screen.
                    finish()
                } else {
                    LOGGER.d(
                        Pair.create("BaseLoginActivity", "onBackPressed"),
                        "AUTHENTICATION",
                        "mInputContainer is not Visible "
                    )
                    // Otherwise back acts like a tap on connectButton, whose listener onCreate
                    // sets to connectListener.
                    connectButton.performClick()
                }
            }

            4 -> {
                // Back is ignored while synchronizing
            }

            else -> {
                supportActionBar?.setTitle(R.string.authentication_step_waiting_user_input)
                // Covers steps 2, 3, 5 and any other value not matched above; loginStep itself is
                // left unchanged.
                progressContainer.visibility = View.GONE
                progressBar.visibility = View.GONE
                messageView.visibility = View.VISIBLE
                messageView.setText(R.string.authentication_user_input_hint)
                inputContainer.visibility = View.VISIBLE
                syncContainer.visibility = View.GONE
                loadingContainer.visibility = View.GONE
                errorContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Maps STWAccountError codes to UI reactions; the name logged in each case tells which code it
     * is. Codes 12 and 27 are only logged, and any code not listed does nothing at all.
     */
    fun handleError(error: STWAccountError) {
        when (error.code) {
            1 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "NO_NETWORK_AVAILABLE"
                )
                // Resets to step 0 first, so the retry/cancel dialog is shown over the input view.
                showFailView()
                DialogHelper.showConfirmDialog(
                    this, R.string.error_dialog_title_incompatible_network,
                    R.string.error_dialog_message_no_network_available,
                    R.string.authentication_error_dialog_retry,
                    R.string.authentication_error_dialog_cancel,
                    true,
                    GenericDialogClickListener(this, 1),
                    null
                )
            }

            3 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "INVALID_COMPANY_ID"
                )
                // Marks the company id field and shows a toast; the views of the current step stay
                // as they are.
                companyIdLayout.error = getString(R.string.error_company_id)
                Toast.makeText(this, R.string.error_company_id, Toast.LENGTH_SHORT).show()
            }

            4 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "INVALID_PHONE_NUMBER"
                )
                // error_invalid_phone_number is formatted with the untrimmed company id and then
                // the entered number, in that order.
                showErrorView(
                    String.format(
                        resources.getString(R.string.error_invalid_phone_number),
                        companyIdInput.text.toString(),
                        phoneInput.inputNumber
                    )
                )
            }

            60 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "INVALID_USER_IDENTIFIER"
                )
                // The same two arguments, but the HTML resource is turned into plain text before
                // formatting, and showErrorView parses the result as HTML once more.
                showErrorView(
                    String.format(
                        Html.fromHtml(resources.getString(R.string.error_invalid_user_id)).toString(),
                        companyIdInput.text.toString(),
                        phoneInput.inputNumber
                    )
                )
            }

            5 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "EMPTY_PHONE_NUMBER"
                )
                // Flags the phone input itself and shows a toast; no view switch happens.
                phoneInput.setErrorPhoneTextInput(
                    true,
                    R.string.error_empty_phone_number
                )
                Toast.makeText(this, R.string.error_empty_phone_number, Toast.LENGTH_SHORT).show()
            }

            61 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "EMPTY_USER_ID"
                )
                phoneInput.setErrorPhoneTextInput(true, R.string.error_empty_user_id)
                Toast.makeText(this, R.string.error_empty_user_id, Toast.LENGTH_SHORT).show()
            }

            6 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "SUBSCRIBER_NOT_FOUND"
                )
                // Codes 6 and 7 show the same red text: the phone-number wording when
                // usePhoneNumbers is true and the user-id wording otherwise.
                subscriberErrorText.setTextColor(
                    ColorResolver.getColor(
                        this, R.color.color_red_error
                    )
                )
                subscriberErrorText.visibility = View.VISIBLE
                if (STWAccountManager.getInstance().usePhoneNumbers(this)) {
                    subscriberErrorText.setText(R.string.error_subscriber_not_found)
                }
                else {
                    subscriberErrorText.setText(R.string.error_subscriber_not_found_user_id)
                }
                // At step 1 the input stays as it is, so the text shows beside it; at any other
                // step the screen resets to the fail view.
                if (loginStep != 1) {
                    showFailView()
                }
            }

            7 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "SUBSCRIBER_BELONGS_TO_DIFFERENT_COMPANY"
                )
                subscriberErrorText.setTextColor(
                    ColorResolver.getColor(
                        this, R.color.color_red_error
                    )
                )
                subscriberErrorText.visibility = View.VISIBLE
                if (STWAccountManager.getInstance().usePhoneNumbers(this)) {
                    subscriberErrorText
                            .setText(R.string.error_subscriber_not_found)
                }
                else {
                    subscriberErrorText.setText(
                        R.string.error_subscriber_not_found_user_id
                    )
                }
                if (loginStep != 1) {
                    showFailView()
                }
            }

            8 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "NUMBER_NOT_ALLOWED"
                )
                // Shows the not-allowed toast and then the same invalid-number error view as code
                // 4.
                Toast.makeText(this, R.string.error_number_not_allowed, Toast.LENGTH_SHORT).show()
                showErrorView(
                    String.format(
                        resources.getString(R.string.error_invalid_phone_number),
                        companyIdInput.text.toString(),
                        phoneInput.inputNumber
                    )
                )
            }

            9 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "BAD_DEVICE_ID"
                )
                // The dialog may be put off until onResume if the app is in the background.
                showBadDeviceIdDialog()
            }

            2 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "UNKNOWN_ERROR"
                )
                if (loginStep != 1) {
                    showFailView()
                }
                Toast.makeText(this, R.string.error_unkown, Toast.LENGTH_SHORT).show()
            }

            11 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "FORCE_WIPEOUT"
                )
                // Wipes the application data with ResetDataCallback flag true, where the
                // company-id change in onClick passes false.
                STWAccountManager.getInstance().resetApplicationData(
                    ResetDataCallback(
                        this, true
                    )
                )
            }

            10 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "APP_NEED_UPDATE"
                )
                // Hands off to the update screen; the login views are left untouched.
                AccountServiceManager.openUpdateScreen(this)
            }

            27 -> LOGGER.d(
                Pair.create("BaseLoginActivity", "handleError"),
                "AUTHENTICATION",
                "INCORRECT_LOGIN_TYPE"
            )

            12 -> LOGGER.d(
                Pair.create("BaseLoginActivity", "handleError"),
                "AUTHENTICATION",
                "FCM_TOKEN_NOT_RETRIEVED"
            )

            26 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "SUBSCRIBER_BLOCKED"
                )
                showErrorView(getString(R.string.error_subscriber_blocked))
            }

            15 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "AUTHENTICATION_TOKEN_MISSING_OR_EXPIRED"
                )
                // Where the expired-token message appears depends on the login type; see
                // showTokenError.
                showTokenError(R.string.error_security_token_expired)
            }

            14 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "BAD_AUTHENTICATION_TOKEN"
                )
                showTokenError(R.string.error_security_token_wrong)
            }

            13 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "AUTHENTICATION_TOKEN_LIMIT_REACHED"
                )
                // The same views that showTokenError sets for login type 3, but set here without
                // checking the login type and always with the wrong-token text.
                tokenErrorText.visibility = View.VISIBLE
                tokenHintText.visibility = View.GONE
                tokenInput.setBackgroundResource(R.drawable.login_error_background)
                tokenErrorText.setText(R.string.error_security_token_wrong)
            }

            62 -> {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "handleError"),
                    "AUTHENTICATION",
                    "USER_ID_NOT_ALLOWED"
                )
                // Shows a toast and then the same user-id error view as code 60.
                Toast.makeText(this, R.string.error_user_id_not_allowed, Toast.LENGTH_SHORT)
                    .show()
                showErrorView(
                    String.format(
                        Html.fromHtml(resources.getString(R.string.error_invalid_user_id)).toString(),
                        companyIdInput.text.toString(),
                        phoneInput.inputNumber
                    )
                )
            }

            else -> {
            }
        }
    }

    /**
     * Login type 3 marks the token input; type 2 marks the SMS-code input and re-attaches
     * smsCodeListener, which startLoginWithSmsActivationCode detaches; any other type restarts the
     * activity so that onCreate, for a user who is not authenticated, shows the secure-auth fail
     * dialog.
     */
    fun showTokenError(errorRes: Int) {
        val loginType = STWAccountManager.getInstance().loginType
        if (loginType == 3) {
            tokenErrorText.visibility = View.VISIBLE
            tokenHintText.visibility = View.GONE
            tokenInput.setBackgroundResource(R.drawable.login_error_background)
            tokenErrorText.setText(errorRes)
            return
        }
        if (loginType == 2) {
            codeErrorText.visibility = View.VISIBLE
            codeHintText.visibility = View.GONE
            codeInput.setBackgroundResource(R.drawable.login_error_background)
            codeErrorText.setText(errorRes)
            activateButton.setOnClickListener(smsCodeListener)
            return
        }

        // The value 2 under extra_key_login_show_error_dialog is what onCreate matches to show
        // dialog_title_secure_auth_fail; extra_intent_source is not read in this class.
        val restartExtras = Bundle()
        restartExtras.putInt("extra_intent_source", 1)
        restartExtras.putInt("extra_key_login_show_error_dialog", 2)
        restartWithExtras(restartExtras)
    }

    /**
     * replaceExtras drops every earlier extra, so onCreate after the restart sees only the given
     * bundle; the null branch just builds an empty intent to carry it.
     */
    fun restartWithExtras(extras: Bundle) {
        var intent: Intent? = getIntent()
        if (intent == null) {
            intent = Intent()
        }
        intent.replaceExtras(extras)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        setIntent(intent)
        // recreate runs the whole lifecycle again, including onCreate's authentication and
        // restriction checks.
        recreate()
    }

    /**
     * Returns to step 0 with the input container visible and aborts any pending login through
     * cancelPendingLogin.
     */
    fun showFailView() {
        LOGGER.i(
            Pair.create("BaseLoginActivity", "handleFailView"),
            "AUTHENTICATION",
            "Authentication Fail View is displayed"
        )
        syncContainer.visibility = View.GONE
        loadingContainer.visibility = View.GONE
        inputContainer.visibility = View.VISIBLE
        errorContainer.visibility = View.GONE
        progressBar.visibility = View.GONE
        progressContainer.visibility = View.GONE
        networkErrorText.visibility = View.GONE
        loginStep = 0
        // inputContainer was made visible just above, so this condition is false here and the back
        // callback is turned off.
        setBackCallbackEnabled(
            networkUnavailable && qrcodeLoadingContainer != null && qrcodeLoadingContainer!!.visibility == View.VISIBLE && configurationContainer != null && configurationContainer!!.visibility == View.VISIBLE && inputContainer.visibility != View.VISIBLE
        )
        // As in handleBackPressed, the submit button is only enabled when the trimmed company id
        // is not empty, and is never disabled.
        if (!StringUtils.isEmpty(companyIdInput.text.toString().trim { it <= ' ' })) {
            submitButton.alpha = 1.0f
            submitButton.isEnabled = true
        }
        cancelPendingLogin()
        supportActionBar?.setTitle(R.string.authentication_step_waiting_user_input)
    }

    /**
     * The OpenID login (login type 4, started by startOpenIdConnect) ended without a session: no
     * login intent came (empty state), its start failed, or the login screen returned without a
     * result. The screen goes back to the company id input, as handleError does for a failed
     * registration.
     */
    fun onOpenIdFlowStopped() {
        LOGGER.i(Pair.create("BaseLoginActivity", "onOpenIdFlowStopped"), "OpenID", "OpenID login flow stopped")
        showFailView()
    }

    /**
     * Gets the error_tip_text extra, or null, from onCreate.
     */
    abstract fun showErrorTip(errorMsgTip: String?)

    abstract fun setupListeners()

    /**
     * Called from showFailView, onNewIntent and onDestroy to abort a login in progress.
     */
    abstract fun cancelPendingLogin()

    /**
     * Acts only for an authenticated and synced account: it schedules message auto-deletion, opens
     * WizardActivity, finishes and starts the needed services; the two
     * overridePendingTransition(0, 0) calls drop the open and close animations.
     */
    fun goToWizardIfAuthenticated() {
        if (STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(this)) {
            MessagingMainManager.scheduleMessageAutoDeletionTask(this)
            startActivity(Intent(this, WizardActivity::class.java))
            overridePendingTransition(0, 0)
            finish()
            overridePendingTransition(0, 0)
            ServiceManager2.startNeededServices(this)
        }
    }

    /**
     * Handles only the scanner's result: parseActivityResult returns null for other request codes,
     * and a cancelled scan gives null contents, which the empty check skips.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
        if (result != null) {
            val data = result.contents as String?
            LOGGER.d(
                Pair.create("BaseLoginActivity", "onActivityResult"),
                "AUTHENTICATION",
                "qr code result : $data"
            )
            if (StringUtils.isEmpty(data) == false) {
                // qrcodeLoadingContainer must be set by now or the !! throws; the input hides
                // while the configuration built from the scanned text is reported to
                // configurationCallback.
                qrcodeLoadingContainer!!.visibility = View.VISIBLE
                inputContainer.visibility = View.GONE
                STWConfiguration.ConfigurationBuilder().setConfigurationData(data).build(configurationCallback)
            }
        }
    }

    override fun onClick(v: View?) {
        // The view must not be null because of the !!; ids other than the privacy text and connect
        // do nothing.
        if (v!!.id == R.id.authentication_privacy_policy) {
            LOGGER.i(
                Pair.create("BaseLoginActivity", "onClick"),
                "AUTHENTICATION",
                "Privacy Policy button is pressed"
            )
            val policyItems = ArrayList<CharSequence>()
            policyItems.add(getString(R.string.authentication_title_privacy_policy))
            policyItems.add(getString(R.string.authentication_title_term_of_use))
            val dialog = privacyPolicyDialog
            if (dialog == null || !dialog.isShowing) {
                // Two-item list (privacy policy, terms of use) whose choice
                // PrivacyDialogClickListener handles; the reference is kept for the showing check
                // above.
                privacyPolicyDialog = DialogHelper.showListDialog(
                    this, getString(
                        R.string.dialog_title_privacy_policy
                    ),
                    policyItems,
                    PrivacyDialogClickListener(this),
                    null
                )
            }
        } else if (v.id == R.id.authentication_connect) {
            LOGGER.i(
                Pair.create("BaseLoginActivity", "clickConnect"),
                "AUTHENTICATION",
                " Connect button is pressed"
            )
            CommonUtil.hideKeyboard(this)
            // Enabled before the network check, so back also reaches the callback from the network
            // view.
            setBackCallbackEnabled(true)
            val isNetworkAvailable = STWMessagingManager.getInstance().isImSendingAvailable()
            LOGGER.i(
                Pair.create("BaseLoginActivity", "clickConnect"),
                "AUTHENTICATION",
                "isNetworkAvailable = $isNetworkAvailable"
            )
            if (!isNetworkAvailable) {
                displayNetworkNotAvailable()
                return
            }
            val phoneNumber = phoneInput.inputNumber
            val companyId = companyIdInput.text.toString().trim { it <= ' ' }
            // Phone/user-id path for any step other than 0, unless loginMode is 4: for example
            // loginStep 5 with loginMode 0 comes here, while loginMode 4 always goes to the
            // company-id path.
            if (loginStep != 0 && loginMode != 4) {
                // If phoneInput was never set, the click does nothing beyond clearing the
                // thumbnail cache below.
                if (this::phoneInput.isInitialized) {
                    val enteredNumber = phoneInput.inputNumber
                    // An empty input gets the phone or user-id error depending on usePhoneNumbers,
                    // and nothing is sent.
                    if (phoneInput.isInputEmpty) {
                        if (STWAccountManager.getInstance().usePhoneNumbers(this)) {
                            phoneInput.setErrorPhoneTextInput(
                                true,
                                R.string.error_empty_phone_number
                            )
                            Toast.makeText(this, R.string.error_empty_phone_number, Toast.LENGTH_SHORT)
                                .show()
                            LOGGER.i(
                                Pair.create("BaseLoginActivity", "validateInput"),
                                "AUTHENTICATION",
                                " empty phone number"
                            )
                        } else {
                            phoneInput.setErrorPhoneTextInput(true, R.string.error_empty_user_id)
                            Toast.makeText(this, R.string.error_empty_user_id, Toast.LENGTH_SHORT)
                                .show()
                            LOGGER.i(
                                Pair.create("BaseLoginActivity", "validateInput"),
                                "AUTHENTICATION",
                                " empty user id"
                            )
                        }
                    } else {
                        val existingPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(this)
                        // A number that differs from the account's stored one needs confirmation
                        // first; with no stored number, or the same number, registration starts
                        // right away behind a progress dialog.
                        if (!phoneInput.isInputEmpty && !TextUtils.isEmpty(existingPhoneNumber) && !enteredNumber.equals(
                                existingPhoneNumber
                            )
                        ) {
                            DialogHelper.showConfirmDialog(
                                this, R.string.dialog_title_warning_change_phone_number,
                                R.string.dialog_message_warning_change_phone_number,
                                R.string.popup_dialog_answer_yes,
                                R.string.authentication_error_dialog_cancel,
                                true,
                                LoginDialogClickListener(this, 3),
                                DialogClickListener2(3)
                            )
                        } else {
                            progressDialog = ProgressDialogs.show(
                                this, "", getString(
                                    R.string.authentication_step_waiting_user_input
                                ), false
                            )
                            // Registers with the number and the trimmed company id; the result
                            // goes to registrationCallback.
                            STWAccountManager.getInstance()
                                .register(this, phoneNumber, companyId, registrationCallback)
                        }
                    }
                }
            } else {
                val enteredCompanyId = companyIdInput.text.toString().trim { it <= ' ' }
                // An empty trimmed id flags the field, shows a toast and stops; nothing is sent.
                if (TextUtils.isEmpty(enteredCompanyId)) {
                    companyIdLayout.error = getString(R.string.error_company_id)
                    Toast.makeText(this, R.string.error_company_id, Toast.LENGTH_SHORT).show()
                    LOGGER.i(
                        Pair.create("BaseLoginActivity", "validateCompanyIdInput"),
                        "AUTHENTICATION",
                        "empty company ID"
                    )
                } else {
                    // Only narrows the flag: with "ab12" stored, entering "ab12" keeps it true and
                    // entering "xy9" makes it false; it is never set back to true here.
                    if (resources.getBoolean(R.bool.retain_user_credentials_enabled) && orgIdRetained) {
                        orgIdRetained = PreferenceHelper.getPreferences(this)
                            .getString("current_org_id", null).equals(enteredCompanyId)
                    }
                    val accountCompanyId = STWAccountSettings.getInstance().getCompanyId(this)
                    // A company id that differs from the one in the account settings wipes the app
                    // data instead of registering; with no stored id, or the same one, the waiting
                    // step shows and registration runs with the company id alone.
                    if (!TextUtils.isEmpty(enteredCompanyId) && !TextUtils.isEmpty(accountCompanyId) && !enteredCompanyId.equals(
                            accountCompanyId
                        )
                    ) {
                        STWAccountManager.getInstance().resetApplicationData(
                            ResetDataCallback(
                                this, false
                            )
                        )
                    } else {
                        displayWaitingStep(true)
                        STWAccountManager.getInstance().register(
                            this,
                            companyId,
                            registrationCallback
                        )
                    }
                }
            }
            // Runs after every connect path except the early network return, including the ones
            // that stop on validation.
            ThumbnailManager.getInstance().clearCache()
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so whatever it applies to the activity is
        // in place before the layout is inflated.
        ThemeColors.resolveThemeColor(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Added with this activity as lifecycle owner, so the callback is removed automatically
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        mdmViewModel = MdmApiViewModel(MDMApi)
        appName = STWAccountManagerKt.getAppName(this, getString(R.string.authentication_op_fallback_app_name))
        var isSmartManagerSupported = false
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // leaves the flag false and skips the battery-exclusion dialog.
            this.packageManager.getPackageInfo("com.samsung.android.sm", PackageManager.GET_ACTIVITIES)
            isSmartManagerSupported = true
        } catch (e: PackageManager.NameNotFoundException) {
            // Smart Manager is not installed
        }

        LOGGER.i(
            Pair.create("BaseLoginActivity", "handlePowerSavingDialog"),
            "APPLICATION",
            "Smart Manager is supported $isSmartManagerSupported"
        )
        if (isSmartManagerSupported) {
            val dialogClickListener = LoginDialogClickListener(this, 2)
            val dialogClickListener2 = DialogClickListener2(2)
            val message = this@BaseLoginActivity.getString(
                R.string.dialog_title_battery_exclude_from_samsung_smart_manager,
                this@BaseLoginActivity.appName
            )
            DialogHelper.showMessageDialog(
                this@BaseLoginActivity,
                this@BaseLoginActivity.getString(
                    R.string.dialog_message_battery_exclude_from_samsung_smart_manager
                ),
                message,
                R.string.app_button_ok,
                R.string.now_now,
                0,
                false,
                dialogClickListener,
                dialogClickListener2
            )
        }

        LOGGER.i(
            Pair.create("BaseLoginActivity", "onCreate"),
            "AUTHENTICATION",
            "Authentication screen is displayed"
        )
        // The resources are reconfigured with the default locale, so the strings read after this
        // resolve in that locale.
        val config = Configuration(this.resources.configuration)
        config.locale = Locale.getDefault()
        this.resources
                .updateConfiguration(config, this.resources.displayMetrics)
        LOGGER.i(
            Pair.create("BaseLoginActivity", "onCreate"),
            "APPLICATION",
            "The default localisation used is :" + config.locale.toString()
        )
        // Three paths: synced goes to MainActivity and finishes; authenticated but not synced
        // shows the synchronization step and waits for the synchronization.finished event;
        // otherwise the input listeners are wired for a fresh login.
        if (STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(this)) {
            LOGGER.i(
                Pair.create("BaseLoginActivity", "onCreate"),
                "AUTHENTICATION",
                " User was authenticated & synchronized , the Main screen will be displayed "
            )
            val intent = Intent(this, MainActivity::class.java)
            this.startActivity(intent)
            this.overridePendingTransition(0, 0)
            this.finish()
            this.overridePendingTransition(0, 0)
        } else if (STWAccountManager.getInstance().isUserAuthenticated(this)) {
            LOGGER.i(
                Pair.create("BaseLoginActivity", "onCreate"),
                "AUTHENTICATION",
                " User was authenticated the synchronization step will be displayed "
            )
            this.showErrorTip(null)
            this.displaySynchronizationStep()
            // SwitchCallbackAdapter kind 11 receives the synchronization.finished event.
            STWAccountManagerKt.subscribeFor(
                this,
                arrayOf("synchronization.finished"),
                SwitchCallbackAdapter(this, 11)
            )
        } else {
            val retainUserCredentials =
                this@BaseLoginActivity.resources.getBoolean(R.bool.retain_user_credentials_enabled)
            val preferenceStrategy =
                PreferenceHelper.getPreferences(this@BaseLoginActivity)
            val companyId = preferenceStrategy.getString("current_org_id", null)
            // True only when retaining credentials is enabled and a current_org_id is stored;
            // onClick may narrow it later.
            this@BaseLoginActivity.orgIdRetained =
                retainUserCredentials && StringUtils.isEmpty(companyId).not()
            MainApplication.instance.initSDKConfigurations()
            LOGGER.i(
                Pair.create("BaseLoginActivity", "onCreate"),
                "AUTHENTICATION",
                "User must authenticate"
            )
            val intentExtras = this@BaseLoginActivity.intent.extras
            val errorMessageTip = intentExtras?.getString("error_tip_text")
            this@BaseLoginActivity.showErrorTip(errorMessageTip)
            // The cast throws ClassCastException unless the running instance is a LoginActivity.
            val activity = this@BaseLoginActivity as LoginActivity
            activity.submitButton.setOnClickListener(activity)
            activity.connectButton.setOnClickListener(activity.connectListener)
            activity.companyIdInput.addTextChangedListener(activity.phoneTextWatcher)
            activity.privacyPolicyText.setOnClickListener(activity)
            activity.qrScanButton.setOnClickListener(activity.confirmListener)
            activity.activateButton.setOnClickListener(activity.smsCodeListener)
            // Enabled here; startLoginWithSmsActivationCode and onNewIntent change it or its
            // listener later.
            activity.activateButton.isEnabled = true

            // Short and long clicks on the QR image are switched on by separate bool resources,
            // and both start the scanner.
            if (activity.resources.getBoolean(R.bool.enable_configuration_with_qrcode_from_login)) {
                activity.qrCodeView.setOnClickListener(activity.qrClickListener)
            }

            if (activity.resources.getBoolean(R.bool.enable_configuration_with_qrcode_hidden_from_login)) {
                activity.qrCodeView.setOnLongClickListener(activity.qrLongClickListener)
            }

            activity.retryButton
                .setOnClickListener(CallbackClickListener(activity, 6))
            activity.secondaryButton.setOnClickListener(activity.retryListener)
            // Value 2 (as set by showTokenError) shows the secure-auth fail dialog, value 1 the
            // account wiped-out dialog; other values show nothing.
            if (intentExtras != null
                && intentExtras.containsKey("extra_key_login_show_error_dialog")
            ) {
                val errorDialogType =
                    intentExtras.getInt("extra_key_login_show_error_dialog")
                if (errorDialogType == 2) {
                    LOGGER.i(
                        Pair.create("BaseLoginActivity", "onCreate"),
                        "AUTHENTICATION",
                        "showErrorDialogType : EXTRA_LOGIN_SHOW_SECURE_AUTH_TOKEN_ERROR_DIALOG"
                    )
                    LOGGER.i(
                        Pair.create("BaseLoginActivity", "showSecureAuthFailDialog"),
                        "AUTHENTICATION",
                        " show secure authentication fail dialog"
                    )
                    DialogHelper.showConfirmDialog(
                        this@BaseLoginActivity,
                        R.string.dialog_title_secure_auth_fail,
                        R.string.dialog_message_secure_auth_fail,
                        R.string.dialog_button_ok,
                        0,
                        false,
                        null,
                        null
                    )
                } else if (errorDialogType == 1) {
                    LOGGER.i(
                        Pair.create("BaseLoginActivity", "onCreate"),
                        "AUTHENTICATION",
                        "showErrorDialogType : EXTRA_LOGIN_SHOW_WIPE_OUT_DIALOG"
                    )
                    LOGGER.i(
                        Pair.create("BaseLoginActivity", "showAccountWipedOutDialog"),
                        "AUTHENTICATION",
                        " show account wiped out dialog"
                    )
                    val wipedMessage = MainApplication.context.resources.getString(
                        R.string.dialog_messagge_account_wiped_out,
                        this@BaseLoginActivity.appName
                    )
                    DialogHelper.showMessageDialog(
                        this@BaseLoginActivity,
                        getString(R.string.dialog_title_account_wiped_out),
                        wipedMessage,
                        R.string.dialog_button_ok,
                        0,
                        0,
                        false,
                        DialogActionListener2(2),
                        null
                    )
                }
            }
        }

        // Restrictions are only looked at while the account is not synced; a synced account just
        // logs.
        if (STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(this)
                .not()
        ) {
            val restrictionsManager =
                getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
            // Only restrictions that differ from the last handled bundle are used
            val restrictionsBundle: Bundle?
            if (!restrictionsManager.applicationRestrictions.isEmpty) {
                val oldRestrictions = PreferenceHelper.getPreferences(this)
                    .getString("restrictions_received_bundle", "")
                if (oldRestrictions != null && oldRestrictions.length != 0) {
                    val applicationRestrictions = restrictionsManager.applicationRestrictions
                    if (oldRestrictions == BundleConverter.toJson(applicationRestrictions).toString()) {
                        LOGGER.w(
                            Pair.create("BaseLoginViewModel", "getAppRestriction"),
                            "APPLICATION",
                            "Old Restriction"
                        )
                        restrictionsBundle = null
                    } else {
                        restrictionsBundle = restrictionsManager.applicationRestrictions
                    }
                } else {
                    restrictionsBundle = restrictionsManager.applicationRestrictions
                }
            } else {
                restrictionsBundle = null
            }
            if (restrictionsBundle != null) {
                goToMdmScreen(restrictionsBundle)
            } else {
                // With no new restrictions, a collector task runs in a liveData builder (default
                // context, 5000 ms timeout), and its bundles are observed with the observer kind 0.
                val collectorTask = RestrictionsCollectorTask(mdmViewModel, this)
                androidx.lifecycle.liveData<Bundle> { with(collectorTask) { run() } }
                    .observe(this, LoginStateObserver(this, 0))
            }
        } else {
            LOGGER.d(
                Pair.create("BaseLoginActivity", "handleAppRestriction"),
                "AUTHENTICATION",
                " account is SYNCED, try to unregister for the app restriction"
            )
        }
        // Each OpenID live data gets a LoginStateObserver with its own kind number; being bound to
        // this activity, the observers only receive values while it is at least started.
        openIDStartLoginLiveData.observe(this, LoginStateObserver(this, 1))
        openIDCompleteLoginLiveData.observe(this, LoginStateObserver(this, 2))
        openIDConfirmLoginLiveData.observe(this, LoginStateObserver(this, 3))
        openIDLoginLauncherResultLiveData.observe(this, LoginStateObserver(this, 4))
    }

    override fun onDestroy() {
        LOGGER.i(
            Pair.create("BaseLoginActivity", "onDestroy"),
            "AUTHENTICATION",
            " Activity is destroyed"
        )
        // Releases the data provider, dismisses progress dialogs on the activity MainApplication
        // reports as current (which onResume sets to this one), cancels any pending login and
        // unregisters the event listener, all before super.onDestroy.
        val provider = dataProvider
        if (provider != null) {
            provider.release()
        }

        ProgressDialogs.dismiss(MainApplication.instance.getCurrentActivity())
        cancelPendingLogin()
        EventDispatcher.getDefault().unregister(eventListener)
        super.onDestroy()
    }

    /**
     * Handles deep links: only a URI whose host equals restricted_url_expected is used; a null
     * intent returns at once, and any other URI is ignored.
     */
    final override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        } else {
            val uri = intent.data
            LOGGER.d(
                Pair.create("BaseLoginActivity", "onNewIntent"),
                "APPLICATION",
                "New Intent is received"
            )
            if (uri != null) {
                if (this.resources.getString(R.string.restricted_url_expected)
                        .equals(uri.host)
                ) {
                    val code: String?
                    if (!StringUtils.isEmpty(uri.toString()) && uri.toString().contains("+")) {
                        val encodedUrl = uri.toString().replace("+", "%2B")
                        code = Uri.parse(encodedUrl).getQueryParameter("pw")
                    } else {
                        code = uri.getQueryParameter("pw")
                    }

                    // Any pending login is cancelled before the link's code is used, and back is
                    // routed to the callback.
                    this.cancelPendingLogin()
                    this.setBackCallbackEnabled(true)
                    val loginType = STWAccountManager.getInstance().loginType
                    // Login type 2 puts the code in the input, disables the activate button and
                    // posts ActionTask(23, this, code) on a Handler of the calling thread's looper
                    // after 2 s (2000 ms); other types log in as type 1, only when pw is not
                    // empty.
                    if (loginType == 2) {
                        LOGGER.d(
                            Pair.create("BaseLoginActivity", "onNewIntent"),
                            "APPLICATION",
                            "need to tap code manually"
                        )
                        this.codeInput.setText(code)
                        this.activateButton.isEnabled = false
                        LOGGER.d(
                            Pair.create("BaseLoginActivity", "onNewIntent"),
                            "AUTHENTICATION",
                            "start login with code d'activation"
                        )
                        Handler().postDelayed(
                            ActionTask(23, this, code),
                            TimeUnit.SECONDS.toMillis(2L)
                        )
                    } else if (StringUtils.isEmpty(code).not()) {
                        try {
                            // The whole original URI is passed, not the extracted code; both
                            // exceptions are only logged and the screen stays as it is.
                            STWAccountManager.getInstance()
                                    .login(this, 1, uri.toString(), this.loginCallback)
                        } catch (e: MalformedURLException) {
                            LOGGER.e(
                                Pair.create("BaseLoginActivity", "onNewIntent"),
                                e,
                                "AUTHENTICATION",
                                ""
                            )
                        } catch (e: IllegalArgumentException) {
                            LOGGER.e(
                                Pair.create("BaseLoginActivity", "onNewIntent"),
                                e,
                                "AUTHENTICATION",
                                ""
                            )
                        }
                    }
                }
            } else {
                LOGGER.d(
                    Pair.create("BaseLoginActivity", "onNewIntent"),
                    "AUTHENTICATION",
                    "No URI intent received"
                )
            }
        }
    }

    final override fun onResume() {
        // The current activity is recorded before super.onResume, so onDestroy can dismiss
        // progress dialogs on it.
        MainApplication.instance.setCurrentActivity(this)
        super.onResume()
        LOGGER.d(
            Pair.create("BaseLoginActivity", "entranceCheck"),
            "AUTHENTICATION",
            "Call to entranceCheck method"
        )
        // Shows the bad device id dialog that showBadDeviceIdDialog put off while the app was in
        // the background.
        if (pendingBadDeviceDialog) {
            LOGGER.i(
                Pair.create("BaseLoginActivity", "entranceCheck"),
                "AUTHENTICATION",
                "Need to show bad device Id dialog on application resume"
            )
            showBadDeviceIdDialog()
            pendingBadDeviceDialog = false
        }
    }

    final override fun onStart() {
        // Paired with the unregister in onDestroy.
        EventDispatcher.getDefault().register(eventListener)
        super.onStart()
    }

    /**
     * Returns the main layout and the content view in that order; requireNonNull throws if either
     * is missing from the layout, and the returned list cannot be changed.
     */
    final override fun sidePaddingViews(): MutableList<View> {
        val views = arrayOf<View?>(
            findViewById(R.id.auth_main_layout),
            findViewById(R.id.authentication_content)
        )
        val list = ArrayList<View>(2)
        for (view in views) {
            list.add(Objects.requireNonNull<View>(view))
        }
        return Collections.unmodifiableList(list)
    }

    fun showBadDeviceIdDialog() {
        LOGGER.i(
            Pair.create("BaseLoginActivity", "showConfirmBadDeviceId"),
            "AUTHENTICATION",
            " Bad Device Id"
        )
        // In the background the dialog is not shown; the pending flag makes onResume show it
        // instead.
        if (!CommonUtil.isApplicationInForeground(this)) {
            LOGGER.i(
                Pair.create("BaseLoginActivity", "showConfirmBadDeviceId"),
                "AUTHENTICATION",
                "Application not in front, ignore bad device id dialog"
            )
            pendingBadDeviceDialog = true
            return
        }
        // Both buttons are handled by LoginDialogClickListener, with kinds 4 and 5.
        DialogHelper.showConfirmDialog(
            this, R.string.error_dialog_title_wrong_device_id,
            R.string.error_dialog_message_wrong_device_id,
            R.string.dialog_button_ok,
            R.string.authentication_error_dialog_ignore,
            false,
            LoginDialogClickListener(this, 4),
            LoginDialogClickListener(this, 5)
        )
    }

    /**
     * Shows the message parsed as HTML with clickable links through LinkMovementMethod, hides the
     * input and keeps connect visible; loginStep is not changed.
     */
    fun showErrorView(errorMsgTip: String) {
        LOGGER.i(
            Pair.create("BaseLoginActivity", "showErrorView"),
            "AUTHENTICATION",
            "show error view with errorMsgTip = $errorMsgTip"
        )
        errorContainer.visibility = View.VISIBLE
        supportActionBar?.setTitle(R.string.authentication_title_error)
        progressBar.visibility = View.GONE
        connectButton.visibility = View.VISIBLE
        val errorText = Html.fromHtml(errorMsgTip)
        messageView.visibility = View.VISIBLE
        messageView.text = errorText
        messageView.movementMethod = LinkMovementMethod.getInstance()
        inputContainer.visibility = View.GONE
        syncContainer.visibility = View.GONE
        loadingContainer.visibility = View.GONE
    }

    /**
     * Restricts the scan to QR_CODE, leaves the orientation unlocked, uses an empty prompt and
     * QrCodeActivity as the capture screen; the result comes back through onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    fun startQrScanner() {
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats(Arrays.asList("QR_CODE"))
        val options = integrator.moreExtras
        integrator.addExtra("SCAN_ORIENTATION_LOCKED", false)
        integrator.addExtra("PROMPT_MESSAGE", "")
        integrator.setCaptureActivity(QrCodeActivity::class.java)
        val intent = integrator.createScanIntent()
        val requestCode = IntentIntegrator.REQUEST_CODE
        startActivityForResult(intent, requestCode)
    }

    fun startLoginWithSmsActivationCode(code: String?) {
        // Re-attached first, so that a failed empty-code attempt leaves the button usable.
        activateButton.setOnClickListener(smsCodeListener)
        LOGGER.i(
            Pair.create("BaseLoginActivity", "startLoginWithSMSActivationCode"),
            "AUTHENTICATION",
            "startLogin With SMS Activation Code"
        )
        // An empty or null code shows error_code_empty and sends nothing; a code such as "123456"
        // logs in as type 2 through loginCallback.
        if (!StringUtils.isEmpty(code)) {
            try {
                STWAccountManager.getInstance()
                        .login(this, 2, code, this.loginCallback)
            } catch (e: MalformedURLException) {
                LOGGER.e(
                    Pair.create("BaseLoginActivity", "startLoginWithSMSActivationCode"),
                    e,
                    "AUTHENTICATION",
                    ""
                )
            } catch (e: IllegalArgumentException) {
                LOGGER.e(
                    Pair.create("BaseLoginActivity", "startLoginWithSMSActivationCode"),
                    e,
                    "AUTHENTICATION",
                    ""
                )
            }

            // Detached after any non-empty code, even when login threw, so further taps cannot
            // start a second login until the listener is attached again (at the top of this
            // method, in onCreate or in showTokenError).
            activateButton.setOnClickListener(null)
        } else {
            codeErrorText.visibility = View.VISIBLE
            codeErrorText.setText(R.string.error_code_empty)
        }
    }

    /**
     * Shows or hides the screen's loader (the progress container with its bar), as displayWaitingStep
     * shows it "with loader"; LoginOtpListener shows it while the code received by SMS is being used
     * to log in.
     */
    fun setLoading(loading: Boolean) {
        // Both views share one visibility, so the bar never shows outside its container here.
        val visibility = if (loading) View.VISIBLE else View.GONE
        progressContainer.visibility = visibility
        progressBar.visibility = visibility
    }

    /**
     * A disabled button is shown at alpha 0.3, the same dimming used for the locked company id
     * input.
     */
    fun updateNextButtonState(enabled: Boolean) {
        submitButton.alpha = if (enabled) 1.0f else 0.3f
        submitButton.isEnabled = enabled
    }

    companion object {
        /**
         * The same value as loginStep's initial value and the step showFailView resets to.
         */
        const val defaultStep: Int = 0
    }
}
