package app.download

import account.AccountManager
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.util.Pair
import app.common.ContactRef
import app.contacts.FilenameMatchFilter
import app.di.PreferenceStore
import app.image.ImageTarget
import kotlin.Unit
import app.location.filter.LocationFilter
import app.media.FileUtils
import app.media.StringUtil
import app.nativelib.ErrorLogger
import app.paging.BroadcastActivityBinding
import app.paging.MimeTypeTable
import app.paging.PageEvent
import app.paging.PageEventListener
import app.paging.PagingRepository
import app.process.ProcessListenerRegistry
import app.tasks.LockedRunner
import app.templates.PageEventAction
import app.time.TimeSource
import app.tls.TlsHostnameVerifier
import app.tls.TlsLoader
import app.transport.ClockedContextFactory
import app.work.JobConstraints
import app.work.JobData
import app.work.JobRequest
import com.getkeepsafe.relinker.MissingLibraryException
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.security.SecurityUtil
import com.dormeren.smartms.lib.template.security.SecureString
import core.SdkEnvironment
import net.gotev.uploadservice.NameValue
import net.gotev.uploadservice.http.HttpConnection
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import javax.inject.Provider
import javax.net.ssl.HttpsURLConnection

/**
 * The three fields hold different types depending on the constructor used: an HTTP connection, a
 * work spec, image callbacks or providers. Each method casts them to the type it expects, so a
 * method called on an instance built by another constructor fails with ClassCastException.
 */
class HttpUploadConnection : HttpConnection, ImageTarget, Provider<Any>, PageEventListener {
    var primary: Any? = null
    var holder: Any? = null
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

        val serverUrl = URL(serverAddress)
        try {
            if (serverUrl.protocol == "https") {
                val httpsURLConnection = serverUrl.openConnection(Proxy.NO_PROXY) as HttpsURLConnection
                this.primary = httpsURLConnection
                if (useCustomSsl) {
                    val socketFactory = TlsLoader.getInstance().socketFactory

                    // Without a custom factory the platform's default TLS settings and hostname
                    // check stay in place.
                    if (socketFactory != null) {
                        httpsURLConnection.sslSocketFactory = socketFactory
                        httpsURLConnection.hostnameVerifier = TlsHostnameVerifier.instance
                    }
                }
            } else {
                this.primary = serverUrl.openConnection(Proxy.NO_PROXY) as HttpURLConnection
            }

            val conn = this.primary as HttpURLConnection
            conn.setDoInput(true)

            // Only methods that carry a body get an output stream; setHeaders relies on this to
            // choose chunked mode.
            if ("GET" != method && "HEAD" != method) {
                conn.setDoOutput(true)
            }

            conn.setConnectTimeout(15000)
            conn.setReadTimeout(readTimeout)
            conn.setUseCaches(false)
            conn.setInstanceFollowRedirects(followRedirects)
            conn.setRequestMethod(method)
        } catch (e: IOException) {
            // The fallback port is advanced before rethrowing, so the next connection attempt uses
            // the next port. A malformed address throws from URL() above, outside this handler,
            // and never advances it.
            fallbackToNextHttpPort(serverUrl)
            throw e
        }
    }

    constructor(c: Class<*>) {
        // A fresh random id per request; tags start with the worker class name.
        val uuid = UUID.randomUUID()
        this.primary = uuid
        val id = (this.primary as UUID).toString()
        val name = c.name
        this.holder = ContactRef(id, workerClassName = name)
        this.aux = mutableSetOf(c.name)
    }

    constructor(
        resultCallback: Function1<Any?, Unit>,
        errorCallback: Function1<Any?, Unit>,
        placeholderCallback: Function1<Any?, Unit>
    ) {
        this.primary = resultCallback
        this.holder = errorCallback
        this.aux = placeholderCallback
    }

    constructor()

    private fun getLibraryFile(context: Context): File {
        // Uses the platform's file naming, e.g. "libpl_droidsonroids_gif.so" on Android.
        val mappedLibName: String = System.mapLibraryName(LIB_NAME)
        val dir: File = context.getDir("lib", Context.MODE_PRIVATE)

        return File(dir, mappedLibName)
    }

    override fun getContentLength(): Int {
        return (this.primary as HttpURLConnection).getContentLength()
    }

    override fun getContentType(): String? {
        return (this.primary as HttpURLConnection).getContentType()
    }

    fun loadLibrary(context: Context?) {
        if (context == null) {
            throw IllegalArgumentException("Given context is null")
        }
        if (LIB_NAME.isEmpty()) {
            throw IllegalArgumentException("Given library is either null or empty")
        }

        logFormat("Beginning load of %s...", LIB_NAME)

        loadOrRelink(context)
    }

    private fun loadOrRelink(resourceSource: Context) {
        // Precondition: primary holds the mutable set of names already loaded by this instance; no
        // constructor here sets it, so it must be assigned first.
        val loadedLibraries = this.primary as MutableSet<String>

        // Do not attempt to reload a library that is already loaded
        if (loadedLibraries.contains(LIB_NAME)) {
            logFormat("%s already loaded previously!", LIB_NAME)
            return
        }

        try {
            System.loadLibrary(LIB_NAME)
            loadedLibraries.add(LIB_NAME)

            logFormat("%s (%s) was loaded normally!", LIB_NAME, null)
            return
        } catch (e: UnsatisfiedLinkError) {
            logFormat("Loading the library normally failed: %s", Log.getStackTraceString(e))
        }

        // The normal load failed, so the library is extracted from the app package into the
        // private "lib" directory and loaded by absolute path. An existing file is reused without
        // extraction.
        logFormat("%s (%s) was not loaded normally, re-linking...", LIB_NAME, null)

        val libraryFile: File = getLibraryFile(resourceSource)

        if (libraryFile.exists() == false) {
            extractLibrary(resourceSource, libraryFile) // re-linking a library which does not exist, need to extract it first
        }

        val absolutePath: String = libraryFile.absolutePath

        System.load(absolutePath)
        loadedLibraries.add(LIB_NAME)

        logFormat("%s (%s) was re-linked!", LIB_NAME, null)
    }

    private fun extractLibrary(resourceSource: Context, libraryFile: File) {
        val dir: File = resourceSource.getDir("lib", Context.MODE_PRIVATE)
        val libraryDllFile: File = getLibraryFile(resourceSource)
        val dllFileName: String = System.mapLibraryName(LIB_NAME)

        val existingFiles: Array<File>? = dir.listFiles(FilenameMatchFilter(1, dllFileName))
        if (existingFiles != null) {
            for (existingFile in existingFiles) {
                // Files in the library directory that match the filter but are not the target file
                // are deleted before extracting.
                if (existingFile.getAbsolutePath() != libraryDllFile.getAbsolutePath()) {
                    existingFile.delete() //删除和本地dll库不一致的文件
                }
            }
        }

        var supportedAbis: Array<String> = Build.SUPPORTED_ABIS
        // Falls back to CPU_ABI and CPU_ABI2 when SUPPORTED_ABIS is empty; a blank CPU_ABI2 is
        // left out.
        if (supportedAbis.size <= 0) {
            val secondaryAbi: String? = Build.CPU_ABI2
            supportedAbis = if (secondaryAbi != null && secondaryAbi.length != 0) {
                arrayOf(Build.CPU_ABI, secondaryAbi)
            } else {
                arrayOf(Build.CPU_ABI)
            }
        }

        var dllZip: ProcessListenerRegistry? = null
        try {
            dllZip = ErrorLogger.findLibraryEntry(resourceSource, supportedAbis, dllFileName, this)
            if (dllZip == null) {
                val availableDylibs: Array<String> = try {
                    ErrorLogger.listAvailableLibraries(resourceSource, dllFileName)
                } catch (e: Exception) {
                    arrayOf(e.toString())
                }
                throw MissingLibraryException("Could not find '" + dllFileName + "'. Looked for: " + Arrays.toString(
                    supportedAbis
                ) + ", but only found: " + Arrays.toString(
                    availableDylibs
                ) + ".")
            }

            val zipFileWithLibrary = dllZip.first as ZipFile?

            var failedAttempts = 0
            // Up to 5 extraction attempts. An attempt counts as complete only when the bytes
            // copied equal the file's length on disk; an IOException or a short copy moves on to
            // the next attempt.
            while (failedAttempts < 5) {
                try {
                    logFormat("Found %s! Extracting...", dllFileName)
                    if (libraryFile.exists() || libraryFile.createNewFile()) {
                        var inputStream: InputStream? = null
                        var outputStream: FileOutputStream? = null
                        var complete = false
                        try {
                            inputStream = zipFileWithLibrary!!.getInputStream(dllZip.second as ZipEntry?)
                            outputStream = FileOutputStream(libraryFile)

                            var totalBytes = 0L
                            var readBytes: Int
                            val read = ByteArray(4096)
                            while ((inputStream.read(read).also { readBytes = it }) != -1) {
                                outputStream.write(read, 0, readBytes)
                                totalBytes += readBytes.toLong()
                            }
                            outputStream.flush()
                            // The data is synced to disk before the length is compared, so the
                            // check sees what was actually written.
                            outputStream.fd.sync()
                            // an incomplete copy is retried on the next attempt
                            complete = totalBytes == libraryFile.length()
                        } finally {
                            ErrorLogger.closeSilently(inputStream)
                            ErrorLogger.closeSilently(outputStream)
                        }

                        if (complete) {
                            // Read and execute are granted to everyone; write is granted to the
                            // owner only.
                            libraryFile.setReadable(true, false)
                            libraryFile.setExecutable(true, false)
                            libraryFile.setWritable(true)

                            break
                        }
                    }
                } catch (e: IOException) {
                    // try again on the next attempt
                }

                failedAttempts++
            }

            if (zipFileWithLibrary != null) {
                try {
                    zipFileWithLibrary.close()
                } catch (ignored: IOException) {
                }
            }
        } catch (e: Throwable) {
            if (dllZip != null) {
                try {
                    val zipFile = dllZip.first as ZipFile?
                    zipFile?.close()
                } catch (ignored: IOException) {
                }
            }
            throw e
        }
    }

    /**
     * Builds a new factory on every call from the three stored providers.
     */
    override fun get(): Any {
        val context = (this.primary as Provider<*>).get() as Context
        val timeSource = (this.holder as Provider<*>).get() as TimeSource
        val otherTimeSource = (this.aux as Provider<*>).get() as TimeSource
        return ClockedContextFactory(context, timeSource, otherTimeSource)
    }

    @Throws(IOException::class)
    override fun getServerResponseBody(): ByteArray {
        var serverResponseBodyStream: InputStream? = null
        try {
            serverResponseBodyStream = this.getServerResponseBodyStream()

            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            var len: Int
            try {
                // A null stream or a read error ends the loop: a null error stream gives an empty
                // array, and a failure partway returns the bytes read so far.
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
            // A 2xx status reads the normal body; any other status reads the error stream, which
            // can be null.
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
        val rawHeaders = (this.primary as HttpURLConnection).getHeaderFields()
            ?: return null
        val map = LinkedHashMap<String, String>(
            rawHeaders.size
        )

        for (entry in rawHeaders.entries) {
            // Entries with a null key are skipped; HttpURLConnection reports the status line under
            // a null key.
            if (entry.key != null) {
                val values = StringBuilder()
                // Repeated values are joined with no separator, so ["a", "b"] becomes "ab".
                for (value in entry.value) {
                    values.append(value)
                }
                map[entry.key as String] = values.toString()
            }
        }

        return map
    }

    override fun signalSuccess() {
        (this.aux as BroadcastActivityBinding).state.post(true)
    }

    override fun notifyCompletion() {
        (this.holder as ProcessListenerRegistry).post(Unit)
    }

    override fun sendRequest(event: PageEvent<*>) {
        val repository = this.primary as PagingRepository
        val hintsHolder = repository.hintsHolder
        // A non-MimeTypeTable event passes null for the table.
        val table = event as? MimeTypeTable
        (hintsHolder.runner as LockedRunner).runLocked(table, PageEventAction(event, 3))
    }

    override fun disconnect() {
        Logger.d(
            Pair.create("HurlStackConnection", "disconnect"),
            HttpUploadConnection::class.java.simpleName,
            "closing connection"
        )
        this.close()
    }

    override fun setHeaders(otherHeaders: MutableList<NameValue>?, fixedLengthMode: Boolean, totalLength: Long) {
        val conn = this.primary as HttpURLConnection
        // Fixed-length mode needs the exact total body size; otherwise chunked mode with chunk
        // length 0, which selects the default chunk size, is set only when output is enabled.
        if (fixedLengthMode) {
            conn.setFixedLengthStreamingMode(totalLength)
        } else if (conn.getDoOutput()) {
            conn.setChunkedStreamingMode(0)
        }
        // Headers are appended to the caller's list when one is given.
        val httpHeader: MutableList<NameValue> = otherHeaders ?: ArrayList()

        val state = SdkEnvironment.sdkState
        val userName: String? = AccountManager.getUserName(state.context)
        val userLoginPwd: String? = AccountManager.getUserLoginPwd(state.context)
        val credentials =
            "${SecureString.createSecureString(userName)}:${SecureString.createSecureString(userLoginPwd)}"

        httpHeader.add(
            NameValue(
                "Authorization",
                "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
            )
        )

        // The device id and request id are computed once and cached in holder and aux, so every
        // call on this instance sends the same values.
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
                (LocationFilter.getCachedResources().resources as Resources)
                    .getBoolean(2131034212)
            )
        }

        httpHeader.add(NameValue("RequestId", this.aux as String?))

        // Headers are applied in list order; a later entry with the same name replaces an earlier
        // one.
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
            // On a write failure the fallback port is advanced and the stream closed before
            // rethrowing. On success the stream stays open for further writes.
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

    override fun close() {
        Logger.d(
            Pair.create("HurlStackConnection", "close"),
            HttpUploadConnection::class.java.simpleName,
            "closing connection"
        )
        // Each step can throw, for example getting the output stream of a connection without
        // output; failures are ignored so that disconnect is still reached.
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

    /**
     * Callback mapping: primary receives results, holder errors, aux placeholders.
     */
    override fun deliverResult(result: Drawable) {
        (this.primary as Function1<Any?, Unit>).invoke(result)
    }

    override fun deliverPlaceholder(drawable: Drawable?) {
        (this.aux as Function1<Any?, Unit>).invoke(drawable)
    }

    override fun deliverError(drawable: Drawable?) {
        (this.holder as Function1<Any?, Unit>).invoke(drawable)
    }

    fun buildWorkRequest(): JobRequest {
        // The request is built with the current id, then the id is replaced and the spec copied,
        // so a second build yields a distinct id without sharing input, output or constraint
        // objects with the first.
        val request = JobRequest(this.primary as UUID, this.holder as ContactRef, this.aux as Set<String>)
        val constraints = (this.holder as ContactRef).constraints
        val hasUnsupportedConstraints = !constraints.contentUriTriggers.isEmpty() ||
            constraints.requiresBatteryNotLow ||
            constraints.requiresCharging ||
            constraints.requiresDeviceIdle
        val spec = this.holder as ContactRef
        // Expedited jobs accept only network and storage constraints and no initial delay;
        // anything else throws here, before any state changes.
        if (spec.expedited) {
            if (hasUnsupportedConstraints) {
                throw IllegalArgumentException("Expedited jobs only support network and storage constraints")
            }
            if (spec.initialDelay > 0L) {
                throw IllegalArgumentException("Expedited jobs cannot be delayed")
            }
        }
        val uuid = UUID.randomUUID()
        this.primary = uuid
        val id = uuid.toString()
        val other = this.holder as ContactRef
        this.holder = ContactRef(
            id,
            other.state,
            other.workerClassName,
            other.inputMergerClassName,
            JobData(other.input),
            JobData(other.output),
            other.initialDelay,
            other.intervalDuration,
            other.flexDuration,
            JobConstraints(other.constraints),
            other.runAttemptCount,
            other.backoffPolicy,
            other.backoffDelayDuration,
            other.lastEnqueueTime,
            other.minimumRetentionDuration,
            other.scheduleRequestedAt,
            other.expedited,
            other.outOfQuotaPolicy,
            other.periodCount,
            nextScheduleTimeOverride = other.nextScheduleTimeOverride,
            nextScheduleTimeOverrideGeneration = other.nextScheduleTimeOverrideGeneration,
            stopReason = other.stopReason
        )
        return request
    }

    companion object {
        private const val LIB_NAME = "pl_droidsonroids_gif"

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
                if (port != -1) {
                    currentHttpPort = ":$port"
                }
            } catch (e: Exception) {
            }

            val manager = FallbackPortManager.instance
            val env = SdkEnvironment.sdkState

            val context = env.context
            if (AccountManager.isFallbackEnabled(context)) {
                // The lock keeps concurrent failures from reading the same index and each
                // advancing the port.
                synchronized(manager.lock) {
                    Logger.i(
                        Pair.create("FallbackPortManager", "tryNextHttpPort"),
                        "NETWORK|HTTP",
                        "try next HTTP Port (currentPort = $currentHttpPort)"
                    )
                    if (FallbackPortManager.ports == null || FallbackPortManager.ports.size == 0) {
                        FallbackPortManager.initPorts()
                    }
                    val fallbackCurrentPort = manager.getCurrentHttpPort()
                    // If the failing URL used a port other than the current fallback port, another
                    // request has already advanced it, so this failure is ignored rather than
                    // skipping a second port.
                    if (!StringUtil.isBlank(currentHttpPort) && !fallbackCurrentPort.equals(currentHttpPort)) {
                        Logger.w(
                            Pair.create("FallbackPortManager", "tryNextHttpPort"),
                            "NETWORK|HTTP",
                            "Ignore port fallback"
                        )
                    } else {
                        val currentPortIndex = FallbackPortManager.ports.indexOf(
                            fallbackCurrentPort
                        )
                        // Past the last port the value wraps to the first configured port.
                        // Example: with ports [":8080", ":8443"], ":8080" moves to ":8443", and
                        // ":8443" resets to ":" + first port. A current port not in the list gives
                        // index -1, so the next port is ports[0].
                        if (currentPortIndex == FallbackPortManager.ports.size - 1) {
                            Logger.i(
                                Pair.create("FallbackPortManager", "tryNextHttpPort"),
                                "NETWORK|HTTP",
                                "reset CURRENT_HTTP_PORT with default one"
                            )
                            val ports = AccountManager.getHttpPorts(context)
                            val appPreferenceStore: PreferenceStore? = PreferenceStore.getInstance(context)
                            appPreferenceStore!!.putString("current_http_port", (":" + ports[0]))
                        } else {
                            val nextPort = FallbackPortManager.ports.get(currentPortIndex + 1) as String
                            Logger.i(
                                Pair.create("FallbackPortManager", "tryNextHttpPort"),
                                "NETWORK|HTTP",
                                ("try the new Http port : $nextPort")
                            )
                            val appPreferenceStore: PreferenceStore? = PreferenceStore.getInstance(context)
                            appPreferenceStore!!.putString("current_http_port", nextPort)
                        }
                    }
                }
            }
        }
    }
}
