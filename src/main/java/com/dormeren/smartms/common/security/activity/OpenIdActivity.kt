/*
 * Base activity that turns OpenIdViewModel state flows into activity launches, a session-expired
 * dialog and account clearing. onCreate handles the start and complete login states itself. It
 * also starts four helper collectors, of which the confirm, end-session and expiry ones call back
 * into the internal handle methods at a set lifecycle state. A start state that carries an intent
 * launches the login activity, and that activity's result returns to the view model with
 * confirmOpenIdAccount as callback. Expiry and logout results return with true and no callback.
 * Resume and stop keep a UI builder pointed at the current activity and refresh or release an
 * optional emergency builder.
 */
package com.dormeren.smartms.common.security.activity

import kotlinx.coroutines.SupervisorJob
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Pair
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import android.app.AlertDialog
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import dialogs.DialogHelper
import app.emergency.EmergencyBuilder
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dispatch3.EmptyState as OpenIdConfirmedState
import app.dispatch3.OpenIdFailureState
import app.dispatch3.IntentAction as OpenIdIntentState
import app.dispatch3.ViewState as OpenIdState
import app.dispatch3.ErrorState as OpenIdSuccessState
import app.dispatch3.OpenIdViewModel

abstract class OpenIdActivity : BaseSecurityActivity() {

    /**
     * Lazily obtained through viewModels(), so it is scoped to this activity and kept across
     * configuration changes; every launcher callback and collector here goes through it.
     */
    val openIDViewModel: OpenIdViewModel by viewModels()

    /**
     * Holds the session-expired dialog while it is shown; handleOpenIdSessionExpired refuses a
     * second dialog while this is set, and the dialog buttons and onPause reset it.
     */
    private var expirationDialog: AlertDialog? = null

    /**
     * Each get() builds a new LiveData over the flow; only the complete-login one drops
     * consecutive equal states.
     */
    val openIDLoginLauncherResultLiveData
        get() = openIDViewModel.openIDLoginLauncherResult
            .asLiveData()

    val openIDStartLoginLiveData
        get() = openIDViewModel.openIDStartLoginState
            .asLiveData()

    val openIDCompleteLoginLiveData
        get() = openIDViewModel.openIDCompleteLoginState
            .asLiveData()
            .distinctUntilChanged()

    val openIDConfirmLoginLiveData
        get() = openIDViewModel.openIDConfirmLoginState
            .asLiveData()



    var emergencyBuilder: EmergencyBuilder? = null
    lateinit var uiTeldaNia: TeldaNiaUIBuilder

    /**
     * Launchers are registered as field initialisers because AndroidX requires registration before
     * the activity starts; login results go to the view model with false and confirmOpenIdAccount
     * as callback.
     */
    private val openIdLoginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            openIDViewModel.handleOpenIDLoginLauncherResult(result.data, false) {
                confirmOpenIdAccount()
            }
        }

    private val openIdExpirationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            Log.i(TAG, "openIdExpirationLauncher result code: " + result?.getResultCode())
            val responseData = result?.getData()
            // A null result is only logged, and nothing reaches the view model.
            if (result != null) {
                openIDViewModel.handleOpenIDLoginLauncherResult(responseData, true, null)
            }
        }

    private val openIdLogoutLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            Log.i(TAG, "openIdLogoutLauncher result code: " + result.getResultCode())
            val responseData = result.getData()
            openIDViewModel.handleOpenIDLoginLauncherResult(responseData, true, null)
        }

    /**
     * PickVisualMedia gives null when nothing is chosen, so handleMediaPickerResult only receives
     * actual picks.
     */
    val mediaPickerLauncher =
        this.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            if (uri != null) {
                handleMediaPickerResult(uri)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // collect suspends while its flow runs, so the start-login collector needs its own child
        // coroutine; otherwise the complete-login collect would never be reached.
        lifecycleScope.launchWhenStarted {
            launch { openIDViewModel.openIDStartLoginState.collect { handleOpenIdLoginStart(it) } }
            openIDViewModel.openIDCompleteLoginState.collect { handleOpenIdLoginCompletion(it) }
        }
        // These collectors (the first three follow a lifecycle state) are each started
        // independently and can suspend without blocking one another.
        lifecycleScope.launch(SupervisorJob() + Dispatchers.Main) {
            // Each helper wraps its collect in repeatOnLifecycle, so collection stops when the
            // activity falls below the named state and begins again when it returns.
            launch { OpenIdConfirmLoginWhenCreated(this@OpenIdActivity).collectWhenCreated() }
            launch { OpenIdEndSessionWhenResumed(this@OpenIdActivity).collectWhenResumed() }
            launch { OpenIdSessionExpiredWhenCreated(this@OpenIdActivity).collectWhenCreated() }
            launch { OpenIdSessionLogoutCollector(this@OpenIdActivity)() }
        }
    }

    private fun handleOpenIdLoginCompletion(state: OpenIdState) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "handleOpenIdLoginCompletion"),
            TAG,
            "Complete Open ID Login State = $state"
        )
        // Example: OpenIdSuccessState or OpenIdConfirmedState with the boolean resource true calls
        // saveOrganizationId; OpenIdIntentState, or either state with the resource false, does
        // nothing.
        if ((state is OpenIdSuccessState || state is OpenIdConfirmedState) && resources.getBoolean(2131034207)) {
            openIDViewModel.saveOrganizationId()
        }
    }

    internal fun handleOpenIdLoginConfirmation(state: OpenIdState) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "handleOpenIdLoginConfirmation"),
            TAG,
            "Confirm Open ID Login State = $state"
        )
        // This is narrower than completion: only OpenIdConfirmedState, with the same resource
        // flag, saves.
        if (state is OpenIdConfirmedState && resources.getBoolean(2131034207)) {
            openIDViewModel.saveOrganizationId()
        }
    }

    private fun handleOpenIdLoginStart(state: OpenIdState) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "handleOpenIdLoginStart"),
            TAG,
            "Started Open ID Login State = $state"
        )
        // Other states are only logged; the launched activity's result arrives in
        // openIdLoginLauncher.
        if (state is OpenIdIntentState) {
            openIdLoginLauncher.launch(state.intent)
        }
    }

    internal fun handleOpenIdSessionEnd(state: OpenIdState) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "handleOpenIdSessionEnd"),
            TAG,
            "Ending Open ID Session State = $state"
        )
        // Failure and success both clear account data; this is collected only while RESUMED, by
        // OpenIdEndSessionWhenResumed.
        if (state is OpenIdFailureState || state is OpenIdSuccessState) {
            STWAccountManagerKt.clearAccountData(ClearAccountDataCallback(this))
        }
    }

    internal fun handleOpenIdSessionExpired(intent: Intent) {
        val delegate = STWLoggerHelper.LOGGER
        delegate.i(
            Pair.create(CLASS_NAME, "handleOpenIdSessionExpired"),
            "APPLICATION",
            "Open ID session has expired"
        )
        // A second expiry while the dialog is up only logs a warning, so only one dialog is shown
        // at a time.
        if (expirationDialog == null) {
            expirationDialog = DialogHelper.showDialog(
                this,
                2132018633,
                2132018632,
                2132017766,
                2132018752,
                false,
                { di: DialogInterface, _: Int -> onExpirationConfirmed(this, intent, di) },
                { di: DialogInterface, _: Int ->
                    di.dismiss()
                    expirationDialog = null
                }
            )
        } else {
            delegate.w(
                Pair.create(CLASS_NAME, "handleOpenIdSessionExpired"),
                TAG,
                "Pop up already displayed"
            )
        }
    }

    fun handleOpenIdSessionLoggedOut(intent: Intent) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "handleOpenIdSessionLoggedOut"),
            "APPLICATION",
            "Open ID logout session"
        )
        openIdLogoutLauncher.launch(intent)
    }

    /**
     * This is also used as the callback passed by openIdLoginLauncher.
     */
    fun confirmOpenIdAccount() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "confirmOpenIdAccount"),
            TAG,
            "Confirm authentication with OpenID in this device"
        )
        openIDViewModel.confirmLogin()


    }



    override fun onPause() {
        super.onPause()

        // Closing the dialog here and clearing the field means a later expiry, seen after resume,
        // is not blocked by the guard in handleOpenIdSessionExpired.
        if (expirationDialog != null) expirationDialog?.dismiss()
        expirationDialog = null


    }

    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(
            Pair.create("TeldaNiaUIBuilder", "build"),
            "TeldaNia",
            "build UI call checker"
        )




        // The activity is held in a static field through a WeakReference, so the shared reference
        // does not keep it alive; it is set before the builder is constructed.
        TeldaNiaUIBuilder.activityRef = WeakReference(this)
        // A new builder is made on every resume and stored as the shared instance and in
        // uiTeldaNia; because uiTeldaNia is lateinit, reading it before the first onResume throws.
        TeldaNiaUIBuilder(null).also {
            TeldaNiaUIBuilder.instance = it
            uiTeldaNia = it
        }



        // The emergency builder is refreshed on each resume and released in onStop before
        // super.onStop; while it is null, both calls are skipped.
        emergencyBuilder?.refresh()
    }

    override fun onStop() {
        emergencyBuilder?.release()
        super.onStop()
    }

    fun startNewOpenIDSession(data: Intent) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "startNewOpenIDSession"),
            TAG,
            "Starting a new OpenID session"
        )
        openIDViewModel.startNewSession(data)

    }

    fun endOpenIDSession(data: Intent) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "endOpenIDSession"),
            TAG,
            "Ending an OpenID session"
        )
        openIDViewModel.endSession(data)


    }

    fun startOpenIdConnect() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "startOpenIdConnect"),
            TAG,
            "Starting authentication with OpenID Connect method"
        )
        openIDViewModel.startLogin("com.example.mobileapp")
    }

    /**
     * The default does nothing; subclasses override it to receive picked media.
     */
    open fun handleMediaPickerResult(uri: Uri?) {}

    companion object {
        private const val CLASS_NAME = "OpenIdActivity"
        private const val TAG = "OpenID"

        /**
         * Positive button of the session-expired dialog: waits for the expiration result, starts the
         * OpenID expiration flow with the intent, and closes the dialog. Clearing the field on both
         * buttons lets a later expiry show the dialog again.
         */
        @JvmStatic
        fun onExpirationConfirmed(activity: OpenIdActivity, intent: Intent, dialog: DialogInterface?) {
            activity.openIDViewModel.updateWaitingForExpirationResult(true)
            activity.openIdExpirationLauncher.launch(intent)
            dialog?.dismiss()
            activity.expirationDialog = null
        }


        private const val TAG_VOIP = "VOIP"
    }

}
