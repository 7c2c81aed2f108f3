package com.dormeren.smartms.lib.core.kms.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.keystore.SecuredKeyStore
import app.kms.KmsManager
import com.dormeren.smartms.lib.logger.Logger

class KeyMaterielRenewalAlarm : BroadcastReceiver() {

    /**
     * Key material renewal runs for any non-null intent; a null intent is only logged.
     */
    override fun onReceive(context: Context, intent: Intent?) {

        val TAG = Pair.create(KeyMaterielRenewalAlarm::class.java.simpleName, "onReceive")
        val category = "KMS"

        if (intent == null) {

            Logger.w(TAG, category, "Intent is null !")

        } else {

            Logger.i(TAG, category, "action received :$intent")

            KmsManager.handleKeyMaterialRenewalTimeout(context)

        }
    }

    /**
     * Sets and cancels the renewal alarm (request code 2384) through the key store that builds it.
     */
    companion object {
        @JvmField
        val renewalHelper = SecuredKeyStore()

        /** The alarm fires at the given wall-clock time, replacing any earlier one. */
        @JvmStatic
        fun startAlarms(context: Context, renewalTime: Long) {
            renewalHelper.cancelRenewalAlarm(context)
            renewalHelper.setRenewalAlarm(context, renewalTime)
        }

        @JvmStatic
        fun cancelRenewalAlarm(context: Context) = renewalHelper.cancelRenewalAlarm(context)
    }

}
