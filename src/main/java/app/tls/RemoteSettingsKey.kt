/*
 * Checks server certificate chains in two independent ways and maps protocol version codes to
 * names. validateChain turns the chain into an X.509 path and requires its first certificate not
 * to be a CA. It then asks a trust manager backed by AndroidCAStore to accept the chain, and only
 * if that throws CertificateException does it check the root and the intermediates' basic
 * constraints by hand. validateWithRevocation runs PKIX validation against trust anchors from the
 * supplied key store, using a soft-fail, leaf-only revocation checker. It reports the outcome
 * through its callback and tolerates expiry, not-yet-valid and one specific missing-responder
 * error.
 */
package app.tls

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import java.security.KeyStore
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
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
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object RemoteSettingsKey {

    val encodedTable = arrayOf(
        byteArrayOf(
            97, 98, 125, 111, 55, -128, 98, 65, 64, 89, 75, 89, 35, -128, 115, 61, 63, 102, 111,
            91, 119, 108, 84, 57, 114, -127, 127, -126, 112, 100, 53, 89, 87, 53, 93, 89, 87, 112,
            105, 94, 59, 96, 111, 88, -127, 64, 69, 70, 115, 113, 120, 59, 108, 108, 109, 102, 78,
            54, 83, 75, 72, 75, 73, 117, 101, 72, 66, 104, 59, 84, 71, -127, 94, 81, 95, 113, 64,
            -126, 56, 57, 106, 90, 109, 60, 67, 53, 68, 73, 58, 52, 100, 122, 74, 104, 74, 122, 78,
            50, 82, 93, 98, 98, 77, 115, 94, 122, 117, 72, 103, 92, 81, 107, 81, 115, 51, 90, 83,
            111, 122, 111, 101, 74, 107, 103, 91, 89, 57, 72, -128, 123, 103, 51, 54, 87, 101, 69,
            67, 58, 99, 111, 76, 120, 105, 121, 124, 50, 106, 68, 55, 77, 56, 99, 104, 83, 84, 119,
            120, 67, 125, 51, 116, 57, 122, 102, 118, 54, 60, 124, 86, 50, 100, 76, -127, 82, 60,
            117, 88, 70, 51, 98, 95, 115, 109, 79, 59, 120, 105, 55, 109, 77, 96, 103, 96, 85
        ),
        byteArrayOf(12)
    )

    /**
     * Codes 1 to 5 map to protocol names from newest to oldest; any other code throws
     * NullPointerException.
     */
    fun tlsVersionName(version: Int): String {
        when (version) {
            1 -> return "TLSv1.3"
            2 -> return "TLSv1.2"
            3 -> return "TLSv1.1"
            4 -> return "TLSv1"
            5 -> return "SSLv3"
        }
        throw NullPointerException()
    }

    @Throws(CertificateException::class)
    fun validateChain(chain: Array<Certificate>) {
        // An empty chain is refused before any path is built.
        if (chain.isEmpty()) {
            throw CertificateException("Empty peer certifications chain.")
        }
        //  build certificates path from given chain.
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val certificatePath =
            certificateFactory.generateCertPath(chain.toList())

        // ensure that the first element is an end-entity (leaf) certificate.
        if (certificatePath.certificates.isEmpty()) {
            throw CertificateException("Unable to build a certificate path from the provided chain.")
        }
        // basicConstraints is -1 for a non-CA certificate, so any value of 0 or more means the
        // first certificate is a CA.
        if ((certificatePath.certificates[0] as X509Certificate).basicConstraints >= 0) {
            throw CertificateException("No end-entity/leaf certificate found")
        }
        // A path holding only the leaf ends validation here.
        if (certificatePath.certificates.size == 1) return

        //  collect the path's certificates as X.509 certificates.
        val certs = ArrayList<X509Certificate?>(certificatePath.certificates.size)
        // Entries that are not X509Certificate become null, so the array keeps the path's length
        // and order.
        for (cert in certificatePath.certificates) {
            var x509: X509Certificate? = null
            if (cert is X509Certificate) {
                x509 = cert
            }
            certs.add(x509)
        }
        val x509chain = certs.toTypedArray()

        // check the chain against the AndroidCAStore trust store.
        try {
            val publicKey = certificatePath.certificates[0].publicKey
            // The leaf key's algorithm name, such as RSA, is passed as the auth type of the trust
            // check.
            val key: String? = publicKey?.algorithm

            val trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())

            val keystore = KeyStore.getInstance("AndroidCAStore")
            // This loads the platform CA store with no parameters; a CertificateException thrown
            // while loading also reaches the fallback below.
            keystore.load(null as KeyStore.LoadStoreParameter?)
            trustManagerFactory.init(keystore)

            val trustedManagers = trustManagerFactory.trustManagers
            // Only the first trust manager from the factory is used.
            val trustManager = trustedManagers[0] as X509TrustManager

            trustManager.checkServerTrusted(x509chain, key)

        // if the trust store rejects the chain, check its root and CA constraints manually.
        } catch (certException: CertificateException) {
            // The last certificate of the path is treated as the root.
            val leafRootAncestor = certificatePath.certificates[certificatePath.certificates.size - 1] as X509Certificate

            //  the root must be a self-signed CA certificate.
            if (0 <= leafRootAncestor.basicConstraints) {
                try {
                    // Verifying the root with its own public key requires it to be self-signed;
                    // each verify failure is rethrown as a CertificateException.
                    leafRootAncestor.verify(leafRootAncestor.publicKey)
                } catch (exp: SignatureException) {
                    throw CertificateException("certificate path failed: Root CA not found")
                } catch (exp: InvalidKeyException) {
                    throw CertificateException("certificate path failed: Root CA not found")
                } catch (exp: CertificateException) {
                    throw CertificateException("An error occurred with the given certificate", exp)
                } catch (exp: NoSuchAlgorithmException) {
                    throw CertificateException("There is no necessary algorithm", exp)
                } catch (exp: NoSuchProviderException) {
                    throw CertificateException("invalid provider", exp)
                }

                val basicConstraints = leafRootAncestor.basicConstraints
                // The number of intermediates (size - 2) may not exceed the root's path length.
                // Example: a leaf, two intermediates and a root with basicConstraints 1 gives 2 >
                // 1, which fails; an unlimited root reports Int.MAX_VALUE and always passes.
                if (certificatePath.certificates.size - 2 > basicConstraints) {
                    throw CertificateException(
                        "CAs Certificate chain cannot be trusted. Max allowed length exceeded with " +
                            "${certificatePath.certificates.size - 2} / $basicConstraints."
                    )
                } else {
                    val size = certificatePath.certificates.size - 1
                    // Each intermediate must be a CA whose path length is unlimited or exactly its
                    // index minus one. Example: in leaf, I1, I2, root, I1 needs 0 and I2 needs 1.
                    for (i in 1 until size) {
                        val element = certificatePath.certificates[i] as X509Certificate
                        if (element.basicConstraints < 0) {
                            throw CertificateException("Certificate chain cannot be trusted. Not a CA cert")
                        }
                        val pathLenConstraint = element.basicConstraints
                        val currentIndex = i - 1
                        if (pathLenConstraint != Int.MAX_VALUE && pathLenConstraint != currentIndex) {
                            throw CertificateException(
                                "Certificate number $i in the chain failed the BasicConstraints check: " +
                                    "pathLenConstraint (was: $pathLenConstraint needed:$currentIndex), " +
                                    "either the value is wrong or duplicated!"
                            )
                        }
                    }
                }
            } else {
                // A root that is not a CA fails without any further checks.
                throw CertificateException("certificate path failed: Root CA not found")
            }
        }
    }

    /**
     * Every path that returns normally calls validateResult exactly once, with VALID, EXPIRED,
     * NOT_YET_VALID or UNSPECIFIED; every other outcome throws.
     */
    @Throws(CertPathValidatorException::class, CertificateException::class)
    fun validateWithRevocation(
        peerCertificates: Array<Certificate>,
        keyStore: () -> KeyStore,
        validateResult: (CertificateStatus) -> Unit
    ) {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val certificatePath =
            certificateFactory.generateCertPath(peerCertificates.toList())

        // The first certificate is read below, so an empty path is refused here.
        if (certificatePath.certificates.isEmpty()) {
            throw CertificateException("Unable to build a certificate path from the provided chain.")
        }
        val certificatePathValidator =
            CertPathValidator.getInstance("PKIX")
        val certificatePathBuilder =
            CertPathBuilder.getInstance("PKIX")
        val x509CertSelector = X509CertSelector()
        val firstCertificate = certificatePath.certificates[0]
        // The selector pins the target certificate to the first one in the path.
        x509CertSelector.certificate = firstCertificate as X509Certificate
        // keyStore is invoked once here, and its trusted entries become the trust anchors.
        val pkixBuilderParameters = PKIXBuilderParameters(keyStore.invoke(), x509CertSelector)
        // The checker is taken from the builder but used by the validator through
        // addCertPathChecker.
        val pkixRevocationChecker =
            certificatePathBuilder.revocationChecker as PKIXRevocationChecker
        // SOFT_FAIL lets validation go on when revocation status cannot be obtained, and
        // ONLY_END_ENTITY limits revocation checking to the leaf.
        val enumSet = EnumSet.noneOf(PKIXRevocationChecker.Option::class.java)
        enumSet.add(PKIXRevocationChecker.Option.SOFT_FAIL)
        enumSet.add(PKIXRevocationChecker.Option.ONLY_END_ENTITY)
        pkixRevocationChecker.setOptions(enumSet)
        // This turns off the default revocation mechanism; the configured checker is added as a
        // separate path checker.
        pkixBuilderParameters.isRevocationEnabled = false
        pkixBuilderParameters.addCertPathChecker(pkixRevocationChecker)
        try {
            val validate =
                certificatePathValidator.validate(certificatePath, pkixBuilderParameters)
            val validatorResult = validate as PKIXCertPathValidatorResult
            // Reached only when validate returns without throwing.
            validateResult.invoke(CertificateStatus.VALID)
        } catch (e: CertificateRevokedException) {
            Logger.e(
                Pair.create("OCSPStaplingChecker", "check"),
                e,
                "OCSP|SECURITY",
                "Certificate was revoked."
            )
            // A revoked certificate is logged and rethrown as a plain CertificateException.
            throw CertificateException("Certificate was revoked")
        } catch (e3: CertPathValidatorException) {
            // Expiry and not-yet-valid are logged and reported through the callback instead of
            // being thrown.
            when (e3.reason) {
                CertPathValidatorException.BasicReason.EXPIRED -> {
                    Logger.e(
                        Pair.create("OCSPStaplingChecker", "check"),
                        "OCSP|SECURITY",
                        "Chain validation detected expiry, but Spark is configured to allow this. Not failing validation."
                    )
                    validateResult.invoke(CertificateStatus.EXPIRED)
                }
                CertPathValidatorException.BasicReason.NOT_YET_VALID -> {
                    Logger.e(
                        Pair.create("OCSPStaplingChecker", "check"),
                        "OCSP|SECURITY",
                        "Chain validation detected not-yet-valid, but Spark is configured to allow this. Not failing validation."
                    )
                    validateResult.invoke(CertificateStatus.NOT_YET_VALID)
                }
                CertPathValidatorException.BasicReason.UNSPECIFIED -> {
                    // UNSPECIFIED is tolerated only for this exact message; any other text is
                    // rethrown.
                    if ("Certificate does not specify OCSP responder" != e3.message) {
                        throw e3
                    }
                    Logger.e(
                        Pair.create("OCSPStaplingChecker", "check"),
                        "OCSP|SECURITY",
                        "Certificate does not specify OCSP responder"
                    )
                    validateResult.invoke(CertificateStatus.UNSPECIFIED)
                }
                else -> throw e3
            }
        }
    }
}
