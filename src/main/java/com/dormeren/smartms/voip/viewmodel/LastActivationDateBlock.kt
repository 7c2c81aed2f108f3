/*
 * Formats a channel's last activation end date for display, or returns null when that value is
 * null or empty.
 */
package com.dormeren.smartms.voip.viewmodel

import android.content.Context
import app.util.DateUtils2
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import java.util.Date

class LastActivationDateBlock(
    private val stwVoipChannel: STWVoipChannel,
    private val context: Context
) {
    /**
     * The string is read as epoch milliseconds, so non-numeric text throws NumberFormatException.
     */
    operator fun invoke()= if (!stwVoipChannel.lastActivationEndDate.isNullOrEmpty()) {
        DateUtils2.formatDateTime(
            context,
            Date(stwVoipChannel.lastActivationEndDate!!.toLong()),
            true
        )
    } else {
        null
    }
}
