/*
 * Defers one of two actions behind a Kotlin Function0: kind selects the action, target is the
 * object acted on, and size is the number passed to it.
 */
package app.dispatch5;

import kotlin.Unit;

import androidx.lifecycle.ViewModelProvider;

import com.dormeren.smartms.lib.core.api.environment.logger.ReportCallback;
import com.dormeren.smartms.scheduling.ui.fragment.SchedulingFragment;
import com.dormeren.smartms.scheduling.ui.viewmodel.ServiceOrderViewModel;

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
        // Kind 0 reports completion with size to a ReportCallback target and skips the call if the
        // target is null; every other kind casts target to SchedulingFragment.
        switch (this.kind) {
            case 0: {

                ReportCallback callback = (ReportCallback) target;
                if (callback != null) callback.onCompleted(size);

                return Unit.INSTANCE;
            }
            default: {
                // SchedulingFragment's reminder period (size), chosen once the notification
                // permission is granted, is stored through the fragment's own view model.
                new ViewModelProvider((SchedulingFragment) target).get(ServiceOrderViewModel.class).configureServiceOrderReminder(size);
                return Unit.INSTANCE;
            }
        }
    }
}
