/*
 * Deferred phase-1 step that passes its saved Bundle to restoreState on the holder's callbacks,
 * cast to LifecycleCallbacks.
 */
package app.lifecycle;

import Dh.BaseRequest;

import android.os.Bundle;

public final class StateRestoreTask implements LifecycleTask {
    public final BaseRequest holder;
    public final Bundle savedState;

    public StateRestoreTask(BaseRequest holder2, Bundle bundle) {
        this.holder = holder2;
        this.savedState = bundle;
    }

    @Override
    public final int getPhase() {
        return 1;
    }

    @Override
    public final void execute() {
        ((LifecycleCallbacks) this.holder.callbacks).restoreState(this.savedState);
    }
}
