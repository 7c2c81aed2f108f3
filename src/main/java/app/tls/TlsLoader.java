package app.tls;

import android.util.Pair;

import app.giphy.util.ContactsUpdater;

import com.dormeren.smartms.lib.logger.Logger;

import java.security.KeyStore;

import javax.net.ssl.X509TrustManager;

/**
 * Holds a process-wide loader whose TLS setup is handed to a background task at construction, so
 * the fields may still be unset when getInstance returns.
 */
public final class TlsLoader {
    public static final Object sLock = new Object();
    public static TlsLoader sInstance;

    public KeyStore keyStore;
    public TlsSocketFactory socketFactory;
    public X509TrustManager trustManager;

    public TlsLoader() {
        try {
            // Loads the configured (or downloaded) trust store, adds the system CAs and sets
            // keyStore, trustManager and socketFactory on this loader.
            ContactsUpdater.loadTrustStore(this);
        } catch (Exception e) {
            Logger.e(Pair.create("TLSLoader", "initTLS"),e ,
                    "NETWORK|HTTP_TRANSACTION", "cannot init TLS");
        }
    }

    public static TlsLoader getInstance() {
        // Locking on sLock makes concurrent first callers share one instance instead of each
        // starting its own setup task.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new TlsLoader();
            }
            return sInstance;
        }
    }


}
