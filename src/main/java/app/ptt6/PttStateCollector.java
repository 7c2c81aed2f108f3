/*
 * Flow collector that casts each emitted value to PttState, logs its type, and hands the whole
 * state to the PTT button's renderState, returning Unit without suspending.
 */
package app.ptt6;

import android.util.Pair;

import androidx.annotation.Nullable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import logging.LogHelper;
import app.ptt3.PttState;
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class PttStateCollector implements FlowCollector {
    public final MvvmPTTButton view;

    public PttStateCollector(MvvmPTTButton view) {
        super();
        this.view = view;
    }

    @Nullable
    @Override
    public Object emit(Object value, Continuation $completion) {
        final PttState pttState = (PttState) value;

        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("MvvmPTTButton", "onLifecycleOwnerAttached");
        // Reading pttState.type means a null emitted value throws NullPointerException before the
        // view is updated.
        LogHelper.logValue("pttStateFlow :  ", pttState.type, delegate, pair, "VOIP_PTT");

        view.renderState(pttState);

        return Unit.INSTANCE;
    }
}
