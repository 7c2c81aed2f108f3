/*
 * Wraps a proximity screen-off wake lock from PowerManager and switches it through one entry
 * point. The constructor creates the lock and looks up its release(int) method by reflection.
 * setWakeLockHeld then acquires or releases the lock while synchronized on the wake-lock object.
 * Without a PowerManager, wakeLock stays null and every call does nothing.
 */
package app.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.lang.reflect.Method;

public final class ProximityWakeLock {

    public PowerManager.WakeLock wakeLock = null;
    public Method releaseMethod;

    public ProximityWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null)
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "");
        if (wakeLock != null) {
            // release(int) is looked up reflectively so that a release flag can be passed
            try {
                releaseMethod = wakeLock.getClass().getDeclaredMethod("release", Integer.TYPE);
            } catch (Exception e) {
                // A failed lookup is only logged: releaseMethod stays null and construction still
                // succeeds.
                STWLoggerHelper.LOGGER.e(Pair.create("ProximitySensorManager", ""), "",
                        "Failed to get release method.");
            }
        }
    }

    public void setWakeLockHeld(boolean isHeld, boolean whileProximityNear) {
        if (wakeLock != null) {
            // Synchronizing on the wake lock makes the isHeld check and the acquire or release
            // that follows it a single step for concurrent callers.
            synchronized (wakeLock) {
                if (isHeld) {
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                } else {
                    if (wakeLock.isHeld() && releaseMethod != null) {
                        try {
                            // The flag comes out as 0 when whileProximityNear is true and as 1
                            // when it is false.
                            releaseMethod.invoke(wakeLock, (whileProximityNear ? 0 : 1));
                        } catch (Exception e) {
                            STWLoggerHelper.LOGGER.e(Pair.create("ProximitySensorManager", "setProximityWakeLock"),
                            "", "Wake lock release failed");
                        }
                    }
                }
            }
        }
    }
}
