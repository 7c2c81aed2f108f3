/*
 * Gson model of a contact-list reply, with users grouped under the JSON keys NOT, ANDROID, IOS and
 * WEBCHAT; a missing key stays null.
 */
package com.dormeren.smartms.lib.core.data.sync.item

import com.google.gson.annotations.SerializedName

data class ContactListResponse(
        @SerializedName("NOT")
        val nonMgmUsers: List<String>? = null,
        @SerializedName("ANDROID")
        val androidUsers: Map<String, List<String>>? = null,
        @SerializedName("IOS")
        val iosUsers: Map<String, List<String>>? = null,
        @SerializedName("WEBCHAT")
        val webchatUsers: Map<String, List<String>>? = null
)
