/*
 * Coroutine body that shares a meeting room into a new conversation when exactly one recipient is
 * chosen. It picks a conversation type from the recipient's kind and asks STWMessagesApi to create
 * a conversation named after the room's label. The request carries a ShareRoomConversationCallback
 * holding the view model, context, room and close callback. With zero or several recipients it
 * returns without doing anything.
 */
package app.meetingroom2;

import android.content.Context;
import android.util.Pair;

import app.meetingroom.ShareRoomCloseAction;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup;
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ShareRoomContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    /**
     * Declared as Function0 but always a ShareRoomCloseAction, because the only constructor takes
     * that type. create relies on this when it casts back.
     */
    public final Function0 callback;
    public final STWMeetingRoom room;
    public final List recipients;
    public final ShareMeetingRoomViewModel viewModel;

    public ShareRoomContinuation(Context context, Continuation completion, STWMeetingRoom room, ArrayList recipients, ShareRoomCloseAction callback, ShareMeetingRoomViewModel viewModel) {
        super(2, completion);
        this.viewModel = viewModel;
        this.context = context;
        this.room = room;
        this.recipients = recipients;
        this.callback = callback;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation<?> completion) {
        // The list and callback are cast back to the constructor's narrower types. This works
        // because the fields can only be set through that constructor.
        ShareRoomContinuation shareRoomContinuation = new ShareRoomContinuation(this.context, completion, this.room, (ArrayList) this.recipients, (ShareRoomCloseAction) this.callback, this.viewModel);
        return shareRoomContinuation;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((ShareRoomContinuation) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object outputInvoke) {
        int conversationType;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(outputInvoke);
        if (this.recipients.size() == 1) {
            // A group recipient gives type 2 and any other recipient gives type 0. For example,
            // one STWRecipientGroup gives 2 and one single contact gives 0.
            if (this.recipients.get(0) instanceof STWRecipientGroup) {
                STWLoggerHelper.LOGGER.d(Pair.create("ShareMeetingRoomViewmodel", "shareRoomMultipleContacts"), "VOIP", "Single selected recipient");
                conversationType = 2;
            } else {
                conversationType = 0;
            }
            STWMeetingRoom room = this.room;
            // The close callback is not invoked here. It is handed to
            // ShareRoomConversationCallback, so any closing happens from that callback.
            STWMessagesApi.INSTANCE.createConversation(this.context, room.getLabel(), conversationType, this.recipients, false, new ShareRoomConversationCallback(this.viewModel, this.context, room, this.callback));
        }
        return Unit.INSTANCE;
    }
}
