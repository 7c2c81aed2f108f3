/*
 * Formats a channel's last activation end date, stored as a numeric string, as a date-time text,
 * or returns null when the date is null or empty.
 */
package com.dormeren.smartms.voip.viewmodel

import android.content.Context
import app.util.DateUtils2
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import java.util.Date

private suspend fun lastActivationEndDateFormatted(stwVoipChannel: STWVoipChannel, context: Context) : String? {
    // Date(long) takes the value as milliseconds since the epoch; a non-numeric string makes
    // toLong throw NumberFormatException.
    return if (stwVoipChannel.lastActivationEndDate.isNullOrEmpty()) null else DateUtils2.formatDateTime(context, Date(stwVoipChannel.lastActivationEndDate!!.toLong()), true)
}
