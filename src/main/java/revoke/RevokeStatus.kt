package revoke

/** Outcome of a token revoke request: the token was revoked, or the revoke failed. */
enum class RevokeStatus {
    OP_REVOKED,
    OP_REVOKED_ERROR
}
