/*
 * Base activity that runs device security checks and window inset handling for its subclasses.
 * onCreate checks for a debugger, starts the secured view model's status and state collectors, and
 * launches coroutines that run only while the activity is resumed. deviceRooted, logoutAndExit and
 * the dialog methods react to security outcomes by exiting, logging out, or asking the user to
 * configure a device lock. Subclasses shape inset padding through the open hooks, which the window
 * inset listener calls on API 35 and above.
 */
package com.dormeren.smartms.common.security.activity

import com.dormeren.smartms.R

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.dialog.DialogHelper
import app.security.SecuredViewModel
import app.callbacks.ActivityLambda
import com.dormeren.smartms.lib.core.api.environment.security.STWSecurityManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.ui.activity.ExitActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class BaseSecurityActivity : AppCompatActivity() {

    /**
     * Set in onCreate and used as the format argument of the exit and logout messages. It is null
     * before onCreate.
     */
    private var appName: String? = null
    /**
     * Held so the device lock dialog can be dismissed later. It is null when no dialog from this
     * class is showing.
     */
    private var mBaseAlertDialogKeyguardSecure: AlertDialog? = null

    internal val securedViewModel: SecuredViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        STWSecurityManagerKt.instance.isDebuggerConnected(this, true)
        appName = STWAccountManagerKt.getAppName(this, getString(R.string.app_name))
        // These are launched in viewModelScope, so the collectors are tied to the view model
        // rather than to the activity's resumed state.
        securedViewModel.viewModelScope.launch { securedViewModel.securityStatusCollector() }
        securedViewModel.viewModelScope.launch { securedViewModel.securityStateCollector() }

        lifecycleScope.launch { SecuredActivityWhenResumed(this@BaseSecurityActivity)() }
        // repeatOnLifecycle starts each block every time the activity reaches RESUMED and cancels
        // it when the activity pauses, so these blocks run only in the foreground.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED, SecurityStatusStarterCoroutine(this@BaseSecurityActivity, null) as suspend CoroutineScope.() -> Unit)
        }
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED, SecurityMonitorCoroutine(this@BaseSecurityActivity, null) as suspend CoroutineScope.() -> Unit)
        }

        // Apply the system bar and IME insets as padding on API 35 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
                val insetsType = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()
                val systemBars = insets.getInsets(insetsType)
                // Example: a bottom bar inset of 48 becomes 0 when a subclass returns false from
                // shouldApplyBottomPadding. The 0 is used both in the padding and in the returned
                // insets.
                val bottomInset = if (shouldApplyBottomPadding()) systemBars.bottom else 0

                applyEdgePadding(systemBars.left, systemBars.top, systemBars.right, bottomInset)
                // Side views get only the left and right insets and keep their own top and bottom
                // padding.
                sidePaddingViews().forEach {
                    it.setPadding(systemBars.left, it.paddingTop, systemBars.right, it.paddingBottom)
                }

                // The returned insets carry the adjusted bottom value on to the rest of the view
                // hierarchy.
                insets.replaceSystemWindowInsets(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    bottomInset
                )
            }
        }
        // The base onCreate is called only after all of the registrations above.
        super.onCreate(savedInstanceState)
    }

    fun deviceRooted() {
        val message = getString(2132018781, appName)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        // NEW_TASK with CLEAR_TASK starts ExitActivity as the root of a fresh task. finishAffinity
        // then finishes this activity and those below it that share its affinity.
        val intent = Intent(this, ExitActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finishAffinity()
    }

    fun dismissBaseAlertDialogKeyguardSecure() {
        // Clearing the field makes any repeated call a no-op.
        mBaseAlertDialogKeyguardSecure?.let {
            it.dismiss()
            mBaseAlertDialogKeyguardSecure = null
        }
    }

    fun logoutAndExit() {
        val message = getString(2132018802, appName)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        // Logout runs in the view model's scope, so destroying this activity does not cancel it;
        // only clearing the view model does.
        securedViewModel.viewModelScope.launch { securedViewModel.logout() }
    }

    fun showBaseAlertDialogEncryption() {
        val message = getString(R.string.security_feature_configure_device_lock)
        // The returned dialog is stored so that dismissBaseAlertDialogKeyguardSecure can close it
        // later.
        mBaseAlertDialogKeyguardSecure = DialogHelper.showDialog(
            this,
            null,
            message,
            2132017770,
            0,
            0,
            false,
            { _, _ -> ActivityLambda(this, 13)() },
            null
        )
    }

    /**
     * Hook: views returned here get the horizontal bar insets as side padding. The default list is
     * empty.
     */
    open fun sidePaddingViews(): List<View> = emptyList()

    open fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Default implementation : configure it if needed in your activity
    }

    /**
     * Returning false keeps the bottom inset out of both the edge padding and the returned insets.
     */
    open fun shouldApplyBottomPadding(): Boolean = true

    open fun applyImePadding(imeBottom: Int) {
        // Default implementation : configure it if needed in your activity
    }

    companion object {
        private const val TAG = "SECURITY"
        private const val CLASS_NAME = "BaseSecurityActivity"
    }
}
