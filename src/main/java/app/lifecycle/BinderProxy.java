/*
 * Binder proxy that hands its IBinder, string and int unchanged to BaseProxy.
 */
package app.lifecycle;

import Q7.BaseProxy;

import android.os.IBinder;

public final class BinderProxy extends BaseProxy implements ServiceBinder {
    public BinderProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
