/*
 * Forwards floor-granted timer progress to the repository: each tick writes its progress into
 * priorityState, and stopping the timer logs and writes 0, so collectors of that flow see the
 * countdown end at zero.
 */
package ptt;

import kotlinx.coroutines.flow.MutableStateFlow;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.FloorGrantedPercentProgressObserver;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class FloorProgressObserver implements FloorGrantedPercentProgressObserver {
    public final PttRepository repository;

    public FloorProgressObserver(PttRepository pttRepo) {
        repository = pttRepo;
    }

    @Override
    public final void onPocFloorTimerGrantedStopped() {
        STWLoggerHelper.LOGGER.d(Pair.create("PttRepository", "onPocFloorTimerGrantedStopped"), "VOIP_PTT",
                "currentProgress : 0");
        MutableStateFlow priorityState = repository.priorityState;
        Integer num = 0;
        priorityState.setValue(num);
    }

    @Override
    public final void onTick(int progress) {
        MutableStateFlow priorityState = repository.priorityState;
        // The int is boxed because the state flow holds objects.
        Integer value = progress;
        priorityState.setValue(value);
    }
}
