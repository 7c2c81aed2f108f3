/*
 * Gson model for the top-level configuration document. It maps JSON keys such as confservFqdn onto
 * Kotlin property names and nests the log, help, legal, skin, network and security sections as
 * their own item types.
 */
package app.items

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a missing key or section reads back as null.
 */
data class ConfigurationDataItem(
    @field:SerializedName("confservFqdn")
    val confServiceFqdn: String?,
    @field:SerializedName("app_name")
    val appName: String?,
    @field:SerializedName("company_name")
    val companyName: String?,
    @field:SerializedName("copyright")
    val copyright: String?,
    @field:SerializedName("support_email")
    val supportEmail: String?,
    @field:SerializedName("logout")
    val logout: Boolean?,
    @field:SerializedName("log")
    val log: LogDataItem?,
    @field:SerializedName("online_help")
    val onlineHelp: OnlineHelpDataItem?,
    @field:SerializedName("term_of_use")
    val termOfUse: TermOfUseDataItem?,
    @field:SerializedName("privacy_policy")
    val privacyPolicy: PrivacyPolicyDataItem?,
    @field:SerializedName("skin")
    val skin: SkinDataItem?,
    @field:SerializedName("network")
    val network: NetworkDataItem?,
    @field:SerializedName("security")
    val security: SecurityDataItem?,
)
