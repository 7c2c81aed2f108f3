package app.voip.onetoone;

import Fn.K0_2;

import android.util.Pair;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

/**
 * Suspend lambda run on each conversation update, used to turn invites off when the conversation
 * disappears.
 */
public final class ConversationInviteLambda extends dm.i_2 implements lm.c_2 {
    public final Cn.B_2 scope;
    public Object conversation;
    public final GroupCallRepositoryImp repository;

    public ConversationInviteLambda(Cn.B_2 scope, GroupCallRepositoryImp repository, bm.d_2 continuation) {
        super(2, continuation);
        this.scope = scope;
        this.repository = repository;
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        ConversationInviteLambda lambda = new ConversationInviteLambda(this.scope, this.repository, continuation);
        // The emitted conversation is stored on the new instance because invokeSuspend takes no
        // argument carrying it.
        lambda.conversation = obj;
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ConversationInviteLambda lambda = (ConversationInviteLambda) create((STWConversation) obj, (bm.d_2) obj2);
        Xl.m_2 unit = Xl.m_2.a;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        STWConversation sTWConversation = (STWConversation) this.conversation;
        StringBuilder sb = new StringBuilder();
        sb.append("on Conversation updated : conversation = ");
        sb.append(sTWConversation);
        STWLoggerHelper.LOGGER.d(Pair.create("GroupCallRepositoryImp", "computeInviteAllowedFlow"), "VOIP", sb.toString());
        // Only the null case writes to the flow; a non-null conversation leaves inviteAllowedFlow
        // as it was. This lambda can only turn invites off, never on.
        if (sTWConversation == null) {
            K0_2 flow = this.repository.inviteAllowedFlow;
            Boolean bool = Boolean.FALSE;
            flow.j(null, bool);
        }
        return Xl.m_2.a;
    }
}
