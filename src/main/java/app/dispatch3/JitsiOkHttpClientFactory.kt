package app.dispatch3

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * OkHttp client of the Jitsi (React Native) network module, built on the app's TLS: no timeouts,
 * React Native's cookie jar and the app's socket factory and trust manager. (Kind 2 of
 * DispatchListener.)
 */
class JitsiOkHttpClientFactory(
    @JvmField val sslSocketFactory: SSLSocketFactory,
    @JvmField val trustManager: X509TrustManager
) : OkHttpClientFactory {

    /**
     * Zero for connect, read and write timeouts means no timeout in OkHttp; each built client gets
     * a fresh cookie jar, so it starts with none.
     */
    override fun createNewNetworkModuleClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val unit = TimeUnit.MILLISECONDS
        return builder.connectTimeout(0L, unit).readTimeout(0L, unit).writeTimeout(0L, unit)
            .cookieJar(ReactCookieJarContainer())
            .sslSocketFactory(sslSocketFactory, trustManager).build()
    }
}
