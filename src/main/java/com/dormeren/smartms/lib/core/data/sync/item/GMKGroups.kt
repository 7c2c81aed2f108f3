/*
 * Gson wrapper for the Groups JSON array; it stays null when the key is absent.
 */
package com.dormeren.smartms.lib.core.data.sync.item

import com.google.gson.annotations.SerializedName

data class GMKGroups (
        @SerializedName("Groups")
        var mGroups : List<GMKGroup>? = null
)
