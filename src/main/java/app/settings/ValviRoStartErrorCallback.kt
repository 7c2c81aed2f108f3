/*
 * Receives the outcome of the action button's start request. Success is only logged. An error is
 * logged first. Code 6 then puts the start error text in the description, code 8 resets it through
 * updateCalibrationText, and every error then dismisses the dialog through ValviRoHelper.
 */
package app.settings

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
import alarm.audio.ValviRoHelper

class ValviRoStartErrorCallback(
    private val fragment: ValviRoSettingFragment,
    private val context: Context
) : ValviRoStartCallback {

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "SettingValviRoFragment",
                "initEvent"
            ), "SETTINGS|SETTINGS_USER",
            "ValviRo service started successfully"
        )
    }

    override fun onError(error: ValviRoError) {
        STWLoggerHelper.LOGGER.w(
            Pair.create(
                "SettingValviRoFragment",
                "initEvent"
            ), "SETTINGS|SETTINGS_USER",
            "ValviRo service failed to start :  " + error.message
        )
        // The codes are tested one after the other; any other code only logs and dismisses.
        if (error.code == 6) {
            fragment.binding.descriptionText.text = context.getString(R.string.lone_worker_start_error)
        }
        if (error.code == 8) {
            fragment.updateCalibrationText()
        }
        ValviRoHelper.dismissDradaVoDialog()
    }
}
