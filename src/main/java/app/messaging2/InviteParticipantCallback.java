/*
 * Receives the outcome of sending a participant-invite SIP message. At construction it captures
 * everything the follow-up step needs. On success it logs, then hands all seven captured values,
 * together with the context, to
 * MessagingManager.INSTANCE.onParticipantInviteMessageSentSuccessfully. On error or failure it
 * only logs a warning, so those paths trigger no follow-up from this class.
 */
package app.messaging2;

import android.content.Context;
import android.util.Pair;
import app.data.entity.ThreadEntity;
import app.sip.request.BaseRequest;
import app.util.debug.ValueMappers;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import java.util.List;

public final class InviteParticipantCallback extends DataProvider {

    public final Context context;

    public final List participants;

    public final List contacts;

    public final ThreadEntity conversation;

    public final String inviteText;

    public final int flags;

    public final String sipUri;

    public final String displayName;

    /**
     * Values are stored as given, with no null checks, and onSuccess passes them on in the same
     * order.
     */
    public InviteParticipantCallback(final Context context, final List participants, final List contacts, final ThreadEntity conversation, final String inviteText, final int flags, final String sipUri, final String displayName) {
        super(24);
        this.context = context;
        this.participants = participants;
        this.contacts = contacts;
        this.conversation = conversation;
        this.inviteText = inviteText;
        this.flags = flags;
        this.sipUri = sipUri;
        this.displayName = displayName;
    }

    @Override
    public final void onSuccess(final Object result) {
        final Pair TAG = Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously");
        STWLoggerHelper.LOGGER.i(TAG, "MESSAGE", "send invite participant SIP message SUCCEEDED");
        // This is the only outcome that reaches MessagingManager; error and failure stop at
        // logging.
        MessagingManager.INSTANCE.onParticipantInviteMessageSentSuccessfully(context, participants, contacts, conversation, inviteText, flags, sipUri, displayName);
    }

    @Override
    public final void onError(final BaseRequest request, final int error) {
        final Pair TAG = Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously");
        STWLoggerHelper.LOGGER.w(TAG, "MESSAGE", "send invite participant SIP message ERROR = " + error);
    }

    @Override
    public final void onFailure(final String message) {
        final Pair TAG = Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously");
        // Routes the message through ValueMappers.logWarning, using the same tag pair as the other
        // two outcomes.
        ValueMappers.logWarning("send invite participant SIP message FAILED = ", message, STWLoggerHelper.LOGGER, TAG, "MESSAGE");
    }
}
