/*
 * Flow collector that casts each emitted value to PttInstantReplayState, logs it, and hands it to
 * the PTT button's handleEvent, returning Unit without suspending.
 */
package app.ptt6;

import android.util.Pair;

import androidx.annotation.Nullable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import app.ptt3.PttInstantReplayState;
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class InstantReplayCollector implements FlowCollector {
    public final MvvmPTTButton view;

    public InstantReplayCollector(MvvmPTTButton view) {
        super();
        this.view = view;
    }

    @Nullable
    @Override
    public Object emit(Object value, Continuation $completion) {
        // A value of another type throws ClassCastException before logging, while null casts
        // without error and is logged as "null".
        final PttInstantReplayState instantReplayState = (PttInstantReplayState) value;

        STWLoggerHelper.LOGGER.d(Pair.create("MvvmPTTButton", "onLifecycleOwnerAttached"), "VOIP_PTT",
                "instantReplayState :  " + instantReplayState);

        view.handleEvent(instantReplayState);

        return Unit.INSTANCE;
    }
}
