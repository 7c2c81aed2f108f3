/*
 * Acts as a static logging facade backed by two routers, one for application messages and one for
 * VoIP messages, both built from a LoggerConfiguration in init. Each router sends entries either
 * to a fallback printer or to an AsyncLogWriter over a RotatingFileLogger, depending on whether a
 * fallbackLogPrinter is configured. Registered writers and file loggers are kept in two lists, so
 * that enableFileLog and updateHeaderContent can reach them later. init must run first: before it,
 * the level methods do nothing because logger is null, and reading voipLogger throws because it is
 * lateinit. The setters replace the configuration object with a rebuilt copy.
 */
package com.dormeren.smartms.lib.logger

import android.content.Context
import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.core.service.FileStorageService
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale

object Logger {
    private const val LOGS_FOLDER_NAME = "logs"

    private const val VOIP_LOGS_FOLDER_NAME = "voiplogs"

    private const val ARCHIVES_FOLDER_NAME = "archives"

    private const val SUPPORT_FOLDER_NAME = "support"

    private const val REPORTS_FOLDER_NAME = "reports"

    private const val REPORTS_VOIP_FOLDER_NAME = "voipreports"

    /**
     * Stores the strategy passed to init; init() with no arguments resets it to null.
     */
    internal var defaultFileStrategy: IOFileStrategy? = null
    /**
     * Starts as a default build when the object loads. init and every setter replace it with a new
     * instance instead of changing it in place.
     */
    internal var _loggerConfiguration: LoggerConfiguration = LoggerConfiguration.Builder().build()
    /**
     * Holds only the writers that actually write to files; fallback-printer sinks are never added.
     * enableFileLog walks this list.
     */
    private val logFileAdapters: MutableList<AsyncLogWriter> = ArrayList()
    /**
     * Holds only the file loggers whose writers were registered. updateHeaderContent walks this
     * list to change keys.
     */
    internal val logFileProviders: MutableList<RotatingFileLogger> = ArrayList()
    /**
     * Tracks the running export so that a new export request can cancel it first.
     */
    private var exportJob: Job? = null

    /**
     * Assigned at the end of initVoipLogger; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var voipLogger: com.dormeren.smartms.lib.logger.logger.Logger
    /**
     * Stays null until initDefaultLogger finishes, so every wrapper below uses a safe call and
     * drops messages sent earlier.
     */
    private var logger: com.dormeren.smartms.lib.logger.logger.Logger? = null
    private lateinit var fileLogFormatterStrategy: DateLogFormatter

    @JvmStatic
    val loggerConfiguration: LoggerConfiguration
        get() = _loggerConfiguration

    //<editor-fold desc="Public Logger Details">
    @JvmStatic
    fun init(
        loggerConfiguration: LoggerConfiguration,
        defaultFileStrategy: IOFileStrategy? = null,
    ) {
        // The configuration is stored before the loggers are built because initVoipLogger reads
        // _loggerConfiguration, not only its parameter.
        _loggerConfiguration = loggerConfiguration
        this.defaultFileStrategy = defaultFileStrategy
        initDefaultLogger(loggerConfiguration)
        initVoipLogger(loggerConfiguration)
    }

    @JvmStatic
    fun init() {
        // Builds a default configuration and routes through the full init, which also clears
        // defaultFileStrategy.
        _loggerConfiguration = LoggerConfiguration.Builder().build()
        init(_loggerConfiguration)
    }

    private fun initDefaultLogger(loggerConfiguration: LoggerConfiguration) {
        val logRouter = LogRouter()

        // Only in debuggable mode does the router get a tag pair: a LogMessageFormatter that
        // derives tags through getSimpleMessageTag, paired with a NullLogWriter.
        if (loggerConfiguration.debuggableMode) {
            logRouter.tagPair = Pair.create(
                LogMessageFormatter(
                    ignoredLoggerClasses = loggerConfiguration.ignoredLoggerClasses
                ) { getSimpleMessageTag(it) },
                NullLogWriter(),
            )
        }

        fileLogFormatterStrategy = DateLogFormatter(loggerConfiguration.loggerDateFormat)

        // If a fallback printer is configured, messages go to it and no file writer is created or
        // registered. Otherwise an AsyncLogWriter over an encrypted RotatingFileLogger in the logs
        // folder is used, with headerContent as its key.
        val logWriter =
            loggerConfiguration.fallbackLogPrinter?.let {
                FunctionLogWriter(
                    logger = { priority: LogLevel, tag: String, message: String ->
                        loggerConfiguration.fallbackLogPrinter.fallbackLog(priority, tag, message)
                    },
                )
            } ?: run {
                AsyncLogWriter(
                    maxLevel = loggerConfiguration.applicationLogLevel.index,
                    fileLogger =
                        RotatingFileLogger(
                            directory = File(getLogDir(LOGS_FOLDER_NAME)),
                            service =
                                FileStorageService(
                                    loggerConfiguration.ioFileStrategy,
                                ),
                            maxFileSize = loggerConfiguration.maxSizeForSingleFileLog,
                            maxBackups = loggerConfiguration.maxNumberOfFiles,
                            encrypted = true,
                            encryptionKey = loggerConfiguration.headerContent,
                        ).also {
                            // Registration means that updateHeaderContent can later swap this
                            // file's encryption key.
                            logFileProviders.add(it)
                        },
                ).also {
                    logFileAdapters.add(it)
                }
            }

        logRouter.addSink(
            logWriter,
            fileLogFormatterStrategy,
        )
        // Replacing logger here is what lets the public level methods start delivering messages.
        logger = com.dormeren.smartms.lib.logger.logger.Logger(logRouter)
    }

    private fun initVoipLogger(loggerConfiguration: LoggerConfiguration) {
        val logRouter = LogRouter()

        // This sink pairs a NullLogWriter with its own DefaultLogFormatter, separate from the
        // formatter used for the file sink below.
        logRouter.addSink(
            NullLogWriter(),
                DefaultLogFormatter(
                    loggerConfiguration.loggerDateFormat,
                    false,
                    true,
                ),
        )

        val fileLogFormatter =
            DefaultLogFormatter(
                loggerConfiguration.loggerDateFormat,
                true,
                false,
            )

        // VoIP logs are kept unencrypted in their own voiplogs folder, and they share size and
        // backup limits with the application log. The file logger is created even when a fallback
        // printer is used instead.
        val fileLogger =
            RotatingFileLogger(
                directory = File(getLogDir(VOIP_LOGS_FOLDER_NAME)),
                service = FileStorageService(loggerConfiguration.ioFileStrategy),
                maxFileSize = loggerConfiguration.maxSizeForSingleFileLog,
                maxBackups = loggerConfiguration.maxNumberOfFiles,
                encrypted = false,
                encryptionKey = null,
            )

        // The writer's level limit comes from voipLogLevel, so it is independent of
        // applicationLogLevel.
        val logWriter =
            AsyncLogWriter(
                maxLevel = loggerConfiguration.voipLogLevel.index,
                fileLogger = fileLogger,
            )

        // The writer and file logger are registered only when no fallback printer is set, so in
        // the fallback case enableFileLog and updateHeaderContent never affect the VoIP path.
        if (_loggerConfiguration.fallbackLogPrinter == null) {
            logFileProviders.add(fileLogger)
            logFileAdapters.add(logWriter)

            logRouter.addSink(
                logWriter,
                fileLogFormatter,
            )
        } else {
            logRouter.addSink(
                    FunctionLogWriter(
                        logger = { priority: LogLevel, tag: String, message: String ->
                            loggerConfiguration.fallbackLogPrinter?.fallbackLog(priority, tag, message)
                        },
                    ),
                fileLogFormatter,
            )
        }

        voipLogger = com.dormeren.smartms.lib.logger.logger.Logger(logRouter)
    }
    //</editor-fold>

    //<editor-fold desc="Logger implementations">
    @JvmStatic
    fun json(
        classMethodName: Pair<String?, String?>?,
        tag: String,
        json: String?,
    ) {
        // Passes classMethodName through unchanged, without the null-part normalisation that some
        // overloads apply.
        logger?.json(
            tag = tag,
            classMethodName = classMethodName,
            json = json,
        )
    }

    @JvmStatic
    fun i(
        classMethodName: Pair<String?, String?>?,
        tag: String,
        message: String?,
        vararg args: Any?,
    ) {
        // A null message becomes "" before the args are joined, and classMethodName is normalised
        // so that neither part is null.
        logger?.i(
            tag,
            classMethodName = getNonNullClassMethodName(classMethodName),
            message = (message ?: "").messageWithArgs(*args),
        )
    }

    @JvmStatic
    fun i(
        classMethodName: Pair<String?, String?>?,
        message: String,
    ) {
        // The tag is taken from the pair's second element, so Pair("Foo", "bar") logs with tag
        // "bar", and a null pair gives an empty tag.
        logger?.i(
            classMethodName?.second ?: "",
            classMethodName = classMethodName,
            message = message,
        )
    }

    @JvmStatic
    fun d(
        classMethodName: Pair<String?, String?>?,
        message: String,
    ) {
        logger?.d(
            classMethodName?.second ?: "",
            classMethodName = classMethodName,
            message = message,
        )
    }

    @JvmStatic
    fun d(
        classMethodName: Pair<String?, String?>?,
        tag: String,
        message: String,
        vararg args: Any?,
    ) {
        // Unlike the two-argument d, this overload takes an explicit tag and normalises
        // classMethodName.
        logger?.d(
            tag,
            classMethodName = getNonNullClassMethodName(classMethodName),
            message = message.messageWithArgs(*args),
        )
    }

    @JvmStatic
    fun wtf(
        classMethodName: Pair<String?, String?>?,
        tag: String,
        message: String,
        vararg args: Any?,
    ) {
        // wtf passes the raw pair through and does not normalise it.
        logger?.wtf(
            tag = tag,
            classMethodName = classMethodName,
            message = message.messageWithArgs(*args),
        )
    }

    @JvmStatic
    fun e(
        classMethodName: Pair<String?, String?>?,
        message: String,
    ) {
        // As with i and d, the tag comes from the pair's second element, or is "" when the pair is
        // null.
        logger?.e(
            tag = classMethodName?.second ?: "",
            classMethodName = classMethodName,
            message = message,
            throwable = null,
        )
    }

    @JvmStatic
    fun e(
        classMethodName: Pair<String?, String?>?,
        throwable: Throwable?,
        message: String,
    ) {
        // Same tag rule as above, but the throwable is forwarded so that its stack trace reaches
        // the formatter.
        logger?.e(
            tag = classMethodName?.second ?: "",
            classMethodName = classMethodName,
            message = message,
            throwable = throwable,
        )
    }

    @JvmStatic
    fun e(
        classMethodName: Pair<String?, String?>?,
        throwable: Throwable?,
        tag: String,
        message: String? = null,
        vararg args: Any?,
    ) {
        // Overloads taking (pair, throwable, tag) and (pair, tag, throwable) differ in how they
        // treat the pair: this one normalises it, the next one does not.
        logger?.e(
            tag = tag,
            classMethodName = getNonNullClassMethodName(classMethodName),
            message = (message ?: "").messageWithArgs(*args),
            throwable = throwable,
        )
    }

    @JvmStatic
    fun e(
        classMethodName: Pair<String?, String?>?,
        tag: String,
        throwable: Throwable?,
        message: String,
        vararg args: Any?,
    ) {
        logger?.e(
            tag = tag,
            classMethodName = classMethodName,
            message = message.messageWithArgs(*args),
            throwable = throwable,
        )
    }

    @JvmStatic
    fun e(
        classMethodName: Pair<String?, String?>?,
        tag: String,
        message: String? = null,
        vararg args: Any?,
    ) {
        // Logs without a throwable; a null message becomes "" before the args are joined.
        logger?.e(
            tag,
            classMethodName = getNonNullClassMethodName(classMethodName),
            message = (message ?: "").messageWithArgs(*args),
            throwable = null,
        )
    }

    @JvmStatic
    fun w(
        classMethodName: Pair<String?, String?>?,
        tag: String,
        message: String?,
        vararg args: Any?,
    ) {
        logger?.w(
            tag = tag,
            classMethodName = getNonNullClassMethodName(classMethodName),
            message = (message ?: "").messageWithArgs(*args),
        )
    }

    @JvmStatic
    fun w(
        classMethodName: Pair<String?, String?>?,
        message: String,
    ) {
        // This overload always logs with an empty tag, unlike i, d and e, which fall back to the
        // pair's second element.
        logger?.w(
            tag = "",
            classMethodName = classMethodName,
            message = message,
        )
    }

    @JvmStatic
    fun exportLogFileCallback(
        context: Context,
        displayName: String,
        comment: String?,
        deviceInfo: String?,
        extraUriList: List<Uri>?,
        onFinish: ((Any?) -> Unit),
    ) {
        // Any earlier export job is cancelled before a new one starts, and each call launches the
        // work in a new IO-dispatcher scope.
        exportJob?.cancel()
        exportJob =
            CoroutineScope(Dispatchers.IO).launch {
                // The archive builder does the work and receives onFinish, so completion is
                // reported from its build step on the IO thread.
                SupportArchiveBuilder(
                    context,
                    comment,
                    deviceInfo,
                    extraUriList,
                    displayName,
                    onFinish,
                ).build()
            }
    }

    /**
     * Joins the parts with the platform separator, so a parent "/data/x", a name "app" and "logs"
     * give "/data/x/app/support/logs".
     */
    internal fun getLogDir(loggerDir: String): String =
        _loggerConfiguration.appDirectoryParentPath + File.separator + _loggerConfiguration.appDirectoryName + File.separator + SUPPORT_FOLDER_NAME + File.separator + loggerDir

    @JvmStatic
    fun enableFileLog(enable: Boolean) {
        // The flag is stored in the configuration and also pushed directly to every registered
        // AsyncLogWriter through forceEnabled.
        _loggerConfiguration =
            LoggerConfiguration.Builder(_loggerConfiguration)
                .logToFileFilter(enable)
                .build()
        logFileAdapters.forEach { asyncLogWriter ->
            asyncLogWriter.forceEnabled = enable
        }
    }
    //</editor-fold>

    @JvmStatic
    fun isFileLogEnabled() = _loggerConfiguration.enableLogToFileFilter

    @JvmStatic
    fun fallbackLogPrinter(fallbackLogPrinter: FallbackLogPrinter?) {
        // Changes only the stored configuration; the sinks chosen in init stay as they were until
        // init runs again.
        _loggerConfiguration =
            LoggerConfiguration.Builder(_loggerConfiguration)
                .fallbackLogPrinter(fallbackLogPrinter)
                .build()
    }

    @JvmStatic
    fun applicationLogLevel(logLevel: String) {
        // The AsyncLogWriter maxLevel values fixed in init stay unchanged; only code that reads
        // loggerConfiguration later sees the new level.
        _loggerConfiguration =
            LoggerConfiguration.Builder(_loggerConfiguration)
                .applicationLogLevel(logLevel)
                .build()
    }

    @JvmStatic
    fun sipStackLogLevel(logLevel: String) {
        _loggerConfiguration =
            LoggerConfiguration.Builder(_loggerConfiguration)
                .sipStackLogLevel(logLevel)
                .build()
    }

    @JvmStatic
    fun isSipStackLogEnabled(logLevel: Int) =
        logLevel <= _loggerConfiguration.sipStackLogLevel.index

    /**
     * Returns null when the pair or both of its parts are null; otherwise it replaces a single
     * null part with "", so (null, "m") becomes ("", "m").
     */
    private fun getNonNullClassMethodName(classMethodName: Pair<String?, String?>?): Pair<String?, String?>? {
        if (classMethodName == null || (classMethodName.first == null && classMethodName.second == null)) return null
        return when {
            classMethodName.first == null ->
                Pair("", classMethodName.second ?: "")

            classMethodName.second == null ->
                Pair(classMethodName.first, "")

            else ->
                Pair(classMethodName.first, classMethodName.second)
        }
    }

    // Drops the last segment and turns the remaining package path into an upper-case tag.
    private fun getSimpleMessageTag(messageTag: String): String {
        var simpleMessageTag = messageTag
        // For example, "com.dormeren.smartms.chat.ui.Foo" gives "CHAT|UI".
        val lastDotIndex = simpleMessageTag.lastIndexOf('.')
        if (lastDotIndex != -1) {
            simpleMessageTag = simpleMessageTag.substring(0, lastDotIndex)
        }
        // Tags matching these markers are returned after only the last segment is dropped, keeping
        // their dots and case.
        if (simpleMessageTag.contains("dormeren.gov") || simpleMessageTag.contains("dormeren.javax")) {
            return simpleMessageTag
        }

        // Every occurrence of the app prefix is removed, and then every remaining dot becomes a
        // pipe.
        simpleMessageTag = simpleMessageTag.replace("com.dormeren.smartms.", "")
        simpleMessageTag = simpleMessageTag.replace(".", "|").toString().trim()

        simpleMessageTag = simpleMessageTag.uppercase(Locale.ROOT)
        return simpleMessageTag
    }

    private fun String.messageWithArgs(vararg args: Any?): String {
        return if (args.isNotEmpty()) {
            // Args are appended after a space, and each null becomes "null", so "count" with 3 and
            // null gives "count 3 null".
            this + " " + args.joinToString(" ") { it?.toString() ?: "null" }
        } else {
            this
        }
    }

    @JvmStatic
    fun updateHeaderContent(content: String) {
        _loggerConfiguration =
            LoggerConfiguration.Builder(_loggerConfiguration)
                .headerContent(content)
                .build()

        // Only encrypted file loggers take the new key; in the shown setup that is the application
        // log, since the VoIP logger is created unencrypted.
        logFileProviders.forEach { fileLogger ->

            if (fileLogger.encrypted) {
                fileLogger.encryptionKey = content
            }
        }
    }
}
