/*
 * One class for two deferred steps, chosen by phase. A phase of 0 runs onStart and reports phase
 * number 4; any other value runs onResume and reports 5.
 */
package app.lifecycle;

import Dh.BaseRequest;

public final class StartResumeTask implements LifecycleTask {
    public final int phase;
    public final BaseRequest holder;

    public StartResumeTask(BaseRequest holder2, int i) {
        this.phase = i;
        this.holder = holder2;
    }

    @Override
    public final int getPhase() {
        // Maps the constructor's selector to a phase number; for example, new StartResumeTask(h,
        // 0) reports 4 and new StartResumeTask(h, 1) reports 5.
        switch (this.phase) {
            case 0:
                return 4;
            default:
                return 5;
        }
    }

    @Override
    public final void execute() {
        switch (this.phase) {
            case 0:
                ((LifecycleCallbacks) this.holder.callbacks).onStart();
                return;
            default:
                ((LifecycleCallbacks) this.holder.callbacks).onResume();
                return;
        }
    }
}
