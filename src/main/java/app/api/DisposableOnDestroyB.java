/*
 * Ties the held subscription to a lifecycle: on ON_DESTROY it is disposed, but only once this
 * object has been added as an observer of that lifecycle.
 */
package app.api;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.call.dispatch.ListenerSubscription;

public final class DisposableOnDestroyB implements LifecycleObserver {

    public final ListenerSubscription disposable;

    public DisposableOnDestroyB(ListenerSubscription disposable) {
        this.disposable = disposable;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        disposable.dispose();
    }
}
