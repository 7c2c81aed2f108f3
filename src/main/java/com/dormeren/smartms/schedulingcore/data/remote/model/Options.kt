/*
 * Gson-mapped pair of date and time format strings attached to a step.
 */
package com.dormeren.smartms.schedulingcore.data.remote.model

import com.google.gson.annotations.SerializedName

data class Options(
    @SerializedName("date_format") val dateFormat: String,
    @SerializedName("time_format") val timeFormat: String
)
