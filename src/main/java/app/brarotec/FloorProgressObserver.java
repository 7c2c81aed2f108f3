/*
 * Forwards floor-granted progress ticks into the repository's get_participantCount state. Each
 * tick value is written as it arrives, and 0 is written when the floor timer stops, so observers
 * see the progress reset.
 */
package app.brarotec;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.FloorGrantedPercentProgressObserver;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class FloorProgressObserver implements FloorGrantedPercentProgressObserver {
    public final DMChannelRepository this$0;

    public FloorProgressObserver(DMChannelRepository dMChannelRepository) {
        this.this$0 = dMChannelRepository;
    }

    @Override
    public final void onPocFloorTimerGrantedStopped() {
        STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "onPocFloorTimerGrantedStopped"), "VOIP_PTT", "currentProgress : 0");
        // Stopping both logs and resets the value; for example, after ticks 40 and 70 the value
        // drops to 0.
        this.this$0.get_participantCount().setValue(0);
    }

    @Override
    public final void onTick(int i) {
        this.this$0.get_participantCount().setValue(Integer.valueOf(i));
    }
}
