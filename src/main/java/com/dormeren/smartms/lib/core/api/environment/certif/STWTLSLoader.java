/*
 * Exposes the socket factory and trust manager held by the TlsLoader singleton and applies them to
 * HTTP connections. getInstance lazily creates one shared STWTLSLoader under a lock. Each method
 * reads TlsLoader again on every call, so it always uses the current values.
 */
package com.dormeren.smartms.lib.core.api.environment.certif;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;
import app.tls.TlsLoader;
import app.tls.TlsSocketFactory;

public class STWTLSLoader {

    private static STWTLSLoader mInstance = null;
    private static final Object mLock = new Object();

    private STWTLSLoader() {
    }

    public static STWTLSLoader getInstance() {
        // Locking around the null check keeps two threads from each creating an instance.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new STWTLSLoader();
            }
            return mInstance;
        }
    }

    public SSLSocketFactory getCustomSslSocketFactory() {
        return TlsLoader.getInstance().socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return TlsLoader.getInstance().trustManager;
    }

    public void initTLS(HttpURLConnection connection) {
        final TlsSocketFactory sslSocketFactory = TlsLoader.getInstance().socketFactory;
        // Without a socket factory the connection is left as it is. Otherwise it must be an
        // HttpsURLConnection or the cast throws ClassCastException, and OkHttp's verifier then
        // checks host names.
        if (sslSocketFactory != null) {
            HttpsURLConnection urlConnection = (HttpsURLConnection) connection;
            urlConnection.setSSLSocketFactory(sslSocketFactory);
            urlConnection.setHostnameVerifier(OkHostnameVerifier.INSTANCE);
        }
    }
}
