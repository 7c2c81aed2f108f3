/*
 * An HTTP stack whose behaviour is chosen by an integer mode fixed at construction. Mode 0 opens a
 * direct HttpURLConnection wrapped in ExternalHttpConnection, bypassing any proxy and optionally
 * using the app's TLS socket factory. Every other mode uses HttpUploadConnection. run executes a
 * task and turns an IOException into a logged null result. Only mode 1 retries once, when fallback
 * is enabled for the account.
 */
package app.download;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import account.AccountManager;

import okhttp3.internal.tls.OkHostnameVerifier;
import app.tls.TlsLoader;
import app.tls.TlsSocketFactory;

import core.SdkEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.gotev.uploadservice.http.HttpConnection;

public final class HttpRequestWrapper extends BaseHttpStack {

    /**
     * 0 selects the direct path and 1 the fallback path. Any other value opens connections like 1
     * but runs tasks like 0, apart from the log tag.
     */
    public final int mode;

    public HttpRequestWrapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object run(Task task) {
        switch (this.mode) {
            case 0: {
                Object res = null;
                try {
                    res = task.execute();
                } catch (IOException e) {
                    Logger.e(Pair.create("ExternalHttpRequestWrapper", "doRequest"), e, "NETWORK|HTTP", "Error!");
                }
                return res;
            }
            case 1: {
                //fallback
                Object res = null;
                try {
                    res = task.execute();
                } catch (IOException e) {
                    Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), e, "NETWORK|HTTP|FALLBACK", "Error!");
                    Context context = SdkEnvironment.sdkState.context;
                    // The retry runs the same task again, so a new connection is opened and the
                    // provider's URL is read a second time. With fallback off, the first failure
                    // simply yields null.
                    if (AccountManager.isFallbackEnabled(context)) {
                        try {
                            res = task.execute();
                        } catch (IOException ie) {
                            Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), "NETWORK|HTTP|FALLBACK", ie, "Error!");
                        }
                    }
                }
                return res;
            }
            default: {
                Object res = null;
                try {
                    res = task.execute();
                } catch (IOException e) {
                    Logger.e(Pair.create(HttpRequestWrapper.class.getSimpleName(), "doRequest"), e, "NETWORK|HTTP|FALLBACK", "Error!");
                }
                return res;
            }
        }
    }

    /**
     * Mode 0 sets input on, and output only for methods other than GET and HEAD. It uses a 15 s
     * connect timeout and a 90 s read timeout, no caches and no automatic redirects. A 3xx reply
     * therefore reaches BaseHttpStack and is mapped like any other non-200 code.
     */
    @Override
    public final HttpConnection openConnection(String method, String urlStr, boolean secure) {
        // checked I/O errors are rethrown without being declared
        try {
            switch (this.mode) {
                case 0:
                    //main
                    ExternalHttpConnection connection = new ExternalHttpConnection();

                    Logger.d(Pair.create(ExternalHttpConnection.class.getSimpleName(), "HurlStackConnection"), ExternalHttpConnection.class.getSimpleName(), "creating new connection");

                    // A malformed URL throws MalformedURLException, which the catch below rethrows
                    // unchanged through sneakyThrow.
                    URL url = new URL(urlStr);

                    // Direct connection to server (bypass proxy)
                    if (url.getProtocol().equals("https")) {
                        // HTTPS connection
                        HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
                        connection.delegate = httpsConnection;

                        // The custom socket factory and hostname verifier apply only to secure
                        // https requests, and only once TlsLoader holds a factory. Otherwise the
                        // platform defaults stay in place.
                        if (secure) {
                            TlsSocketFactory tlsServerSocketFactory = TlsLoader.getInstance().socketFactory;

                            if (tlsServerSocketFactory != null) {
                                httpsConnection.setSSLSocketFactory(tlsServerSocketFactory);
                                httpsConnection.setHostnameVerifier(OkHostnameVerifier.INSTANCE);
                            }
                        }
                    } else {
                        // HTTP connection
                        connection.delegate = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                    }

                    ((HttpURLConnection) connection.delegate).setDoInput(true);
                    if (!"GET".equals(method) && !"HEAD".equals(method)) {
                        ((HttpURLConnection) connection.delegate).setDoOutput(true);
                    }
                    ((HttpURLConnection) connection.delegate).setConnectTimeout(15000);
                    ((HttpURLConnection) connection.delegate).setReadTimeout(90000);
                    ((HttpURLConnection) connection.delegate).setUseCaches(false);
                    ((HttpURLConnection) connection.delegate).setInstanceFollowRedirects(false);
                    ((HttpURLConnection) connection.delegate).setRequestMethod(method);

                    return connection;
                case 1:
                    //fallback
                    HttpConnection fallback = new HttpUploadConnection(method, 90000, urlStr, false, secure);
                    return fallback;
                default:
                    return new HttpUploadConnection(method, 90000, urlStr, false, secure);
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw ends the branch without a return value.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
