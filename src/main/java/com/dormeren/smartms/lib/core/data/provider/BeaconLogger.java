package com.dormeren.smartms.lib.core.data.provider;

import android.util.Log;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.beacon.BeaconScanner;

/**
 * Logger given to the beacon library (LogManager.setLogger): forwards its messages at or above the
 * minimum level (android.util.Log levels) to the app log under the "BEACON" tag.
 */
public final class BeaconLogger implements org.altbeacon.beacon.logging.Logger {

    private final BeaconScanner beaconMonitor;
    private final int minLevel;

    public BeaconLogger(BeaconScanner beaconMonitor, int minLevel) {
        this.beaconMonitor = beaconMonitor;
        this.minLevel = minLevel;
    }

    private void log(int level, Throwable t, String tag, String message, Object... args) {
        if (level < minLevel) {
            return;
        }
        Pair<String, String> classMethodName = Pair.create("BeaconLogger", tag);
        String text = BeaconScanner.formatMessage(message, args);
        if (level >= Log.ERROR) {
            Logger.e(classMethodName, t, "BEACON", text);
        } else if (level == Log.WARN) {
            Logger.w(classMethodName, "BEACON", t != null ? text + " " + Log.getStackTraceString(t) : text);
        } else if (level == Log.INFO) {
            Logger.i(classMethodName, "BEACON", text);
        } else {
            Logger.d(classMethodName, "BEACON", text);
        }
    }

    @Override
    public void v(String tag, String message, Object... args) { log(Log.VERBOSE, null, tag, message, args); }

    @Override
    public void v(Throwable t, String tag, String message, Object... args) { log(Log.VERBOSE, t, tag, message, args); }

    @Override
    public void d(String tag, String message, Object... args) { log(Log.DEBUG, null, tag, message, args); }

    @Override
    public void d(Throwable t, String tag, String message, Object... args) { log(Log.DEBUG, t, tag, message, args); }

    @Override
    public void i(String tag, String message, Object... args) { log(Log.INFO, null, tag, message, args); }

    @Override
    public void i(Throwable t, String tag, String message, Object... args) { log(Log.INFO, t, tag, message, args); }

    @Override
    public void w(String tag, String message, Object... args) { log(Log.WARN, null, tag, message, args); }

    @Override
    public void w(Throwable t, String tag, String message, Object... args) { log(Log.WARN, t, tag, message, args); }

    @Override
    public void e(String tag, String message, Object... args) { log(Log.ERROR, null, tag, message, args); }

    @Override
    public void e(Throwable t, String tag, String message, Object... args) { log(Log.ERROR, t, tag, message, args); }
}
