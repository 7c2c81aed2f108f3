/*
 * Closes the create-meeting-room screen when the emitted availability flag turns false; it logs a
 * debug message first, and a true value leaves the screen open.
 */
package app.meetingroom.search;

import android.util.Pair;

import com.dormeren.smartms.call.features.meetingRoom.activities.CreateMeetingRoomActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class MeetingRoomAvailabilityCollector implements FlowCollector {

    public final CreateMeetingRoomActivity activity;

    public MeetingRoomAvailabilityCollector(CreateMeetingRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // The cast assumes the flow emits Booleans. Any other type throws ClassCastException, and
        // a null value throws NullPointerException when it is unboxed on the next line.
        Boolean available = (Boolean) value;
        if (!available) {
            STWLoggerHelper.LOGGER.d(Pair.create("CreateMeetingRoomActivity", "initAvailability"), "VOIP", "Meeting room feature is no more available");

            activity.finish();
        }

        // Returns Unit at once and never suspends, so the flow can send its next value straight
        // away.
        return Unit.INSTANCE;
    }

}
