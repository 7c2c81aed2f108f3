package app.dispatch5;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api.environment.logger.ReportCallback;
import com.dormeren.smartms.scheduling.ui.SchedulingUIHelper;
import com.dormeren.smartms.scheduling.ui.SchedulingUIHelper$showReminderPopUp$1;
import com.dormeren.smartms.scheduling.ui.fragment.SchedulingFragment;
import com.dormeren.smartms.scheduling.ui.fragment.SchedulingFragment$showReminderPopUp$1;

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
            case 0: {

                ReportCallback callback = (ReportCallback) target;
                // A null callback is tolerated, and the action still returns the unit value.
                if (callback != null) callback.onCompleted(size);

                return Unit.INSTANCE;
            }
            case 1: {

                SchedulingUIHelper this$0 = (SchedulingUIHelper) target;
                return SchedulingUIHelper$showReminderPopUp$1.handle(this$0, size);
            }
            default: {

                SchedulingFragment this$0 = (SchedulingFragment) target;
                return SchedulingFragment$showReminderPopUp$1.handle(this$0, size);
            }
        }
    }
}
