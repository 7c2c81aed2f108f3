package app.voip5;

import android.util.Pair;

import app.callstate.ParticipantReached;
import app.callstate.ParticipantEvent;
import calling.ui.AmbientStoppedContract;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.Unit;

/**
 * Collector for participant UI-state events that logs every event and forwards those that are not
 * ParticipantReached to the view.
 */
public final class ParticipantUiStateCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final BaseGroupVoIPActivity owner;

    public ParticipantUiStateCollector(BaseGroupVoIPActivity baseGroupVoIPActivity) {
        this.owner = baseGroupVoIPActivity;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        // The cast throws ClassCastException if the emitted object is not a ParticipantEvent.
        ParticipantEvent event = (ParticipantEvent) obj;
        STWLoggerHelper.LOGGER.d(Pair.create("BaseGroupVoIPActivity", "initEvent"), "VOIP", "participantUiStateEvent: " + event);
        // ParticipantReached events are not passed on to the view
        if (!(event instanceof ParticipantReached)) {
            BaseVoipActivity owner = this.owner;
            ((AmbientStoppedContract) owner.getBaseVoipView()).onParticipantUpdate(event, owner);
        }
        // Returns at once, so the collector never suspends.
        return Unit.INSTANCE;
    }
}
