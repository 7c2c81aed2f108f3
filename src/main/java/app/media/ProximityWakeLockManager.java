/*
 * Holds one proximity wake lock for a context and switches it on request. The constructor creates
 * the lock and looks up WakeLock.release(int) by reflection. setProximityWakeLock acquires the
 * lock at most once and releases it only through that reflected method, passing a flag chosen from
 * wait.
 */
package app.media;

import android.content.Context;
import android.os.PowerManager;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.lang.reflect.Method;

public final class ProximityWakeLockManager {
    public Method releaseMethod = null;
    public PowerManager.WakeLock wakeLock = null;
    public ProximityWakeLockManager(Context mContext) {

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A proximity wake lock turns the screen off while the proximity sensor reports
            // something near; wakeLock stays null when no PowerManager is returned.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "y0");
        }
        if (null != wakeLock) {
            try {
                Class<? extends PowerManager.WakeLock> wakeLockClass = wakeLock.getClass();
                releaseMethod = wakeLockClass.getDeclaredMethod("release", Integer.TYPE);
            } catch (Exception e) {
                Logger.e(Pair.create("ProximitySensorManager", "y0"),
                        "y0", "Failed to get release method.");
            }
        }
    }

    public void setProximityWakeLock(boolean acquire, boolean wait) {
        if (wakeLock != null) {
            synchronized (wakeLock) {
                if (acquire) {
                    // Wake locks are reference counted by default, so the isHeld check keeps one
                    // acquire matched by one release; locking on wakeLock makes check and change
                    // one step.
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                } else {
                    if (wakeLock.isHeld()) {
                        if (releaseMethod != null) {
                            try {
                                // wait true passes 0 and false passes 1; a failed call is only
                                // logged.
                                releaseMethod.invoke(wakeLock, wait ? 0 : 1);
                            } catch (Exception e) {
                                Logger.e(Pair.create("ProximitySensorManager",
                                        "setProximityWakeLock"), "y0", "Wake lock release failed");
                            }
                        }
                    }
                }
            }
        }
    }


}
