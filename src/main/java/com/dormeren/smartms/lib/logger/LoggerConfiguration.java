package com.dormeren.smartms.lib.logger;

import android.text.TextUtils;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import java.util.Arrays;

/**
 * Describes the {@link Logger}'s behavior.
 */
public class LoggerConfiguration {

    /**
     * All fields are final and copied once from the Builder, so a configuration does not change
     * after it is built.
     */
    protected final String tag;
    protected final String voipTag;
    protected final boolean debuggableMode;
    protected final boolean logClassMethodNameEnabled;
    protected final FallbackLogPrinter fallbackLogPrinter;

    /* Files */
    protected final long maxSizeForSingleFileLog;
    protected final int maxNumberOfFiles;
    protected final int maxNumberOfZipFiles;
    protected final int maxNumberOfVoipReportFile;
    protected final String appDirectoryName;
    protected final String appDirectoryParentPath;
    protected final String loggerDateFormat;
    protected final String headerContent;
    /**
     * Holds the defensive copy returned by the Builder getter, so later edits to the caller's
     * array do not reach this configuration.
     */
    protected final String[] ignoredLoggerClasses;
    protected final boolean enableLogToFileFilter;
    protected final IOFileStrategy ioFileStrategy;
    protected final LogLevel voipLogLevel;
    protected final LogLevel sipStackLogLevel;
    protected final LogLevel applicationLogLevel;
    protected final long maxVoIPLogSize;

    /**
     * Reads every value through the Builder getters, which means the ignored-classes array is
     * copied here as well.
     */
    public LoggerConfiguration(Builder builder) {
        tag = builder.getTag();
        voipTag = builder.getVoIPTag();
        debuggableMode = builder.isDebuggableMode();
        applicationLogLevel = builder.getApplicationLogLevel();
        sipStackLogLevel = builder.getSipStackLogLevel();
        enableLogToFileFilter = builder.isEnableLogToFileFilter();
        logClassMethodNameEnabled = builder.isLogClassMethodNameEnabled();
        appDirectoryName = builder.getAppDirectoryName();
        appDirectoryParentPath = builder.getAppDirectoryParentPath();
        maxSizeForSingleFileLog = builder.getMaxSizeForSingleFileLog();
        maxNumberOfFiles = builder.getMaxNumberOfFiles();
        maxNumberOfVoipReportFile = builder.getMaxNumberOfVoipReportFile();
        maxNumberOfZipFiles = builder.getMaxNumberOfZipFiles();
        maxVoIPLogSize = builder.getMaxVoIPLogSize();
        loggerDateFormat = builder.getLoggerDateFormat();
        headerContent = builder.getHeaderContent();
        ignoredLoggerClasses = builder.getIgnoredLoggerClasses();
        fallbackLogPrinter = builder.getFallbackLogPrinter();
        ioFileStrategy = builder.getIoFileStrategy();
        voipLogLevel = builder.getVoipLogLevel();
    }

    /**
     * Creates a new Builder instance.
     */
    public static class Builder {

        /**
         * 1024 * 1024 = 1,048,576 bytes; the VoIP size defaults are multiples of this.
         */
        private static final long ONE_MEGA_SIZE = 1024 * 1024;
        /**
         * Default tag to be displayed in the logs.
         */
        private static final String DEFAULT_TAG = "SW-LOGGER";
        /**
         * Default voipTag to be displayed in the logs.
         */
        private static final String DEFAULT_VOIP_TAG = "VOIP_LOGGER";
        /**
         * Default VOIP Logs max size
         */
        private static final long DEFAULT_MAX_VOIP_LOG_SIZE = ONE_MEGA_SIZE;
        /**
         * The default date format of the logs.
         */
        private static final String DEFAULT_LOG_DATE_FORMAT = "MM-dd HH:mm:ss.SSS";

        /**
         * The tag that will be used in logs.
         */
        private String tag = DEFAULT_TAG;
        /**
         * The voipTag that will be used in logs.
         */
        private String voipTag = DEFAULT_VOIP_TAG;
        /**
         * Whether the logger runs in debuggable mode.
         */
        private boolean debuggableMode = false;
        /**
         * The application verbosity log level, which can be one of:
         * <ul>
         * <li>DEBUG</li>
         * <li>INFO</li>
         * <li>WARNING</li>
         * <li>ERROR</li>
         * <li>NONE  (no logs will be generated)</li>
         * </ul>
         */
        private LogLevel applicationLogLevel = LogLevel.DEBUG;
        /**
         * The system verbosity log level, which can be one of:
         * <ul>
         * <li>DEBUG</li>
         * <li>INFO</li>
         * <li>WARNING</li>
         * <li>ERROR</li>
         * <li>NONE  (no logs will be generated)</li>
         * </ul>
         */
        private LogLevel sipStackLogLevel = LogLevel.DEBUG;
        /**
         * Flag that indicates whether to enable or not the filter on log messages sent to files.
         */
        private boolean enableLogToFileFilter = false;
        /**
         * If enabled, a log will automatically precede a log message with a unified prefix
         * containing the caller class name and method name.
         */
        private boolean logClassMethodNameEnabled = false;

        /**
         * The name of the created app's directory.
         */
        private String appDirectoryName = "TOTR";
        /**
         * The parent of the created app's directory.
         */
        private String appDirectoryParentPath = null;
        /**
         * The maximum size of a single log file; default is 1024 * 1024 * 5
         * <p>
         * The maximum size of the log files is actually equal to the product of the values of
         * {@code maxSizeForSingleFileLog} and {@code maxNumberOfFiles}.
         */
        private long maxSizeForSingleFileLog = 1024 * 1024 * 5;
        /**
         * The maximum number of created log files; default is 10.
         */
        private int maxNumberOfFiles = 10;
        /**
         * The maximum number of separately archived log files; default is 1.
         */
        private int maxNumberOfZipFiles = 1;
        /**
         * The maximum number of VoiP report log generated files; default is 3.
         */
        private int maxNumberOfVoipReportFile = 3;
        /** Max VOIP Logs size */
        private long maxVoIPLogSize = ONE_MEGA_SIZE * 5;
        /**
         * The log date format, it follows the SimpleDateFormat() rules.
         */
        private String loggerDateFormat = DEFAULT_LOG_DATE_FORMAT;
        /**
         * An array of formatted prefixes (consisting of the class name, followed by the method name)
         * with previous caller classes names that should not be taken into account.
         */
        private String[] ignoredLoggerClasses;
        /**
         * A fallback log printer. Must implement the {@link FallbackLogPrinter} interface.
         */
        private FallbackLogPrinter fallbackLogPrinter;
        /**
         * These fields have no default and stay null unless a setter is called.
         */
        private IOFileStrategy ioFileStrategy;
        private String headerContent;
        /**
         * Unlike the other levels, this one defaults to null rather than DEBUG.
         */
        private LogLevel voipLogLevel;


        /**
         * Starts from the defaults declared on the fields above.
         */
        public Builder() {
        }

        /**
         * Creates a new Builder instance from a given one.
         *
         * @param co The LoggerConfiguration object that will be used to initialize the new Builder instance
         */
        public Builder(LoggerConfiguration co) {
            // A null source leaves every field at its default, the same as the no-argument
            // constructor.
            if (co == null) {
                return;
            }
            this.tag = co.tag;
            this.voipTag = co.voipTag;
            this.debuggableMode = co.debuggableMode;
            this.applicationLogLevel = co.applicationLogLevel;
            this.sipStackLogLevel = co.sipStackLogLevel;
            this.enableLogToFileFilter = co.enableLogToFileFilter;
            this.logClassMethodNameEnabled = co.logClassMethodNameEnabled;
            this.headerContent = co.headerContent;
            this.appDirectoryName = co.appDirectoryName;
            this.appDirectoryParentPath = co.appDirectoryParentPath;
            this.maxSizeForSingleFileLog = co.maxSizeForSingleFileLog;
            this.maxNumberOfFiles = co.maxNumberOfFiles;
            this.maxNumberOfVoipReportFile = co.maxNumberOfVoipReportFile;
            this.maxNumberOfZipFiles = co.maxNumberOfZipFiles;
            this.maxVoIPLogSize = co.maxVoIPLogSize;
            this.loggerDateFormat = co.loggerDateFormat;
            // The array reference is shared here, but build() copies it through
            // getIgnoredLoggerClasses().
            this.ignoredLoggerClasses = co.ignoredLoggerClasses;
            this.fallbackLogPrinter = co.fallbackLogPrinter;
            this.ioFileStrategy = co.ioFileStrategy;
            this.voipLogLevel = co.voipLogLevel;
        }

        /**
         * Sets the application verbosity log level field.
         *
         * @param applicationLogLevel The VERBOSITY level
         * @return The updated Builder object
         */
        public Builder applicationLogLevel(LogLevel applicationLogLevel) {
            this.applicationLogLevel = applicationLogLevel;
            return this;
        }

        /**
         * Sets the system verbosity log level field.
         *
         * @param sipStackLogLevel The VERBOSITY level
         * @return The updated Builder object
         */
        public Builder sipStackLogLevel(LogLevel sipStackLogLevel) {
            this.sipStackLogLevel = sipStackLogLevel;
            return this;
        }

        /**
         * Sets the application verbosity log level field.
         *
         * @param applicationLogLevel The VERBOSITY level
         * @return The updated Builder object
         */
        public Builder applicationLogLevel(String applicationLogLevel) {
            // Text that does not match a known level exactly, including null or empty text,
            // becomes NONE and turns the logs off.
            this.applicationLogLevel = getLogLevel(applicationLogLevel);
            return this;
        }

        /**
         * Sets the system verbosity log level field.
         *
         * @param sipStackLogLevel The VERBOSITY level
         * @return The updated Builder object
         */
        public Builder sipStackLogLevel(String sipStackLogLevel) {
            this.sipStackLogLevel = getLogLevel(sipStackLogLevel);
            return this;
        }

        /**
         * Sets the voip verbosity log level field.
         *
         * @param voipLogLevel The VERBOSITY level
         * @return The updated Builder object
         */
        public Builder voipLogLevel(String voipLogLevel) {
            this.voipLogLevel = getLogLevel(voipLogLevel);
            return this;
        }

        /**
         * Sets the voip verbosity log level field.
         *
         * @param voipLogLevel The VERBOSITY level
         * @return The updated Builder object
         */
        public Builder voipLogLevel(LogLevel voipLogLevel) {
            this.voipLogLevel = voipLogLevel;
            return this;
        }

        /**
         * Matching is case-sensitive: "debug" maps to NONE, not DEBUG. "NONE" itself falls through
         * to the default branch.
         */
        private LogLevel getLogLevel(String logLevel) {
            if (!TextUtils.isEmpty(logLevel)) {
                switch (logLevel) {
                    case "INFO":
                        return LogLevel.INFO;
                    case "DEBUG":
                        return LogLevel.DEBUG;
                    case "ERROR":
                        return LogLevel.ERROR;
                    case "WARNING":
                        return LogLevel.WARNING;
                    default:
                        return LogLevel.NONE;
                }
            }
            return LogLevel.NONE;
        }

        /**
         * Sets the name of the created log files' directory.
         *
         * @param appDirectoryName The directory name
         * @return The updated Builder object
         */
        public Builder appDirectoryName(String appDirectoryName) {
            // Null or empty input keeps the previous name. Whitespace is removed, so "My Logs"
            // becomes "MyLogs".
            if (!TextUtils.isEmpty(appDirectoryName)) {
                this.appDirectoryName = appDirectoryName.replaceAll("\\s+", "");
            }
            return this;
        }

        /**
         * Sets the parent path of the log files' directory.
         *
         * @param appDirectoryParentPath The parent path
         * @return The updated Builder object
         */
        public Builder appDirectoryParentPath(String appDirectoryParentPath) {
            // No check is made here; null is stored as given and is also the default.
            this.appDirectoryParentPath = appDirectoryParentPath;
            return this;
        }

        /**
         * Creates a new LoggerConfiguration object using a Builder object as a parameter.
         *
         * @return A new {@code LoggerConfiguration} object
         */
        public LoggerConfiguration build() {
            // Each call builds an independent configuration from the Builder's current state, so
            // the Builder can be reused.
            return new LoggerConfiguration(this);
        }

        /**
         * Defines the debuggableMode field.
         *
         * @param debuggableMode true if the debuggableMode field will be used or false otherwise
         * @return The updated Builder object
         */
        public Builder debuggableMode(boolean debuggableMode) {
            this.debuggableMode = debuggableMode;
            return this;
        }

        /**
         * Sets the fallbackLogPrinter field.
         * <p>
         * This fallback log printer must implement the {@link FallbackLogPrinter} Interface.
         * <p>
         * In the FallbackLogPrinter configuration you can even tell that you don't want logs to appear
         * anywhere - in case you don't want to see the logger messages - by just printing nothing
         * (see example).
         *
         * <pre>
         * {@code
         * Logger.init(new LoggerConfiguration.Builder()
         *     .debuggableMode(true)
         *     .fallbackLogPrinter(new FallbackLogPrinter() {
         *
         *          public void fallbackLog(LogLevel l, String t, String m) {
         *              // Nothing to do
         *          }
         *
         *      })
         *     .build()
         * );
         * }
         * </pre>
         *
         * @param fallbackLogPrinter An instance of a class implementing the {@link FallbackLogPrinter}
         *                           Interface
         * @return The updated Builder object
         */
        public Builder fallbackLogPrinter(FallbackLogPrinter fallbackLogPrinter) {
            this.fallbackLogPrinter = fallbackLogPrinter;
            return this;
        }

        /**
         * Gets the name of the created log files' directory.
         *
         * @return The directory name
         */
        public String getAppDirectoryName() {
            return appDirectoryName;
        }

        /**
         * Gets the parent path of the log files' directory.
         *
         * @return The parent path
         */
        public String getAppDirectoryParentPath() {
            return appDirectoryParentPath;
        }

        /**
         * Gets the application verbosity log level.
         *
         * @return The VERBOSITY level
         */
        public LogLevel getApplicationLogLevel() {
            return applicationLogLevel;
        }

        /**
         * Gets the fallback log printer.
         *
         * @return The FallbackLogPrinter
         */
        public FallbackLogPrinter getFallbackLogPrinter() {
            return fallbackLogPrinter;
        }

        /**
         * Gets the value of the header content.
         *
         * @return The header content.
         */
        public String getHeaderContent() {
            return headerContent;
        }

        /**
         * Gets the prefixes for ignored classes.
         *
         * @return the prefixes for ignored classes
         */
        public String[] getIgnoredLoggerClasses() {
            // Returns a copy so callers cannot change the Builder's array. Null stays null.
            return (ignoredLoggerClasses != null)
                    ? Arrays.copyOf(ignoredLoggerClasses, ignoredLoggerClasses.length)
                    : null;
        }

        public IOFileStrategy getIoFileStrategy() {
            return ioFileStrategy;
        }

        /**
         * Gets the date format of the logs.
         *
         * @return The configured date format.
         */
        public String getLoggerDateFormat() {
            return loggerDateFormat;
        }

        /**
         * Gets the maximum number of created log files.
         *
         * @return The maximum number of created log files
         */
        public int getMaxNumberOfFiles() {
            return maxNumberOfFiles;
        }

        /**
         * Gets the maximum number of generated VoIP report files.
         *
         * @return The maximum number of generated VoIP report files
         */
        public int getMaxNumberOfVoipReportFile() {
            return maxNumberOfVoipReportFile;
        }

        /**
         * Gets the maximum number of separately archived log files.
         *
         * @return The maximum number of separately archived log files
         */
        public int getMaxNumberOfZipFiles() {
            return maxNumberOfZipFiles;
        }

        /**
         * Gets the maximum size of a single log file; default is 1024 * 1024 * 5
         *
         * @return The maximum size of a single log file
         */
        public long getMaxSizeForSingleFileLog() {
            return maxSizeForSingleFileLog;
        }

        /**
         * Gets the max size of VOIP Log files
         *
         * @return the max size of VOIP Log files
         */
        public long getMaxVoIPLogSize() {
            return maxVoIPLogSize;
        }

        /**
         * Gets the system verbosity log level.
         *
         * @return The VERBOSITY level
         */
        public LogLevel getSipStackLogLevel() {
            return sipStackLogLevel;
        }

        /**
         * Gets the logger tag.
         *
         * @return The logger tag
         */
        public String getTag() {
            return tag;
        }

        /**
         * Gets the logger VoiP tag
         * Tag used to print VoIP log to Logcat
         *
         * @return the voIP logger tag
         */
        public String getVoIPTag() {
            return voipTag;
        }

        /**
         * Gets the voip verbosity log level.
         *
         * @return The VERBOSITY level
         */
        public LogLevel getVoipLogLevel() {
            return voipLogLevel;
        }

        /**
         * Sets the value for the header content.
         *
         * @param headerContent a String containing all the information we want.
         * @return The updated Builder object
         */
        public Builder headerContent(String headerContent) {
            this.headerContent = headerContent;
            return this;
        }

        /**
         * Defines the prefixes of the caller classes that should be ignored.
         *
         * @param element The prefixes of the ignored classes
         * @return The updated Builder object
         */
        public Builder ignoredLoggerClasses(String... element) {
            // Clones the array so later changes to the caller's array are not seen. Passing no
            // arguments stores an empty array, not null.
            this.ignoredLoggerClasses = (element != null) ? element.clone() : null;
            return this;
        }

        public Builder ioFileStrategy(IOFileStrategy ioFileStrategy) {
            this.ioFileStrategy = ioFileStrategy;
            return this;
        }

        /**
         * Whether or not this logger is in debuggable mode.
         *
         * @return true if the debuggable mode flag is enabled.
         */
        public boolean isDebuggableMode() {
            return debuggableMode;
        }

        /**
         * Whether to enable or not a filter that perform actions only on log messages sent to files.
         *
         * @return true if the filter is enabled
         */
        public boolean isEnableLogToFileFilter() {
            return enableLogToFileFilter;
        }

        /**
         * Return whether the logClassMethodNameEnabled property is set to true or false.
         *
         * @return the value of the logClassMethodNameEnabled property.
         */
        public boolean isLogClassMethodNameEnabled() {
            return logClassMethodNameEnabled;
        }

        /**
         * Whether to write the class and method name of the caller in each log.
         *
         * @param logClassMethodNameEnabled true to write them
         * @return The updated Builder object
         */
        public Builder logClassMethodNameEnabled(boolean logClassMethodNameEnabled) {
            this.logClassMethodNameEnabled = logClassMethodNameEnabled;
            return this;
        }

        /**
         * Whether to enable or not a filter performed on log messages sent to files.
         *
         * @param enableLogToFileFilter true to enable this filter
         * @return The updated Builder object
         */
        public Builder logToFileFilter(boolean enableLogToFileFilter) {
            this.enableLogToFileFilter = enableLogToFileFilter;
            return this;
        }

        /**
         * Defines the formatted date that will be displayed when writing a log.
         *
         * @param loggerDateFormat A valid date format string that follows the SimpleDateFormat() rules
         * @return The updated Builder object
         */
        public Builder loggerDateFormat(String loggerDateFormat) {
            this.loggerDateFormat = loggerDateFormat;
            return this;
        }

        /**
         * Sets the maximum number of created log files.
         *
         * @param maxNumberOfFiles The maximum number of created log files
         * @return The updated Builder object
         */
        public Builder maxNumberOfFiles(int maxNumberOfFiles) {
            // No bounds check is made, so zero or negative values are stored as given.
            this.maxNumberOfFiles = maxNumberOfFiles;
            return this;
        }

        /**
         * Sets the maximum number of generated VoIP Report archive logs.
         *
         * @param numberOfFiles The maximum number of generated VoIP Report archive
         * @return The updated Builder object
         */
        public Builder maxNumberVoIPReportFile(int numberOfFiles) {
            this.maxNumberOfVoipReportFile = numberOfFiles;
            return this;
        }

        /**
         * Defines the maximum size of a single log file.
         * <p>
         * The maximum size of the log files is actually equal to the product of the values of
         * {@code maxSizeForSingleFileLog} and {@code maxNumberOfFiles}.
         *
         * @param maxSizeForSingleFileLog The maximum size of the log files in bytes
         * @return The updated Builder object
         */
        public Builder maxSizeForSingleFileLog(long maxSizeForSingleFileLog) {
            // Stored in bytes with no validation. The default is 5 * 1,048,576 = 5,242,880 bytes.
            this.maxSizeForSingleFileLog = maxSizeForSingleFileLog;
            return this;
        }

        /**
         * Sets the max size of a VoIP Logs file.
         *
         * @param size The maximum size of a VoIP Logs file in bytes
         * @return The updated Builder object
         */
        public Builder maxVoIPLogSize(long size) {
            this.maxVoIPLogSize = size;
            return this;
        }

        /**
         * Defines the global log tag.
         * <p>
         * This tag will be used in every message displayed in logger.
         *
         * @param tag The tag to set
         */
        public void setTag(String tag) {
            // Unlike tag(String), this setter accepts null or empty values and returns nothing.
            this.tag = tag;
        }

        /**
         * Defines the global logger's tag used to print VoIP log to Logcat
         * <p>
         * This voipTag will be used in every message displayed in logger when VoIP log is printed.
         *
         * @param voipTag The tag to set
         */
        public void setVoIPTag(String voipTag) {
            // Unlike voipTag(String), this setter accepts null or empty values.
            this.voipTag = voipTag;
        }

        /**
         * Defines the global log tag.
         * <p>
         * This tag will be used in every message displayed in logger.
         *
         * <p>
         * If the tag parameter value is invalid (null or empty string), the new tag value will not
         * be set.
         *
         * @param tag The tag to set
         * @return The updated Builder object
         */
        public Builder tag(String tag) {
            // Null or empty input is ignored, so the tag never becomes empty through this method.
            if (!TextUtils.isEmpty(tag)) {
                this.tag = tag;
            }
            return this;
        }

        /**
         * Defines the logger's tag used to print VoIP log to Logcat
         * <p>
         * This voipTag will be used in every message displayed in logger when VoIP log is printed.
         *
         * <p>
         * If the tag parameter value is invalid (null or empty string), the new tag value will not
         * be set.
         *
         * @param voipTag The tag to set
         * @return The updated Builder object
         */
        public Builder voipTag(String voipTag) {
            if (!TextUtils.isEmpty(voipTag)) {
                this.voipTag = voipTag;
            }
            return this;
        }
    }
}
