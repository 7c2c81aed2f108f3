/*
 * Gson maps step_1, step_2 and step_3 keys into three lists of Step entries.
 */
package com.dormeren.smartms.schedulingcore.data.remote.model

import com.google.gson.annotations.SerializedName

data class TemplateContent(
    @SerializedName("step_1") val step1: List<Step>,
    @SerializedName("step_2") val step2: List<Step>,
    @SerializedName("step_3") val step3: List<Step>
)
