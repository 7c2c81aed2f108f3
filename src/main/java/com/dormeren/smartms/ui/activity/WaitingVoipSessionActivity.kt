/*
 * Shows the waiting screen for a VoIP call and ties it to a WaitingVoipSessionViewModel. onCreate
 * inflates the layout, paints the window and root in the dark theme color, routes the three
 * buttons through WaitingCallClickHandler, shows the window over the lock screen, and refreshes
 * call notifications when they are allowed. With a call id in the extras, it loads the call in the
 * view model's scope and subscribes to that call's session-state events; with a session name, it
 * shows a warning dialog. Lifecycle-scoped coroutines then start, and a new intent, onStop and
 * onDestroy close, dismiss and unregister what onCreate set up.
 */
package com.dormeren.smartms.ui.activity

import logging.LogHelper
import app.callbacks.DialogDismissHandler
import app.callbacks.WaitingCallClickHandler
import app.callbacks.WaitingVoipSessionCoroutine
import app.callbacks.WaitingVoipSessionObservers
import app.resources.ColorResolver
import dialogs.DialogHelper
import app.dispatch3.FilterPredicate
import app.call.notification.VoipNotificationManager
import app.process.util.ProcessQueryHelper
import android.app.AlertDialog
import text.StringFormatter
import app.util6.ActivityHelper
import app.util.DialogActionListener
import app.util.PermissionUtil2
import databinding.ActivityWaitingVoipSessionBinding
import app.voip.coroutines.CallEventListener
import app.voip.coroutines.WaitingVoipSessionViewModel
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.BaseSecurityActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.activity.viewModels
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.voip.coroutines.CallByIdCoroutine
import app.util.WindowLockUtil
import kotlinx.coroutines.CoroutineScope

class WaitingVoipSessionActivity : BaseSecurityActivity() {
    lateinit var binding: ActivityWaitingVoipSessionBinding
    /**
     * Lazy holder: the view model is created on first access through getCallViewModel and kept
     * across configuration changes.
     */
    val callViewModel = viewModels<WaitingVoipSessionViewModel>()
    /**
     * Any new intent delivered to this running activity finishes it; the listener is registered in
     * onCreate and removed in onDestroy.
     */
    private val newIntentListener = Consumer<Intent> {
        finish()
    }
    /**
     * Holds at most one session dialog at a time and is cleared in onStop.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding and content view are set up before super.onCreate, which runs last in this
        // method.
        binding = ActivityWaitingVoipSessionBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        addOnNewIntentListener(newIntentListener)

        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initView"), "VOIP", "WaitingVoipSessionActivity is started")

        window.setBackgroundDrawable(
            ColorDrawable(
                ProcessQueryHelper.resolveThemeColorWithAlpha(
                    this,
                    R.attr.crescendo_blue_dark,
                    R.color.crescendo_blue_dark
                )
            )
        )

        binding.mainRelativeLayout.setBackgroundColor(
            ColorResolver.getColor(
                applicationContext,
                R.color.crescendo_blue_dark
            )
        )

        // Each click builds a fresh WaitingCallClickHandler, selected by the number 0, 1 or 2, and
        // invokes it with the clicked view.
        binding.hangupIconButton.setOnClickListener { WaitingCallClickHandler(this, 0)(it) }
        binding.button.setOnClickListener { WaitingCallClickHandler(this, 1)(it) }
        binding.acceptHeadsetButton.setOnClickListener { WaitingCallClickHandler(this, 2)(it) }

        getCallViewModel().callbackHolder.updateCallsNotification()

        WindowLockUtil.showOverLockScreen(this)

        // Notifications are refreshed only when the app may post them, and the result is logged
        // either way.
        val notificationAllowed = PermissionUtil2.isNotificationAllowed(this)
        LogHelper.logValue(
            "isNotificationAllowed = ",
            notificationAllowed,
            STWLoggerHelper.LOGGER,
            Pair.create("NotificationUtilKt", "resumeVoipNotifications"),
            "APPLICATION"
        )
        if (notificationAllowed) {
            VoipNotificationManager.getInstance(this)
                .refreshAllNotifications()
        }

        // Without extras, neither the dialog, the call lookup nor the subscription happens.
        intent.extras?.let { bundle ->
            val callId = bundle.getString("WAITING_CALL_ID")
            val sessionName = bundle.getString("WAITING_CALL_SESSION_NAME")
            if (sessionName != null) showSessionDialog(sessionName)
            if (callId != null) {
                // Runs in viewModelScope, so the lookup is cancelled together with the view model
                // rather than with this activity instance.
                getCallViewModel().let { vm -> vm.viewModelScope.launch { CallByIdCoroutine(vm, callId).run(this) } }
                val viewModel = getCallViewModel()
                // The subscription handle is kept on the view model; events for the five listed
                // states pass a FilterPredicate built from this call id before they reach
                // CallEventListener.
                viewModel.sessionDisposable = STWCallApi.subscribeFor(
                    arrayOf(
                        "voip.session.state_incall",
                        "voip.session.state_stopped",
                        "voip.session.state_closed",
                        "voip.session.state_onhold",
                        "voip.session.state_answered_from_other_device"
                    ),
                    FilterPredicate(callId, 5),
                    CallEventListener(viewModel, 1)
                )
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initResolver"), "VOIP", "callId is empty")
            }
        }
        // launchWhenCreated and launchWhenResumed pause their blocks while the lifecycle is below
        // that state and cancel them on destroy.
        this.lifecycleScope.launchWhenCreated(WaitingVoipSessionCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
        this.lifecycleScope.launchWhenResumed(WaitingVoipSessionObservers(this))

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        removeOnNewIntentListener(newIntentListener)
        super.onDestroy()
    }

    override fun onStop() {
        // Dismissing here keeps the dialog from outliving the visible activity, and clearing the
        // field lets showSessionDialog build a new one later.
        dialog?.dismiss()
        dialog = null
        // Releases the wake lock held through the view model's callback holder once the screen
        // leaves view.
        getCallViewModel().callbackHolder.releasePreviousWakeLock()
        super.onStop()
    }
    fun showSessionDialog(sessionName: String) {
        // A dialog is built only when none exists or the previous one is no longer showing, so
        // repeated calls do not stack dialogs.
        if (dialog == null || dialog?.isShowing == false) {
            val title = getString(R.string.warning)
            val msgList = ArrayList<String>()
            // Both lines are formatted with the session name: one from the session_locked string,
            // one from session_offer_accept.
            msgList.add(getString(R.string.session_locked, sessionName))
            msgList.add(getString(R.string.session_offer_accept, sessionName))
            dialog = DialogHelper.showListDialog(
                this,
                title,
                msgList,
                DialogActionListener(this, 3),
                null
            )
            dialog?.setOnDismissListener(DialogDismissHandler(this, 0))
        }
    }

    /**
     * Switches button sets: the hang-up icon and headset text are hidden, and the plain button and
     * accept-headset button are shown.
     */
    fun updateButtonVisibility() {
        binding.hangupIconButton.visibility = View.GONE
        binding.headsetTextView.visibility = View.GONE
        binding.button.visibility = View.VISIBLE
        binding.acceptHeadsetButton.visibility = View.VISIBLE
    }

    fun getCallViewModel(): WaitingVoipSessionViewModel {
        return callViewModel.value
    }

    companion object {
        private const val TAG = "WaitingVoipSessionActivity"
    }
}
