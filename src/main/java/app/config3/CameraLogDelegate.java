/*
 * Routes camera library log calls to STWLoggerHelper.LOGGER at debug, error and info level,
 * prefixing tags with "CAMERA|".
 */
package app.config3;

import android.util.Pair;

import app.camera.CameraLogger;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class CameraLogDelegate implements CameraLogger {
    @Override // app.camera.CameraLogger
    public final void debug(String str, String str2) {
        // String.concat throws NullPointerException when the tag is null, where + would have
        // logged "CAMERA|null".
        STWLoggerHelper.LOGGER.d(Pair.create("MainApplication", "setupCameraLibLogger"), "CAMERA|".concat(str), str2);
    }

    @Override // app.camera.CameraLogger
    public final void error(String str, String str2) {
        // Error carries no Throwable here; only the message strings reach LOGGER.e.
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setupCameraLibLogger"), "CAMERA|".concat(str), str2);
    }

    @Override // app.camera.CameraLogger
    public final void info(String str, String str2) {
        STWLoggerHelper.LOGGER.i(Pair.create("MainApplication", "setupCameraLibLogger"), "CAMERA|".concat(str), str2);
    }
}
