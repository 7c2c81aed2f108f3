package app.voip.onetoone;

import Fn.K0_2;

import android.util.Pair;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

/**
 * Suspend lambda that stores each updated conversation on the repository and turns enabledState
 * on.
 */
public final class ConversationUpdateLambda extends dm.i_2 implements lm.c_2 {
    public Object conversation;
    public final CallStateRepository repository;

    public ConversationUpdateLambda(CallStateRepository repository, bm.d_2 continuation) {
        super(2, continuation);
        this.repository = repository;
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        ConversationUpdateLambda lambda = new ConversationUpdateLambda(this.repository, continuation);
        lambda.conversation = obj;
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ConversationUpdateLambda lambda = (ConversationUpdateLambda) create((STWConversation) obj, (bm.d_2) obj2);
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
        sb.append("conversation updated : ");
        sb.append(sTWConversation);
        STWLoggerHelper.LOGGER.d(Pair.create("CallStateRepositoryImp", "computeRelatedConversation"), "VOIP", sb.toString());
        // The conversation is stored, even when null, before enabledState is set, so anything
        // reacting to enabledState already sees the current conversation.
        this.repository.conversation = sTWConversation;
        Boolean bool = Boolean.TRUE;
        K0_2 flow = this.repository.enabledState;
        flow.j(null, bool);
        // Binding needs a real conversation; a null one is stored and enables the state but is not
        // bound.
        if (sTWConversation != null) {
            this.repository.bindConversation(sTWConversation);
        }
        return Xl.m_2.a;
    }
}
