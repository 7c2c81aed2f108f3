package com.dormeren.smartms.lib.core.api_ktx

/**
 * Base of the errors returned by the SDK APIs: a numeric code, an optional message and the
 * original throwable when there is one.
 */
open class Error @JvmOverloads constructor(
    val code: Int,
    val message: String?,
    val throwable: Throwable? = null
) {
    override fun toString(): String = "${javaClass.simpleName}(code=$code, message=$message)"
}
