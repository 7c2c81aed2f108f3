package bluetooth;

import app.camera3.EventObservers;
import app.lazy.CacheWrapper;
import callback.Callback;

/**
 * Shared static state for BLE operations: connect and disconnect callbacks, scan flag, read and
 * write queues.
 */
public abstract class BleRegistry {

    public static  Callback connectCallback;
    public static  Callback disconnectCallback;
    public static boolean scanning = false;
    public static final CacheWrapper readQueue = new CacheWrapper(new EventObservers(2));
    public static final CacheWrapper writeQueue = new CacheWrapper(new EventObservers(3));
    public static Object lock;

}
