/*
 * Handles each conversation emitted for a GroupCallRepositoryImp. It logs the value and, when the
 * value is null, forces the repository's inviteAllowedFlow to false. create copies the captured
 * scope and repository into a fresh instance and stores the emitted value in the conversation
 * field, which invokeSuspend then reads. A non-null conversation changes no repository state here.
 */
package app.voip.onetoone;

import kotlin.Unit;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ConversationInviteLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Only passed on by create; invokeSuspend never reads it.
     */
    public final kotlinx.coroutines.CoroutineScope scope;
    public Object conversation;
    public final GroupCallRepositoryImp repository;

    public ConversationInviteLambda(kotlinx.coroutines.CoroutineScope scope, GroupCallRepositoryImp repository, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.scope = scope;
        this.repository = repository;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        ConversationInviteLambda lambda = new ConversationInviteLambda(this.scope, this.repository, continuation);
        lambda.conversation = obj;
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The cast accepts only an STWConversation or null. invoke discards invokeSuspend's value
        // and returns Unit.
        ConversationInviteLambda lambda = (ConversationInviteLambda) create((STWConversation) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        STWConversation sTWConversation = (STWConversation) this.conversation;
        StringBuilder sb = new StringBuilder();
        sb.append("on Conversation updated : conversation = ");
        sb.append(sTWConversation);
        STWLoggerHelper.LOGGER.d(Pair.create("GroupCallRepositoryImp", "computeInviteAllowedFlow"), "VOIP", sb.toString());
        // A null value sets the flag to false, so it does not keep a value left from an earlier
        // conversation.
        if (sTWConversation == null) {
            MutableStateFlow flow = this.repository.inviteAllowedFlow;
            Boolean bool = Boolean.FALSE;
            flow.setValue(bool);
        }
        return Unit.INSTANCE;
    }
}
