/*
 * Deferred attach step: when it runs, it passes the stored activity and both bundles to the
 * holder's callbacks, cast to LifecycleCallbacks.
 */
package app.lifecycle;

import Dh.BaseRequest;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityAttachTask implements LifecycleTask {
    public final BaseRequest holder;
    public final Activity activity;
    public final Bundle savedState;
    public final Bundle arguments;

    public ActivityAttachTask(BaseRequest holder, Activity activity, Bundle bundle, Bundle arguments2) {
        this.holder = holder;
        this.activity = activity;
        this.savedState = bundle;
        this.arguments = arguments2;
    }

    /**
     * Phase 0 is the lowest number among these tasks; the others are restore 1, view 2, start 4
     * and resume 5.
     */
    @Override
    public final int getPhase() {
        return 0;
    }

    @Override
    public final void execute() {
        ((LifecycleCallbacks) this.holder.callbacks).attach(this.activity, this.savedState, this.arguments);
    }
}
