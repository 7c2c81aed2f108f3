package app.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Pair
import app.callbacks.GenericDialogClickListener
import app.notification3.AccountExpiredNotification
import app.notification3.AuthenticationBadPasswordNotification
import app.notification3.CallbackVisibilityNotification
import app.notification3.CloudStorageQuotaExceededNotification
import app.notification3.IncorporateGuestNotification
import app.notification3.QuotaExceededNotification
import app.voip4.CloudStorageHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountSessionCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWCloudStorageCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWIncorporateGuestListener
import com.dormeren.smartms.lib.core.api.account.settings.STWUserAvailabilityListener
import com.dormeren.smartms.lib.core.api.contact.OnPublicVisibilityChangeListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.UpdateVersionActivity
import dialogs.DialogHelper

/**
 * The app side of the account's events: MainApplication registers its listeners with the SDK. What
 * concerns the user is shown as a dialog on the current activity, or as a notification when no
 * activity is in front (tapping it brings the same dialog through MainActivity).
 */
object AccountServiceManager {
    @JvmField
    val instance: AccountServiceManager = this

    /** Set while a logout runs; the screens' event handlers then ignore all but 2054 and 2055. */
    @JvmField
    var logoutInProgress = false

    /** The public visibility dialog last shown, replaced when a new one comes. */
    @JvmField
    var visibilityDialog: AlertDialog? = null

    @JvmStatic
    fun getInstance(): AccountServiceManager = this

    @JvmField
    val accountSessionStateListener: STWAccountSessionCallback = object : STWAccountSessionCallback {
        override fun onConnecting() {
            STWLoggerHelper.LOGGER.d(Pair.create("AccountServiceManager", "onConnecting"), "AUTHENTICATION", "account session connecting")
        }

        override fun onConnected() {
            STWLoggerHelper.LOGGER.d(Pair.create("AccountServiceManager", "onConnected"), "AUTHENTICATION", "account session connected")
        }

        override fun onSessionEnded() {
            STWLoggerHelper.LOGGER.d(Pair.create("AccountServiceManager", "onSessionEnded"), "AUTHENTICATION", "account session ended")
        }

        override fun onError(error: STWAccountError) {
            STWLoggerHelper.LOGGER.w(Pair.create("AccountServiceManager", "onError"), "AUTHENTICATION", "account session error : $error")
            val activity = MainApplication.instance?.getCurrentActivity()
            when (error.code) {
                STWAccountError.AccountErrorCode.APP_NEED_UPDATE -> if (activity != null) openUpdateScreen(activity)
                STWAccountError.AccountErrorCode.AUTH_BAD_PSW -> if (activity != null) {
                    handleAuthenticationBadPassword(activity)
                } else {
                    AuthenticationBadPasswordNotification(MainApplication.context).showNotification()
                }
            }
        }
    }

    @JvmField
    val userAvailabilityListener = STWUserAvailabilityListener { availability ->
        STWLoggerHelper.LOGGER.i(Pair.create("AccountServiceManager", "onUserAvailabilityChanged"), "SETTINGS|SETTINGS_USER", "user availability changed : $availability")
    }

    @JvmField
    val publicVisibilityListener = OnPublicVisibilityChangeListener { isPublic, shouldAllowModify ->
        STWLoggerHelper.LOGGER.i(Pair.create("AccountServiceManager", "publicVisibilityChanged"), "SETTINGS|SETTINGS_USER", "isPublic = $isPublic, shouldAllowModify = $shouldAllowModify")
        if (shouldAllowModify) {
            val activity = MainApplication.instance?.getCurrentActivity()
            if (activity != null) {
                showPublicVisibilityDialog(activity, isPublic)
            } else {
                CallbackVisibilityNotification(MainApplication.context, isPublic).showNotification()
            }
        }
    }

    @JvmField
    val cloudStorageListener: STWCloudStorageCallback = object : STWCloudStorageCallback {
        override fun onCloudStorageQuotaStatusReceived() {
            if (CloudStorageHelper.isQuotaExceeded()) {
                CloudStorageHelper.showQuotaExceededDialog(MainApplication.context)
            } else {
                CloudStorageHelper.dismissQuotaDialog()
            }
        }

        override fun onQuotaAttachmentExceeded() {
            QuotaExceededNotification(MainApplication.context).showNotification()
        }

        override fun onCloudStorageQuotaReached() {
            CloudStorageQuotaExceededNotification(MainApplication.context).showNotification()
        }
    }

    @JvmField
    val incorporateGuestListener = STWIncorporateGuestListener {
        val activity = MainApplication.instance?.getCurrentActivity()
        if (activity != null) {
            activity.runOnUiThread { handleIncorporateGuest(activity) }
        } else {
            IncorporateGuestNotification(MainApplication.context).showNotification()
        }
    }

    /** Opens the update screen (without its "show again" option) when this version must be updated. */
    @JvmStatic
    fun openUpdateScreen(activity: Activity) {
        val intent = Intent(activity, UpdateVersionActivity::class.java)
        intent.putExtra("extra_upgrade_show_again_visible", false)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun handleAppUpdateRequired(activity: Activity) {
        openUpdateScreen(activity)
    }

    /** Asks the user to confirm the public visibility change that the server proposes. */
    @JvmStatic
    fun showPublicVisibilityDialog(activity: Activity, publicVisible: Boolean) {
        visibilityDialog?.dismiss()
        visibilityDialog = null
        val title = activity.getString(R.string.callback_visibility_title)
        activity.runOnUiThread(
            ShowVisibilityDialogTask(this, title, "", R.string.ok, R.string.cancel, publicVisible, VisibilityChangeCallback())
        )
    }

    @JvmStatic
    fun updatePublicVisibility(activity: Activity, publicVisible: Boolean) {
        showPublicVisibilityDialog(activity, publicVisible)
    }

    /** The account's password was refused: tell the user, with the texts of its notification. */
    @JvmStatic
    fun handleAuthenticationBadPassword(activity: Activity) {
        DialogHelper.showDialog(activity, 2132017544, 2132017285, R.string.ok, 0, false, null, null)
    }

    /** The guest account became a full one: tell the user (OK posts 2105). */
    @JvmStatic
    fun handleIncorporateGuest(activity: Activity) {
        DialogHelper.showDialog(
            activity, R.string.notification_incorporate_external_users_title,
            R.string.notification_incorporate_external_users_content_text, R.string.ok, 0, false,
            InviteExternalUserOkListener(), null
        )
    }

    /**
     * The account is disabled or expired: the user may write to the administrator (positive button)
     * or close the session (negative button, event 2055).
     */
    @JvmStatic
    fun showAdminContactDialog(activity: Activity, adminName: String, adminEmail: String) {
        AccountExpiredNotification.clear()
        DialogHelper.showDialog(
            activity, R.string.error_account_is_disabled_or_expired, "$adminName\n$adminEmail", R.string.ok,
            R.string.cancel, false, GenericDialogClickListener(adminEmail, 5), GenericDialogClickListener(this, 6)
        )
    }
}
