package app.meetingroom2;

import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.FlowKt;

import app.meetingroom.model.ContactKind;
import app.meetingroom.data.MeetingRoomsRepositoryImpl;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Holds the search filter state and rooms data state for the share screen, each exposed through a
 * wrapper around its MutableStateFlow.
 */
public final class ShareMeetingRoomViewModel extends ViewModel {
    public final MeetingRoomsRepositoryImpl events = new MeetingRoomsRepositoryImpl();

    /**
     * Offset is read as "hours:minutes". The minutes part is added as given, so "02:30" adds
     * 2 hours and 30 minutes.
     */
    public static final long addOffsetToMillis(long timeMillis, String offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        List day = kotlin.text.StringsKt.split(offset, new String[]{":"}, false, 0);

        // A missing ":" makes get(1) throw, and non-numeric parts make parseInt throw
        // NumberFormatException.
        int minutes = Integer.parseInt((String) day.get(1));
        int hours = Integer.parseInt((String) kotlin.text.StringsKt.split(offset, new String[]{":"}, false, 0).get(0));

        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.HOUR, hours);

        return calendar.getTimeInMillis();

    }

    public final MutableStateFlow<ShareMeetingRoomUIState> searchStateFlow = StateFlowKt.MutableStateFlow(new ShareMeetingRoomUIState(false, ContactKind.CONTACT, null, null, null, false));
    public final StateFlow searchState = FlowKt.asStateFlow(searchStateFlow);

    public final MutableStateFlow<ShareMeetingRoomDataState> roomsFlow = StateFlowKt.MutableStateFlow(new ShareMeetingRoomDataState(null));
    public final StateFlow rooms = FlowKt.asStateFlow(roomsFlow);

    /**
     * Compare-and-set loop retries until the filter is written without overwriting a concurrent
     * update to the other fields; bitmask 61 keeps every field except the filter.
     */
    /**
     * Stores the picked period ("HH:mm"); once a date is chosen the end date is that date plus the
     * period (addOffsetToMillis).
     */
    public final void updatePeriod(String period) {
        MutableStateFlow<ShareMeetingRoomUIState> stateFlow = this.searchStateFlow;
        ShareMeetingRoomUIState value;
        Long endDate;
        do {
            value = stateFlow.getValue();
            endDate = value.getSelectedDate() != null ? Long.valueOf(addOffsetToMillis(value.getSelectedDate(), period)) : value.getCalculatedEndDate();
        } while (!stateFlow.compareAndSet(value, value.copy(value.getCalendarInvite(), value.getSelectedShareOption(), period, value.getSelectedDate(), endDate, value.isLoading())));
    }

    /**
     * Shares the room by e-mail: the user's mail app opens on a new mail whose subject is the room's
     * label (the name its chat share gives the conversation) and whose text is the room's link (what
     * the chat share sends as the message). onShared runs once the mail app is opened.
     */
    public final void shareByMail(STWMeetingRoom room, Context context, Function0<Unit> onShared) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, room.getLabel());
        mail.putExtra(Intent.EXTRA_TEXT, room.getLink());
        Intent chooser = Intent.createChooser(mail, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            STWLoggerHelper.LOGGER.w(Pair.create("ShareMeetingRoomViewmodel", "shareByMail"), "VOIP", "no mail application");
            return;
        }
        onShared.invoke();
    }

    public final void setFilter(ContactKind filter) {
        MutableStateFlow stateFlow = this.searchStateFlow;
        Object value;
        do {
            value = stateFlow.getValue();
        } while (!stateFlow.compareAndSet(value, ((ShareMeetingRoomUIState) value).copy(((ShareMeetingRoomUIState) value).getCalendarInvite(), filter, ((ShareMeetingRoomUIState) value).getSelectedPeriod(), ((ShareMeetingRoomUIState) value).getSelectedDate(), ((ShareMeetingRoomUIState) value).getCalculatedEndDate(), ((ShareMeetingRoomUIState) value).isLoading())));
    }
}
