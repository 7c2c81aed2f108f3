/*
 * Gson-mapped holder for provisioned key values: six strings and an integer period number. The
 * annotation decides the JSON key, so the property userURI still reads and writes "UserUri".
 */
package app.keymodel

import com.google.gson.annotations.SerializedName

data class KeyProvKeysModel(
        @SerializedName("UserUri")
        val userURI: String,
        @SerializedName("KmsUri")
        val kmsUri: String,
        @SerializedName("UserId")
        val userId: String,
        @SerializedName("RSK")
        val rsk: String,
        @SerializedName("SSK")
        val ssk: String,
        @SerializedName("PVT")
        val pvt: String,
        @SerializedName("UserKeyPeriodNo")
        val userKeyPeriodNo: Int
)
