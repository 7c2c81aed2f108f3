/*
 * Defines the result of a revoke call: status, optional payload and message.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors

data class RevokeResult(val status: Status, val data: Any?, val message: String?) {
    enum class Status {
        SUCCESS,
        ERROR
    }
}
