/*
 * Holds static wrappers for making an activity show over the lock screen and turn the screen on,
 * for creating a named shared-memory region, and for building a DelegateLastClassLoader.
 */
package app.util;

import android.app.Activity;
import android.os.SharedMemory;
import android.system.ErrnoException;

import dalvik.system.DelegateLastClassLoader;

public abstract class WindowLockUtil {
    /**
     * Has no body; calling it does nothing.
     */
    public static void noOp() {
    }

    public static void showOverLockScreen(Activity activity) {
        // Lets the activity appear over the keyguard without unlocking; it does not dismiss the
        // lock.
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }

    public static SharedMemory createSharedMemory(int size) throws ErrnoException {
        // Every region gets the same fixed name. A failed allocation throws ErrnoException, and a
        // size of zero or less is rejected.
        return SharedMemory.create("AshmemMemoryChunk", size);
    }

    public static DelegateLastClassLoader createDelegateClassLoader(ClassLoader parent, String classpath) {
        // The argument order is swapped relative to the constructor, which takes classpath first.
        // This loader searches classpath before asking parent.
        return new DelegateLastClassLoader(classpath, parent);
    }
}
