package app.dispatch5;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api.environment.logger.ReportCallback;

/**
 * Small action whose behaviour depends on kind. Kind 0 reports completion with size to a
 * ReportCallback, kind 1 is for SchedulingUIHelper, and any other value is for SchedulingFragment.
 * target must match the kind or the cast fails.
 */
public final class CallbackAction implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;
    public final Object target;
    public final long size;
    public CallbackAction(Object target, long init, int kind) {
        this.kind = kind;
        this.target = target;
        this.size = init;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {

                ReportCallback callback = (ReportCallback) target;
                // A null callback is tolerated, and the action still returns the unit value.
                if (callback != null) callback.onCompleted(size);

                return Unit.INSTANCE;
            }
        }
    }
}
