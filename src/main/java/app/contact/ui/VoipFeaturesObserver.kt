/*
 * Logs each value of the VoIP features permission, then calls setVisible(true) on the screen
 * binding, whether the value is true or false.
 */
package app.contact.ui

import logging.LogHelper
import android.util.Pair
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class VoipFeaturesObserver(
    val activity : ContactBusinessDetailActivityKt
) {
    suspend fun observe(isVoIPFeaturesAllowed: Boolean) {
        LogHelper.logValue(
            "isVoIPFeaturesAllowed: ",
            isVoIPFeaturesAllowed,
            STWLoggerHelper.LOGGER,
            Pair.create("ContactBusinessDetailActivityKt", "initObservers"),
            "CONTACT"
        )
        activity.mBinding.setVisible(true)
    }
}
