/*
 * Validates a peer certificate chain with PKIX against trust anchors from a caller-supplied key
 * store, and reports the outcome through a callback rather than a return value. The chain becomes
 * a CertPath whose first certificate is the build target, with a soft-fail revocation checker for
 * that certificate only. Each call either invokes the callback once or throws. Expiry,
 * not-yet-valid and a missing OCSP responder are reported instead of failing.
 */
package com.dormeren.smartms.lib.core.network.security

import android.os.Build
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import java.security.KeyStore
import java.security.cert.CertPathBuilder
import java.security.cert.CertPathValidator
import java.security.cert.CertPathValidatorException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.CertificateRevokedException
import java.security.cert.PKIXBuilderParameters
import java.security.cert.PKIXCertPathValidatorResult
import java.security.cert.PKIXRevocationChecker
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate
import java.util.EnumSet

object OCSPStaplingChecker {

    /**
     * Outcome passed to the callback; IGNORED means no validation ran.
     */
    enum class OCSPResult {
        IGNORED,
        VALID,
        UNSPECIFIED,
        EXPIRED,
        NOT_YET_VALID
    }

    @Throws(CertificateException::class, CertPathValidatorException::class)
    fun validateCertificateChain(
        peerCertificates: Array<Certificate>,
        keyStoreProvider: () -> KeyStore,
        callback: (OCSPResult) -> Unit
    ) {

        // PKIXRevocationChecker and CertPathBuilder.getRevocationChecker need API 24, so older
        // devices skip all checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            callback(OCSPResult.IGNORED)
            return
        }
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val certPath = certificateFactory.generateCertPath(peerCertificates.toList())
        val certificatesList = certPath.certificates
        if (certificatesList.isEmpty()) {
            throw CertificateException("Unable to build a certificate path from the provided chain.")
        }
        val validator = CertPathValidator.getInstance("PKIX")
        val builder = CertPathBuilder.getInstance("PKIX")
        val selector = X509CertSelector().apply {
            // Index 0 of a CertPath is its target, so the peer array must list the server
            // certificate first for this selector and ONLY_END_ENTITY to refer to it.
            certificate = certPath.certificates[0] as X509Certificate
        }

        // The key store is fetched once per call. Turning off the default revocation mechanism
        // does not disable the checker added below, because a PKIXRevocationChecker added this way
        // runs regardless of this flag.
        val parameters = PKIXBuilderParameters(keyStoreProvider(), selector).apply {
            isRevocationEnabled = false
        }

        // Soft-fail revocation check, limited to the end-entity certificate
        val revocationChecker = builder.revocationChecker as PKIXRevocationChecker
        EnumSet.noneOf(PKIXRevocationChecker.Option::class.java).also { options ->
            options.add(PKIXRevocationChecker.Option.SOFT_FAIL)
            options.add(PKIXRevocationChecker.Option.ONLY_END_ENTITY)
            revocationChecker.setOptions(options)
        }
        parameters.addCertPathChecker(revocationChecker)

        try {
            val result = validator.validate(certPath, parameters) as PKIXCertPathValidatorResult
            callback(OCSPResult.VALID)
        } catch (revocationException: CertificateRevokedException) {
            Logger.e(Pair.create("OCSPStaplingChecker", "check"), revocationException, "OCSP|SECURITY", "Certificate was revoked.")
            // The callback is not invoked here; callers get the same exception type as for other
            // rejections.
            throw CertificateException("Certificate was revoked")
        } catch (validationException: CertPathValidatorException) {
            when {
                validationException.reason == CertPathValidatorException.BasicReason.EXPIRED -> {
                    Logger.e(Pair.create("OCSPStaplingChecker", "check"), "OCSP|SECURITY", "Chain validation detected expiry, but Spark is configured to allow this. Not failing validation.")
                    callback(OCSPResult.EXPIRED)
                }
                validationException.reason == CertPathValidatorException.BasicReason.NOT_YET_VALID -> {
                    Logger.e(Pair.create("OCSPStaplingChecker", "check"), "OCSP|SECURITY", "Chain validation detected not-yet-valid, but Spark is configured to allow this. Not failing validation.")
                    callback(OCSPResult.NOT_YET_VALID)
                }
                // Only this exact message counts as a missing responder; any other UNSPECIFIED
                // reason is rethrown.
                validationException.reason == CertPathValidatorException.BasicReason.UNSPECIFIED
                    && "Certificate does not specify OCSP responder" == validationException.message -> {
                    Logger.e(Pair.create("OCSPStaplingChecker", "check"), "OCSP|SECURITY", "Certificate does not specify OCSP responder")
                    callback(OCSPResult.UNSPECIFIED)
                }
                else -> {
                    throw validationException
                }
            }
        }
    }
}
