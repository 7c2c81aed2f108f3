/*
 * Replaces the thread default uncaught-exception handler with itself and keeps the one it
 * replaced. On a crash it first ends the SIP session, all calls and the beacon service, then
 * gathers package and device details, adds the stack traces and writes the result to a crash file.
 * It then dispatches a crash event, and the previous handler runs unless that dispatch returned
 * true. A failure at any step skips the remaining steps, and the previous handler still runs.
 */
package crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import app.async.tasks.SdkConfigurationManager;
import app.beacon.BeaconScanner;
import app.media.DateUtil;
import app.media.FileUtils;
import app.storage.SecureFileStorage;

import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.logging.Loggers;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api_ktx.config.events.STWConfigurationEvents;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;

    /**
     * The handler that was the default before construction, which gets the crash whenever dispatch
     * is not true.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * device and package info written to the crash file
     */
    public final HashMap<String, String> deviceInfo = new HashMap<>();

    public CrashHandler() {
        // Must be read before the next line replaces it, otherwise this handler would record
        // itself as the previous handler.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.i(Pair.create("CrashHandler", "uncaughtException"), "APPLICATION", "start handle Exception");
        // Stays false unless the dispatch call returns, so any exception before it hands the crash
        // to the previous handler.
        boolean dispatch = false;
        try {
        // Sessions, calls and scanning are stopped first, so they are ended before the slower
        // reporting work starts.
        VoipSessionManager.getInstance().clearSIPSession();
        STWCallManager.getInstance().stopAllCalls(SdkEnvironment.sdkState.context);
        BeaconScanner.getInstance().stopBeaconService();
        // Set Dummy logger
        LogManager.setLogger(Loggers.empty());
        // Drops the scanner's manager after its service is stopped and its logging is silenced.
        BeaconScanner.getInstance().beaconManager = null;
        collectDeviceInfo(SdkEnvironment.sdkState.context);
        StringBuilder crashMessage = new StringBuilder();
        // HashMap order is unspecified, so the key=value lines appear in no fixed order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            crashMessage.append(key).append("=").append(value).append("\n");
        }
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        // After the top-level trace, each cause in the chain is printed again as its own full
        // trace.
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing the writer flushes the printed traces into the StringWriter before they are
        // read.
        printWriter.close();
        crashMessage.append(result.toString());
        saveCrashInfoToFile(crashMessage);
        // Only a true result stops the crash from reaching the previous handler.
        dispatch = SdkConfigurationManager.getInstance().dispatch(new STWConfigurationEvents.DispatcherCrashException(e));
        Logger.e(Pair.create("CrashHandler", "uncaughtException"), e, "APPLICATION", ConfigurationTextHelper.translate("dispatch event result : ", dispatch));
        } catch (Throwable ignored) {
            // dispatch stays false unless it already returned, so the previous handler still runs
        }
        if (!dispatch) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Fills deviceInfo with the app's version name, version code, package name and a formatted
     * date, then with every declared field of Build read by reflection.
     */
    private void collectDeviceInfo(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // A missing version name is stored as the text "null", so the map never holds a
                // null value here.
                String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                String versionCode = "" + packageInfo.versionCode;
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("applicationId", ctx.getPackageName());
                deviceInfo.put("FORMATTED_DATE", DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(Pair.create("CrashHandler", "collectDeviceInfo"), "APPLICATION", "an error occurred when collect package info", e);
        }

        // getDeclaredFields also returns non-public and non-static fields, and reading them can
        // throw, so each field has its own try and one failure does not stop the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                deviceInfo.put(field.getName(), field.get(null).toString());
                Logger.d(Pair.create("CrashHandler", "collectDeviceInfo"), "APPLICATION", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.e(Pair.create("CrashHandler", "collectDeviceInfo"), "APPLICATION", "an error occurred when collect crash info", e);
            }
        }
    }

    /**
     * Writes the report to the crash file, placing it after whatever the file already holds.
     */
    private void saveCrashInfoToFile(StringBuilder sb) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Baijing"), DateUtil.ENGLISH_LOCALE);

            Pair<Boolean, File> crashFileInfo = FileUtils.getOrCreateCrashFile(new Date(calendar.getTimeInMillis()));
            // A null result from the file helper means nothing is written for this crash.
            if (crashFileInfo == null)
                return;

            boolean crashFileExists = crashFileInfo.first;
            File crashFile = crashFileInfo.second;

            String fileData = "";

            // Old content is kept only when the file existed and reading it returned text, in
            // which case the new report goes after it.
            if (crashFileExists) {
                String fileContent = new SecureFileStorage().readContent(crashFile.getPath());
                if (fileContent != null)
                    fileData = fileContent.concat(sb.toString());
            }

            // When there was no old text, or the joined text is empty, the report alone is
            // written.
            if (fileData == null || fileData.length() == 0) {
                fileData = sb.toString();
            }

            if (fileData != null) {
                new SecureFileStorage().write(fileData.getBytes(), crashFile.getPath(), false);
            }

            String fileName = crashFile.getName();

        } catch (Exception e) {
            Logger.e(Pair.create("CrashHandler", "saveCrashInfoToFile"), e, "APPLICATION", "an error occurred while writing crash file..., content is : " + sb.toString());
        }

    }
}
