/*
 * Keeps Bluetooth state shared across the process in static fields: connect and disconnect
 * callbacks, a scanning flag, a lock object, and two lazily created values that are built on first
 * access.
 */
package bluetooth;

import app.camera3.EventObservers;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BleRegistry {

    public static  Function0<Unit> connectCallback;
    public static  Function0<Unit> disconnectCallback;
    public static boolean scanning = false;
    public static final Lazy<Object> readQueue = LazyKt.lazy(new EventObservers(2));
    public static final Lazy<Object> writeQueue = LazyKt.lazy(new EventObservers(3));
    public static Object lock;

}
