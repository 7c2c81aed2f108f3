/*
 * Checks the TLS peer of a SIP client transaction before it proceeds. The peer certificates must
 * be present, pass the revocation and chain checks, and the first one must match the next hop's
 * host name. Any failed check ends in a SecurityException, which the SIP stack receives from
 * enforceTlsPolicy.
 */
package app.sip;

import android.util.Pair;

import app.camera3.EventObservers;
import app.contact.LambdaDispatcher;
import okhttp3.internal.tls.OkHostnameVerifier;
import app.tls.RemoteSettingsKey;

import com.dormeren.smartms.lib.logger.Logger;

import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

import gov.nist.javax.sip.ClientTransactionExt;
import gov.nist.javax.sip.TlsSecurityPolicy;

public final class TlsPolicyEnforcer implements TlsSecurityPolicy {

    @Override
    public void enforceTlsPolicy(ClientTransactionExt transactionExt) {
        try {
            X509Certificate[] clientTransactionCertiifcates = (X509Certificate[]) transactionExt.getPeerCertificates();
            // A null or empty certificate array is refused before any validation runs, so the
            // later checks always have a certificate at index 0.
            if (clientTransactionCertiifcates == null || clientTransactionCertiifcates.length == 0) {
                throw new SecurityException("no Peer Certificates !!");
            }
            // Revocation is checked first, then the chain, so a revoked certificate fails here
            // before chain validation is attempted.
            RemoteSettingsKey.INSTANCE.validateWithRevocation(clientTransactionCertiifcates, (kotlin.jvm.functions.Function0) new EventObservers(1), (kotlin.jvm.functions.Function1) new LambdaDispatcher(17));
            RemoteSettingsKey.INSTANCE.validateChain(clientTransactionCertiifcates);
            // Index 0 is the peer's own certificate, the one whose names are checked against the
            // host.
            X509Certificate peerCertificate_0 = clientTransactionCertiifcates[0];
            String hostname = transactionExt.getNextHop().getHost();
            // The name is compared with the host of the next hop the transaction is sent to.
            boolean matchCert = OkHostnameVerifier.INSTANCE.verify(hostname, peerCertificate_0);
            if (!matchCert) {
                Logger.w(Pair.create("TlsSecurityPolicy", "enforceTlsPolicy"),
                        "verification failed !! ");
                throw new SecurityException("hostname verification failed ");
            }
        } catch (SSLPeerUnverifiedException | CertificateException | CertPathValidatorException e) {
            Logger.e(Pair.create("TlsSecurityPolicy", "enforceTlsPolicy"),
                    e, "SSLPeerUnverifiedException", "hostname/chain verification failed");
            throw new SecurityException("hostname/chain verification failed SSLPeerUnverifiedException or CertificateException");
        }
    }
}
