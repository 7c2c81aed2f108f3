package com.dormeren.smartms.ui.activity

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.BackPressedHandler
import app.callbacks.LogoutTimeoutTask
import app.callbacks.NfcLoginCallback
import app.callbacks.NfcLogoutCallback
import app.callbacks.NfcMainEventHandler
import app.callbacks.NfcRegisterCallback
import app.eventbus.MessageEventBusService
import app.prefs.PreferenceStoreFactory
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import nfc.NfcTagHelper
import org.json.JSONObject
import preferences.PreferenceHelper
import java.nio.charset.StandardCharsets
import java.util.Timer

/**
 * Screen of the NFC login and logout: while no account is signed in it waits for a login tag
 * (read while the screen is in front) and signs in with it; with an account signed in and
 * synchronized, or a logout from NFC under way ("logout_from_nfc"), it logs out. Back is held here.
 */
class NfcLogInLogOutActivity : AppCompatActivity() {
    /** The password of the tag being signed in with, and whether the conversation list is loaded. */
    class PendingLogin(@JvmField val identifier: Any?, @JvmField val loadConversation: Boolean)

    @JvmField var mCurrentStep = STEP_LOGIN
    @JvmField var isErrorLogoutStep = false
    @JvmField var inProgress = false
    @JvmField var timer: Timer? = null
    @JvmField var pendingLogin: PendingLogin? = null
    /** Saved tag data (JSON) that the login message is built from once signed in. */
    @JvmField var pendingLoginMessage: String? = null
    @JvmField val statusListener: CompletionCallback = NfcLoginCallback(this)
    private val mainEventObserver = NfcMainEventHandler(this)
    private var synchronizing = false
    private var errorMessage: String? = null
    private lateinit var progressView: View
    private lateinit var stepMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_login_logout)
        progressView = findViewById(R.id.nfc_login_progress)
        stepMessage = findViewById(R.id.nfc_login_step_message)
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 1))
        MessageEventBusService.getInstance().register(mainEventObserver)
        initializeLoginLogout()
    }

    override fun onResume() {
        super.onResume()
        // Tags read while this screen is in front come to onNewIntent.
        val intent = Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        NfcAdapter.getDefaultAdapter(this)?.enableForegroundDispatch(this,
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null)
    }

    override fun onPause() {
        super.onPause()
        NfcAdapter.getDefaultAdapter(this)?.disableForegroundDispatch(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (mCurrentStep == STEP_LOGIN && !inProgress) login(intent)
    }

    override fun onDestroy() {
        MessageEventBusService.getInstance().unregister(mainEventObserver)
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /** Chooses the step from the account state; run again once the app data is reset after a logout. */
    fun initializeLoginLogout() {
        // A logout that got this far has ended: its timeout is no longer needed.
        timer?.cancel()
        timer = null
        isErrorLogoutStep = false
        errorMessage = null
        val accountManager = STWAccountManager.getInstance()
        when {
            PreferenceHelper.getInstance(this).getBoolean("logout_from_nfc", false)
                || accountManager.isUserAuthenticatedAndAccountSynced(this) -> {
                mCurrentStep = STEP_LOGOUT
                // The tag that asked for the logout must not sign back in when this runs again.
                intent?.removeExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                logout()
            }
            // Signed in from a tag, the synchronization is still running (MainActivity sends back here).
            accountManager.isUserAuthenticated(this) -> {
                mCurrentStep = STEP_LOGIN
                displayAuthStepView(true)
            }
            else -> {
                mCurrentStep = STEP_LOGIN
                inProgress = false
                login(intent)
            }
        }
    }

    private fun logout() {
        STWLoggerHelper.LOGGER.i(Pair.create("NfcLogInLogOutActivity", "logout"), "APPLICATION|NFC_TAG", "logout from nfc")
        inProgress = true
        updateUi()
        // Closes the screen should the logout not come to an end (TimerLogoutFailedTask).
        timer?.cancel()
        timer = Timer().also { it.schedule(LogoutTimeoutTask(this), LOGOUT_TIMEOUT_MS) }
        STWAccountManager.getInstance().logout(this, true, NfcLogoutCallback(this))
    }

    /** Signs in with the login tag the intent carries; without one the screen waits for a tag. */
    private fun login(intent: Intent?) {
        val payload = readTag(intent)
        // A tag is read once: later runs of initializeLoginLogout wait for a new one.
        intent?.removeExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
        if (payload == null) {
            updateUi()
            return
        }
        val loginData = try {
            NfcTagHelper.parseLoginTag(JSONObject(payload))
        } catch (e: Exception) {
            null
        }
        if (loginData == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NfcLogInLogOutActivity", "login"), "APPLICATION|NFC_TAG", "not a login tag")
            updateUi()
            return
        }
        pendingLoginMessage = payload
        pendingLogin = PendingLogin(loginData.password,
            PreferenceStoreFactory.getPreferences(this).getBoolean("sync_conversation_list", true))
        errorMessage = null
        inProgress = true
        updateUi()
        // NfcRegisterCallback connects with pendingLogin once the service configuration of the tag's user is loaded.
        STWAccountManager.getInstance().register(this, loginData.login, loginData.companyId, NfcRegisterCallback(this))
    }

    /** Text of the first record of the first NDEF message, as NFCBaseActivity reads tags. */
    private fun readTag(intent: Intent?): String? {
        val rawMessages = intent?.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
        if (rawMessages.isNullOrEmpty()) return null
        val records = (rawMessages[0] as NdefMessage).records
        if (records.isEmpty()) return null
        return String(records[0].payload, StandardCharsets.UTF_8)
    }

    fun handleError(error: STWAccountError) {
        STWLoggerHelper.LOGGER.w(Pair.create("NfcLogInLogOutActivity", "handleError"), "APPLICATION|NFC_TAG",
            "error code = " + error.code + " message = " + error.message)
        inProgress = false
        errorMessage = error.message
        updateUi()
    }

    /** Shows the sign-in (false) or the synchronization (true) under way. */
    fun displayAuthStepView(synchronizing: Boolean) {
        this.synchronizing = synchronizing
        inProgress = true
        errorMessage = null
        updateUi()
    }

    fun updateUi() {
        runOnUiThread {
            progressView.visibility = if (inProgress) View.VISIBLE else View.GONE
            val error = errorMessage
            when {
                error != null -> stepMessage.text = error
                mCurrentStep == STEP_LOGOUT -> stepMessage.setText(
                    if (isErrorLogoutStep) R.string.nfc_logout_step_error else R.string.logout_inprogress_msg)
                !inProgress -> stepMessage.setText(R.string.authentication_step_waiting_user_input)
                synchronizing -> stepMessage.setText(R.string.synchronisation_message_waiting)
                else -> stepMessage.setText(R.string.label_in_progress)
            }
        }
    }

    companion object {
        private const val STEP_LOGIN = 1
        private const val STEP_LOGOUT = 2
        private const val LOGOUT_TIMEOUT_MS = 30_000L
    }
}
