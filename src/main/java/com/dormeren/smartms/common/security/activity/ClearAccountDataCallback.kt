package com.dormeren.smartms.common.security.activity

import android.util.Pair
import app.util.SessionUtil
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Logout callback of the OpenID screen's local account data clearing: logs each step, and once the
 * data is cleared stops any call and resets the screen; an error is only logged.
 */
class ClearAccountDataCallback(private val activity: OpenIdActivity) : LogoutCallBack {

    override fun onStart() {
        STWLoggerHelper.LOGGER.i(Pair.create("OpenIdActivity", "clearAppData"), "OpenID", "Start logout")
    }

    override fun onFinish() {
        STWLoggerHelper.LOGGER.i(Pair.create("OpenIdActivity", "clearAppData"), "OpenID", "Finish logout")
        SessionUtil.stopCallAndReset(activity)
    }

    override fun onError(error: STWAccountError) {
        STWLoggerHelper.LOGGER.e(Pair.create("OpenIdActivity", "clearAppData"), "OpenID", "onError = ${error.code}")
    }
}
