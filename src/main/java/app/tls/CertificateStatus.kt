package app.tls

/** Outcome of a certificate chain check with revocation: valid, expired, not yet valid, or other. */
enum class CertificateStatus {
    VALID,
    EXPIRED,
    NOT_YET_VALID,
    UNSPECIFIED
}
