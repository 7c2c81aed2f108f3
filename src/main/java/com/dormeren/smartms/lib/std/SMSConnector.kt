/*
 * Listens for one-time-code SMS messages through the Play services SMS Retriever.
 * registerSMSObserver starts the retriever and registers an SMSBroadcastReceiver for the
 * retrieved-SMS broadcast, handing it the caller's OTPListener. unregisterSMSObserver detaches
 * that listener and unregisters the receiver. The smsObserverRegistered flag makes repeated
 * register calls do nothing until an unregister, and makes unregister do nothing when nothing is
 * registered. A null Context makes either call return at once.
 */
package com.dormeren.smartms.lib.std

import android.content.Context
import android.content.IntentFilter
import android.os.Build

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.dormeren.smartms.lib.std.logger.Logger
import com.dormeren.smartms.lib.std.service.receiver.SMSBroadcastReceiver
import com.dormeren.smartms.lib.std.service.sms.ISMSConnector


/**
 * Provide SMS retriever client, broadcast receiver and retrieve OTP.
 */
open class SMSConnector : ISMSConnector {

    /**
     * Set before registering and cleared before unregistering, so a failed unregister still leaves
     * the connector able to register again.
     */
    private var smsObserverRegistered = false

    /**
     * Receiver registered for the SMS retriever broadcast.
     */
    private var smsBroadcastReceiver: SMSBroadcastReceiver? = null

    /**
     * Control the result of the retriever start.
     */
    private fun startSMSRetriever(
        context: Context, listener: ISMSConnector.OTPListener?
    ) {
        Logger.info(CLASS_NAME, "Register for SMS retriever")
        val client = SmsRetriever.getClient(context)
        // Starting the retriever is asynchronous. Success only logs, while failure logs and calls
        // listener.onError, which is skipped when the listener is null.
        val task = client.startSmsRetriever()
        task.addOnSuccessListener {
            Logger.info(
                CLASS_NAME,
                "The intent is launched correctly"
            )
        }
        task.addOnFailureListener { e ->
            Logger.error(
                CLASS_NAME,
                "The intent failed to launch",
                e
            )
            listener?.onError()
        }
    }

    /**
     * Function to register Sms broadcast receiver.
     */
    override fun registerSMSObserver(
        context: Context?,
        listener: ISMSConnector.OTPListener?
    ) {
        context ?: return
        if (!smsObserverRegistered) {
            smsObserverRegistered = true
            Logger.info(CLASS_NAME, "Register SMS Observer")
            startSMSRetriever(context, listener)
            val filter = IntentFilter()
            // Highest priority.
            filter.priority = Int.MAX_VALUE
            filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
            smsBroadcastReceiver = SMSBroadcastReceiver()
            val androidVersion = android.os.Build.VERSION.SDK_INT
            smsBroadcastReceiver!!.setOTPListener(listener)
            // From API 33 the flag marking the receiver exported is passed, so broadcasts from
            // another app, guarded here by SEND_PERMISSION, can reach it. Older versions use the
            // overload without flags.
            if (androidVersion >= Build.VERSION_CODES.TIRAMISU){
                context.registerReceiver(
                    smsBroadcastReceiver!!, filter,
                    SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED
                )
            }
            else {
                context.registerReceiver(
                    smsBroadcastReceiver, filter,
                    SmsRetriever.SEND_PERMISSION, null
                )
            }
        }
    }

    /**
     * Function to unregister Sms broadcast receiver.
     */
    override fun unregisterSMSObserver(context: Context?) {
        context ?: return
        Logger.info(CLASS_NAME, "UnRegister SMS Observer")
        if (smsObserverRegistered) {
            smsObserverRegistered = false
            try {
                // The listener is cleared before unregistering so the receiver stops holding the
                // caller. An IllegalArgumentException, thrown when the receiver is not registered
                // with this context, is logged and ignored.
                smsBroadcastReceiver?.setOTPListener(null)
                context.unregisterReceiver(smsBroadcastReceiver)
            } catch (e: IllegalArgumentException) {
                Logger.warn(CLASS_NAME, "SMS broadcast receiver is not registered")
            }
            smsBroadcastReceiver = null
        }
    }

    companion object {
        private const val CLASS_NAME = "SMSConnector"
    }
}
