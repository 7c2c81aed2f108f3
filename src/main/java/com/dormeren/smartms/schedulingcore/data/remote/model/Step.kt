/*
 * One template step: its code and optional date/time format options.
 */
package com.dormeren.smartms.schedulingcore.data.remote.model

import com.google.gson.annotations.SerializedName

data class Step(
    @SerializedName("code") val code: String,
    @SerializedName("options") val options: Options?
)
