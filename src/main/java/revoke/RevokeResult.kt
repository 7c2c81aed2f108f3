/*
 * Carries a revoke status with an optional payload and message.
 */
package revoke

data class RevokeResult<T>(val status: RevokeStatus, val data: T?, val message: String?)
