package com.dormeren.smartms.lib.core.api.environment.logger;

import app.callback.SwitchCallbackAdapter;

import app.dispatch.ActionTask;

import app.dispatch3.DispatchLambda;

import app.async.tasks.SdkConfigurationManager;

import app.dispatch5.DatabaseExportTask;
import app.dispatch5.ReportUploadCallback;
import app.dispatch5.TaskRunnable;
import app.dispatch5.AttachmentUploader;

import app.media.StringUtil;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import app.prefs.PreferenceStoreFactory;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.List;

import app.di.PreferenceStore;

import account.AccountManager;

/**
 * Helper used to manage the SDK logs.
 * This Helper could also be used to create reports with log files as attachments.
 */
public class STWLoggerHelper {

    /**
     * Shared instance through which SDK code logs with a tag pair, source class and message.
     */
    public static final LoggerDelegate LOGGER = new LoggerDelegate();

    private STWLoggerHelper() {
    }

    /**
     * Send logs file in report.
     *
     * @param appContext Application context for the report.
     * @param subject  Subject for the report.
     * @param body     Body contents for the report.
     * @param uris     URIs to include in the report.
     * @param callback Callback notified about the report creation and upload
     */
    public static void createReport(Context appContext, String subject, String body,
                                    List<Uri> uris, ReportCallback callback) {
        // The uploader singleton is fetched first so the upload callback can be built before the
        // export starts.
        AttachmentUploader uploader = AttachmentUploader.getInstance();
        ReportUploadCallback reportUploadCallback = new ReportUploadCallback(uploader, callback, appContext);
        String accountPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(appContext);
        // A missing account number becomes an empty string so the export always receives a
        // non-null value.
        String phoneNumber = accountPhoneNumber == null ? "" : accountPhoneNumber;
        // onStart fires before the asynchronous export so the caller hears of the start before any
        // progress or completion.
        reportUploadCallback.onStart();
        DispatchLambda onFinish = new DispatchLambda(2, appContext, reportUploadCallback);
        Logger.exportLogFileCallback(appContext, phoneNumber, subject, body, uris, result -> {
            onFinish.invoke(result);
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Stores the SDK debuggable mode flag.
     *
     * @param enable : 'true' to enable the debuggable mode and 'false' to
     *               disable it.
     */
    public static void debuggableMode(Context context, boolean enable) {
        // These getInstance calls ensure both singletons exist before the flag is stored; their
        // return values are not used.
        AttachmentUploader.getInstance();
        SdkConfigurationManager.getInstance();
        // The flag is kept as the text "true" or "false", not as a boolean preference.
        PreferenceStoreFactory.getPreferences(context).putString("sdk_debuggable_Mode", Boolean.toString(enable));
    }

    /**
     * Enable or disable file logging fot all SDK layers.
     *
     * @param context Application context.
     * @param enable  True for enable, False for disable.
     */
    public static void enableLogs(Context context, boolean enable) {
        AttachmentUploader.getInstance();
        // The live logger is switched first, then the choice is persisted, then the VoIP layer
        // rereads the stored configuration, so it must come after the write.
        Logger.enableFileLog(enable);
        // Stored as a string, yet isDebugModeEnabled reads this key with getBoolean.
        AccountManager.getPreferences(context).putString("enable_log_to_file_filter", Boolean.toString(enable));
        VoipSessionManager.getInstance();
        VoipSessionManager.configureVoipLogLevel(context);
    }

    /**
     * Export a local DB to a temporary file.
     *
     * @param context  Application context.
     * @param callback Async callback, triggers when finished exporting data.
     */
    public static void exportLocalDB(Context context, final LoggerCallback<List<Uri>> callback) {
        AttachmentUploader uploader = AttachmentUploader.getInstance();
        // The callback is optional; with null, the export still runs on the new thread without
        // notifications.
        if (callback != null) {
            callback.onStart();
        }
        // Each call starts a new unpooled thread, so repeated calls run exports concurrently.
        new Thread(new DatabaseExportTask(uploader, context, callback)).start();
    }

    /**
     * Extract crash stack traces in a temporary file.
     *
     * @param context  Application context.
     * @param callback Async callback that triggers when the extraction is finished
     *                 with the result.
     */
    public static void extractCrashStackTraces(Context context, final LoggerCallback<List<Uri>> callback) {
        AttachmentUploader uploader = AttachmentUploader.getInstance();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new ActionTask(14, uploader, callback)).start();
    }

    /**
     * Extract local preferences to a temporary file.
     *
     * @param context  Application context.
     * @param callback Async callback, triggers when finished extracting data.
     */
    public static void extractLocalPrefs(Context context, final Callback<List<Uri>> callback) {
        AttachmentUploader uploader = AttachmentUploader.getInstance();
        if (callback != null) {
            callback.onStart();
        }
        // Unlike the other extract methods, this callback also exposes doInBackground.
        new Thread(new TaskRunnable(uploader, context, 0, callback)).start();
    }

    /**
     * Extract log files to a temporary file.
     *
     * @param context  Application context.
     * @param callback Async callback to be triggered after the log extraction.
     */
    public static void extractLogs(Context context, final LoggerCallback<List<Uri>> callback) {
        AttachmentUploader.getInstance();
        String accountPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context);
        String phoneNumber = accountPhoneNumber == null ? "" : accountPhoneNumber;
        if (callback != null) {
            callback.onStart();
        }
        // No subject, body or extra URIs are passed, so only log files are exported.
        DispatchLambda onFinish = new DispatchLambda(3, context, callback);
        Logger.exportLogFileCallback(context, phoneNumber, null, null, null, result -> {
            onFinish.invoke(result);
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Sets the logger that receives the log messages as fallback, null removes it.
     */
    public static void fallbackLogger(STWFallbackLogger fallbackLogger) {
        AttachmentUploader.getInstance();
        SdkConfigurationManager configurationManager = SdkConfigurationManager.getInstance();
        // A null logger clears both the stored adapter and the one installed in Logger.
        if (fallbackLogger == null) {
            configurationManager.fallbackPrinter = null;
            Logger.fallbackLogPrinter(null);
        } else {
            // An existing adapter is reused, so a later non-null logger does not replace the one
            // wrapped first; only passing null resets it.
            if (configurationManager.fallbackPrinter == null) {
                configurationManager.fallbackPrinter = new SwitchCallbackAdapter(fallbackLogger, 3);
            }
            Logger.fallbackLogPrinter(configurationManager.fallbackPrinter);
        }
    }

    /**
     * Stores and applies the application log level.
     *
     * @param context   Application context.
     * @param logLevel the log level that you want to set for your application loggers
     */
    public static void initApplicationLogLevel(Context context, LogLevel logLevel) {
        AttachmentUploader.getInstance();
        SdkConfigurationManager.getInstance();
        // logLevel must not be null; an empty name skips both storing and applying.
        String name = logLevel.getName();
        if (!StringUtil.isEmpty(name)) {
            PreferenceStoreFactory.getPreferences(context).putString("sdk_application_log_level", name);
            // The stored name is reapplied through resolveLogLevel; when that returns null the raw
            // name is used as is.
            LogLevel resolvedLevel = AccountManager.getConfigLogLevel(context, name);
            Logger.applicationLogLevel(resolvedLevel != null ? resolvedLevel.getName() : name);
        }
    }

    /**
     * Stores the log header file of the SDK.
     *
     * @param context          Application context.
     * @param logHeaderFileUri the log header file.
     */
    public static void initLogHeaderFile(Context context, String logHeaderFileUri) {
        AttachmentUploader.getInstance();
        SdkConfigurationManager.getInstance();
        // The URI is stored unchecked, null included.
        PreferenceStoreFactory.getPreferences(context).putString("sdk_log_header_file", logHeaderFileUri);
    }

    /**
     * Stores and applies the sip stack log level.
     *
     * @param context   Application context.
     * @param sipStackLogLevel the log level that you want to set for your sip stack logger
     */
    public static void initSipStackLogLevel(Context context, LogLevel sipStackLogLevel) {
        AttachmentUploader.getInstance();
        SdkConfigurationManager.getInstance();
        String name = sipStackLogLevel.getName();
        if (!StringUtil.isEmpty(name)) {
            PreferenceStoreFactory.getPreferences(context).putString("sdk_sip_stack_log_level", name);
            LogLevel resolvedLevel = AccountManager.getConfigLogLevel(context, name);
            Logger.sipStackLogLevel(resolvedLevel != null ? resolvedLevel.getName() : name);
        }
    }

    /**
     * Stores the VoIP log level.
     *
     * @param context   Application context.
     * @param voipLogLevel the log level that you want to set for your VoIP logger
     */
    public static void initVoIPLogLevel(Context context, LogLevel voipLogLevel) {
        AttachmentUploader.getInstance();
        SdkConfigurationManager.getInstance();
        // Only stored here; unlike the application and SIP levels, nothing is applied to Logger
        // immediately.
        String name = voipLogLevel.getName();
        if (!StringUtil.isEmpty(name)) {
            PreferenceStoreFactory.getPreferences(context).putString("sdk_voip_log_level", name);
        }
    }

    /**
     * Check if the file logging is enabled or the local log level is set to DEBUG.
     *
     * @param context Application context.
     * @return True or false depending on the log level and file logger.
     */
    public static boolean isDebugModeEnabled(Context context) {
        AttachmentUploader.getInstance();
        boolean enabled;
        // File logging on means debug mode on whatever the level; otherwise only a level exactly
        // equal to "DEBUG" counts.
        if (!AccountManager.getPreferences(context).getBoolean("enable_log_to_file_filter", false)) {
            SdkConfigurationManager.getInstance();
            enabled = SdkConfigurationManager.getLogLevel(context).equals("DEBUG");
        } else {
            enabled = true;
        }
        return enabled;
    }

    public static class LoggerDelegate {
        public void e(Pair<String, String> tag, String sourceClass, String message) {
            Logger.e(tag, sourceClass, message);
        }

        public void e(Pair<String, String> tag, Throwable throwable, String sourceClass, String message) {
            Logger.e(tag, throwable, sourceClass, message);
        }

        public void i(Pair<String, String> tag, String sourceClass, String message) {
            Logger.i(tag, sourceClass, message);
        }

        public void w(Pair<String, String> tag, String sourceClass, String message) {
            Logger.w(tag, sourceClass, message);
        }

        public void d(Pair<String, String> tag, String sourceClass, String message) {
            Logger.d(tag, sourceClass, message);
        }

        /** The message is built by the caller's lambda at the time of the call. */
        public void d(Pair<String, String> tag, String sourceClass, kotlin.jvm.functions.Function0<String> message) {
            Logger.d(tag, sourceClass, message.invoke());
        }

        public void w(Pair<String, String> tag, String sourceClass, kotlin.jvm.functions.Function0<String> message) {
            Logger.w(tag, sourceClass, message.invoke());
        }

        public void i(Pair<String, String> tag, String sourceClass, kotlin.jvm.functions.Function0<String> message) {
            Logger.i(tag, sourceClass, message.invoke());
        }

        public void e(Pair<String, String> tag, String sourceClass, kotlin.jvm.functions.Function0<String> message) {
            Logger.e(tag, sourceClass, message.invoke());
        }

        /** Verbose messages; Logger has no level below debug, so they are written at debug. */
        public void v(Pair<String, String> tag, String sourceClass, String message) {
            Logger.d(tag, sourceClass, message);
        }
    }

    /**
     * Used by extractLocalPrefs; the work itself is supplied through doInBackground.
     */
    public interface Callback<Result> {
        void onStart();

        Result doInBackground();

        void onFinish(Result result);
    }

    /**
     * Start and finish notifications only; the task supplies the result.
     */
    public interface LoggerCallback<Result> {
        void onStart();

        void onFinish(Result result);
    }

}
