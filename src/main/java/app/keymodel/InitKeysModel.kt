/*
 * Gson-mapped holder for initialization values: four nullable strings and three integers, each
 * bound to the capitalized JSON key given in its annotation rather than to the property name.
 */
package app.keymodel

import com.google.gson.annotations.SerializedName

data class InitKeysModel(
        @SerializedName("UserUri")
        val userUri: String?,
        @SerializedName("KmsUri")
        val kmsUri: String?,
        @SerializedName("KPAK")
        val kPAK: String?,
        @SerializedName("Z")
        val z: String?,
        @SerializedName("UserIdFormat")
        val userIdFormat: Int,
        @SerializedName("UserKeyPeriod")
        val userKeyPeriod: Int,
        @SerializedName("UserKeyOffset")
        val userKeyOffset: Int
)
