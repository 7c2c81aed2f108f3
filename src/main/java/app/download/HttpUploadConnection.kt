/*
 * Adapts a java.net HttpURLConnection to the upload library's HttpConnection interface, and each
 * instance wraps a single request held in primary. Callers run construction first, which opens and
 * configures the connection, then setHeaders, writeBody, the response getters and finally close or
 * disconnect. An IOException caught in the constructor, writeBody or the response code and stream
 * getters first calls fallbackToNextHttpPort and is then rethrown. This moves the stored current
 * HTTP port on before the caller sees the failure. That port rotation is shared across all
 * instances through FallbackPortManager and its lock.
 */
package app.download

import account.AccountManager
import android.content.res.Resources
import android.provider.Settings
import android.util.Base64
import android.util.Pair
import app.di.PreferenceStore
import app.media.FileUtils
import app.media.StringUtil
import okhttp3.internal.tls.OkHostnameVerifier
import app.tls.TlsLoader
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.security.SecurityUtil
import com.dormeren.smartms.lib.template.security.SecureString
import core.SdkEnvironment
import net.gotev.uploadservice.NameValue
import net.gotev.uploadservice.http.HttpConnection
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.util.LinkedHashMap
import java.util.Locale
import javax.net.ssl.HttpsURLConnection

class HttpUploadConnection : HttpConnection {
    /**
     * The underlying HttpURLConnection, or HttpsURLConnection for https, set by the full
     * constructor and cast back at each use.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Device identifier read from Settings.Secure android_id on the first setHeaders call that
     * finds it blank, then reused as the DeviceId header.
     */
    @JvmField
    var holder: Any? = null
    /**
     * Call ID generated only while blank, so every later setHeaders call on this instance sends
     * the same RequestId.
     */
    @JvmField
    var aux: Any? = null

    @Throws(IOException::class)
    constructor(
        method: String?,
        readTimeout: Int,
        serverAddress: String?,
        followRedirects: Boolean,
        useCustomSsl: Boolean
    ) {
        Logger.d(
            Pair.create("HurlStackConnection", "HurlStackConnection"),
            HttpUploadConnection::class.java.simpleName,
            "creating new connection"
        )

        // Built outside the try, so a malformed address throws MalformedURLException without
        // triggering the port fallback.
        val serverUrl = URL(serverAddress)
        try {
            if (serverUrl.protocol == "https") {
                // Proxy.NO_PROXY sends the request directly and ignores any system proxy settings.
                val httpsURLConnection = serverUrl.openConnection(Proxy.NO_PROXY) as HttpsURLConnection
                this.primary = httpsURLConnection
                if (useCustomSsl) {
                    val socketFactory = TlsLoader.getInstance().socketFactory

                    // If the TLS loader has no socket factory, the platform default factory and
                    // hostname verifier stay in place even when useCustomSsl is true.
                    if (socketFactory != null) {
                        httpsURLConnection.sslSocketFactory = socketFactory
                        httpsURLConnection.hostnameVerifier = OkHostnameVerifier
                    }
                }
            } else {
                this.primary = serverUrl.openConnection(Proxy.NO_PROXY) as HttpURLConnection
            }

            val conn = this.primary as HttpURLConnection
            conn.setDoInput(true)

            // Output is enabled for every method except GET and HEAD, and setHeaders later reads
            // this flag to decide on chunked streaming.
            if ("GET" != method && "HEAD" != method) {
                conn.setDoOutput(true)
            }

            // Connect timeout is fixed at 15000 ms, while the read timeout comes from the caller.
            conn.setConnectTimeout(15000)
            conn.setReadTimeout(readTimeout)
            conn.setUseCaches(false)
            conn.setInstanceFollowRedirects(followRedirects)
            conn.setRequestMethod(method)
        } catch (e: IOException) {
            // The stored port is rotated before rethrowing, so a retry by the caller can pick up
            // the next port.
            fallbackToNextHttpPort(serverUrl)
            throw e
        }
    }

    /**
     * Leaves primary null, and of the methods here only close checks for that.
     */
    constructor()

    override fun getContentLength(): Int {
        return (this.primary as HttpURLConnection).getContentLength()
    }

    override fun getContentType(): String? {
        return (this.primary as HttpURLConnection).getContentType()
    }
    /**
     * Buffers the whole success or error body in memory in 4096-byte reads. The stream is closed
     * in finally whether reading succeeded or not, and a failure to close is only logged.
     */
    @Throws(IOException::class)
    override fun getServerResponseBody(): ByteArray {
        var serverResponseBodyStream: InputStream? = null
        try {
            serverResponseBodyStream = this.getServerResponseBodyStream()

            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            var len: Int
            try {
                while ((serverResponseBodyStream!!.read(buffer, 0, 4096)
                        .also { len = it }) > 0
                ) {
                    baos.write(buffer, 0, len)
                }
            } catch (e: Exception) {
            }
            return baos.toByteArray()
        } finally {
            if (serverResponseBodyStream != null) {
                try {
                    serverResponseBodyStream.close()
                } catch (e: Exception) {
                    Logger.e(
                        Pair.create("HurlStackConnection", "getServerResponseBody"),
                        e,
                        "m",
                        "Error while closing server response stream"
                    )
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun getServerResponseBodyStream(): InputStream? {
        val httpConn = this.primary as HttpURLConnection
        try {
            // Integer division picks the stream: 204 / 100 == 2 reads getInputStream, while 404 /
            // 100 == 4 reads getErrorStream, which HttpURLConnection may return as null.
            return if ((httpConn.getResponseCode() / 100 == 2)) {
                httpConn.getInputStream()
            } else {
                httpConn.getErrorStream()
            }
        } catch (e: IOException) {
            fallbackToNextHttpPort(httpConn.url)
            throw e
        }
    }

    @Throws(IOException::class)
    override fun getServerResponseCode(): Int {
        val httpConn = this.primary as HttpURLConnection
        try {
            return httpConn.getResponseCode()
        } catch (e: IOException) {
            fallbackToNextHttpPort(httpConn.url)
            throw e
        }
    }

    override fun getServerResponseHeaders(): LinkedHashMap<String, String>? {
        // Returns null when the connection has no header map. HttpURLConnection reports the status
        // line under a null key, which the loop below skips.
        val rawHeaders = (this.primary as HttpURLConnection).getHeaderFields()
            ?: return null
        val map = LinkedHashMap<String, String>(
            rawHeaders.size
        )

        for (entry in rawHeaders.entries) {
            if (entry.key != null) {
                val values = StringBuilder()
                // Repeated values are joined with ", ", so ["a", "b"] becomes "a, b".
                for ((index, value) in entry.value.withIndex()) {
                    if (index > 0) {
                        values.append(", ")
                    }
                    values.append(value)
                }
                map[entry.key as String] = values.toString()
            }
        }

        return map
    }

    override fun disconnect() {
        Logger.d(
            Pair.create("HurlStackConnection", "disconnect"),
            HttpUploadConnection::class.java.simpleName,
            "closing connection"
        )
        // disconnect only logs and delegates, so both entry points run the same teardown.
        this.close()
    }

    override fun setHeaders(otherHeaders: MutableList<NameValue>?, fixedLengthMode: Boolean, totalLength: Long) {
        val conn = this.primary as HttpURLConnection
        // Streaming mode must be chosen before the connection opens. A known total length uses
        // fixed-length mode; otherwise requests with output stream in chunks of the default size,
        // which the argument 0 selects.
        if (fixedLengthMode) {
            conn.setFixedLengthStreamingMode(totalLength)
        } else if (conn.getDoOutput()) {
            conn.setChunkedStreamingMode(0)
        }
        // When the caller passes a list, the headers added below are appended to that same list.
        val httpHeader: MutableList<NameValue> = otherHeaders ?: ArrayList()

        val state = SdkEnvironment.sdkState
        val userName: String? = AccountManager.getUserName(state.context)
        val userLoginPwd: String? = AccountManager.getUserLoginPwd(state.context)
        // The two values are joined with ':' and encoded with NO_WRAP, so the header value carries
        // no line break.
        val credentials =
            "${SecureString.createSecureString(userName)}:${SecureString.createSecureString(userLoginPwd)}"

        httpHeader.add(
            NameValue(
                "Authorization",
                "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
            )
        )

        // The settings lookup runs only once per instance while the cached value is non-blank.
        if (StringUtil.isBlank(this.holder as String?)) {
            val context = state.context
            this.holder = Settings.Secure.getString(context.contentResolver, "android_id")
        }

        httpHeader.add(NameValue("DeviceId", this.holder as String?))

        if (StringUtil.isBlank(this.aux as String?)) {
            val context = state.context
            this.aux = SecurityUtil.generateCallID(
                context,
                context.packageName,
                context.resources
                    .getBoolean(2131034212)
            )
        }

        httpHeader.add(NameValue("RequestId", this.aux as String?))

        // Request properties only take effect if set before writeBody or a response getter opens
        // the connection.
        for (header in httpHeader) {
            conn.setRequestProperty(header.name, header.value)
        }
    }

    @Throws(IOException::class)
    override fun writeBody(requestBody: ByteArray) {
        val conn: URLConnection = this.primary as HttpURLConnection
        var out: OutputStream? = null
        try {
            out = conn.getOutputStream()
            out.write(requestBody, 0, requestBody.size)
        } catch (e: IOException) {
            fallbackToNextHttpPort(conn.url)
            if (out != null) {
                FileUtils.closeQuietly(out)
            }
            throw e
        }
    }

    @Throws(IOException::class)
    override fun writeBody(requestBody: ByteArray, len: Int) {
        val conn: URLConnection = this.primary as HttpURLConnection
        var out: OutputStream? = null
        try {
            out = conn.getOutputStream()
            out.write(requestBody, 0, len)
        } catch (e: IOException) {
            fallbackToNextHttpPort(conn.url)
            if (out != null) {
                FileUtils.closeQuietly(out)
            }
            throw e
        }
    }

    /**
     * Teardown runs in separate try blocks, so one failing step does not stop the next, and only a
     * failing disconnect is logged.
     */
    override fun close() {
        Logger.d(
            Pair.create("HurlStackConnection", "close"),
            HttpUploadConnection::class.java.simpleName,
            "closing connection"
        )
        val conn = this.primary as HttpURLConnection?
        if (conn != null) {
            try {
                conn.inputStream.close()
            } catch (e: Exception) {
                try {
                    conn.outputStream.close()
                } catch (e1: Exception) {
                }
            }

            try {
                conn.outputStream.close()
            } catch (e: Exception) {
            }

            try {
                conn.outputStream.flush()
            } catch (e: Exception) {
                try {
                    conn.outputStream.close()
                } catch (e1: Exception) {
                }
            }

            try {
                conn.disconnect()
            } catch (e: Exception) {
                Logger.e(
                    Pair.create("HurlStackConnection", "close"),
                    e,
                    "m",
                    "Error while closing connection"
                )
            }
        }
    }

    companion object {
        // Formats the message; the result is not used.
        @JvmStatic
        fun logFormat(format: String, vararg args: Any?) {
            String.format(Locale.US, format, *args)
        }

        @JvmStatic
        fun fallbackToNextHttpPort(pUrl: URL) {
            var currentHttpPort: String? = null
            try {
                val port = pUrl.getPort()
                // getPort returns -1 when the URL has no explicit port, leaving currentHttpPort
                // null so the mismatch check below cannot skip the rotation.
                if (port != -1) {
                    currentHttpPort = ":$port"
                }
            } catch (e: Exception) {
            }

            val manager = FallbackPortManager.INSTANCE
            val env = SdkEnvironment.sdkState

            val context = env.context
            if (AccountManager.isFallbackEnabled(context)) {
                // The lock makes reading the current port and writing the next one a single step
                // for concurrent callers.
                synchronized(manager.lock) {
                    Logger.i(
                        Pair.create("FallbackPortManager", "tryNextHttpPort"),
                        "NETWORK|HTTP",
                        "try next HTTP Port (currentPort = $currentHttpPort)"
                    )
                    // The port list is built on first use, or again if it is empty.
                    if (FallbackPortManager.ports == null || FallbackPortManager.ports.size == 0) {
                        FallbackPortManager.initPorts()
                    }
                    val fallbackCurrentPort = manager.getCurrentHttpPort()
                    // A failed URL whose port differs from the current one means the port already
                    // moved on since that request began, so no step is taken; e.g. a failure on
                    // ":8080" while the current port is ":8443" is ignored.
                    if (!StringUtil.isBlank(currentHttpPort) && !fallbackCurrentPort.equals(currentHttpPort)) {
                        Logger.w(
                            Pair.create("FallbackPortManager", "tryNextHttpPort"),
                            "NETWORK|HTTP",
                            "Ignore port fallback"
                        )
                    } else {
                        // indexOf returns -1 for an unlisted port, so the else branch then picks
                        // ports[0] unless the list is empty.
                        val currentPortIndex = FallbackPortManager.ports.indexOf(
                            fallbackCurrentPort
                        )
                        // Only the last index resets; e.g. with three ports, a failure at index 2
                        // stores ':' plus the first account port, while index 1 moves to index 2.
                        if (currentPortIndex == FallbackPortManager.ports.size - 1) {
                            Logger.i(
                                Pair.create("FallbackPortManager", "tryNextHttpPort"),
                                "NETWORK|HTTP",
                                "reset CURRENT_HTTP_PORT with default one"
                            )
                            val ports = AccountManager.getHttpPorts(context)
                            val appPreferenceStore: PreferenceStore? = PreferenceStore.getPreferences(context)
                            appPreferenceStore!!.putString("current_http_port", (":" + ports[0]))
                        } else {
                            // Stored without adding a prefix, unlike the reset branch, which
                            // prepends ':'.
                            val nextPort = FallbackPortManager.ports.get(currentPortIndex + 1) as String
                            Logger.i(
                                Pair.create("FallbackPortManager", "tryNextHttpPort"),
                                "NETWORK|HTTP",
                                ("try the new Http port : $nextPort")
                            )
                            val appPreferenceStore: PreferenceStore? = PreferenceStore.getPreferences(context)
                            appPreferenceStore!!.putString("current_http_port", nextPort)
                        }
                    }
                }
            }
        }
    }
}
