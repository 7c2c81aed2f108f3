/*
 * Flow collector that logs each emitted floor progress value and passes it as an int to the PTT
 * button's setAction, returning Unit without suspending.
 */
package app.ptt6;

import android.util.Pair;

import androidx.annotation.Nullable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import logging.LogHelper;
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class FloorProgressCollector implements FlowCollector {
    public final MvvmPTTButton view;

    public FloorProgressCollector(MvvmPTTButton view) {
        super();
        this.view = view;
    }

    @Nullable
    @Override
    public Object emit(Object value, Continuation $completion) {
        // Any Number is accepted and narrowed by intValue, so a Double of 2.7 becomes 2.
        final int floorProgress = ((Number) value).intValue();

        LogHelper.logValue("floorProgressFlow :  ", floorProgress, STWLoggerHelper.LOGGER,
                Pair.create("MvvmPTTButton", "onLifecycleOwnerAttached"), "VOIP_PTT");

        view.setAction(floorProgress);

        return Unit.INSTANCE;
    }
}
