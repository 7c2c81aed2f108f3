package login

/**
 * The server login an NFC login tag carries: company id, login (with its country prefix when the
 * tag gives one), password, domain and whether the password never expires.
 */
data class ServerLoginData(
    val companyId: String,
    val login: String,
    val password: String,
    val domain: String?,
    val neverExpires: Boolean
)
