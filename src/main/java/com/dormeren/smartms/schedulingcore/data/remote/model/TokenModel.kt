/*
 * Gson model wrapping the single token string from a response.
 */
package com.dormeren.smartms.schedulingcore.data.remote.model

import com.google.gson.annotations.SerializedName

data class TokenModel(
    @SerializedName("token") val token: String
)
