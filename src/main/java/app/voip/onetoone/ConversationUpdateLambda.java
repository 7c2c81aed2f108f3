/*
 * Handles each conversation emitted for a CallStateRepository. It logs the value, stores it in the
 * repository's conversation field, sets enabledState to true, and binds the conversation when it
 * is non-null. create gives each emission its own instance holding the value in the conversation
 * field; invoke runs that instance at once and returns Unit.
 */
package app.voip.onetoone;

import kotlin.Unit;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ConversationUpdateLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Set by create before invokeSuspend reads it; holds an STWConversation or null.
     */
    public Object conversation;
    public final CallStateRepository repository;

    public ConversationUpdateLambda(CallStateRepository repository, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        ConversationUpdateLambda lambda = new ConversationUpdateLambda(this.repository, continuation);
        lambda.conversation = obj;
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ConversationUpdateLambda lambda = (ConversationUpdateLambda) create((STWConversation) obj, (kotlin.coroutines.Continuation) obj2);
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
        sb.append("conversation updated : ");
        sb.append(sTWConversation);
        STWLoggerHelper.LOGGER.d(Pair.create("CallStateRepositoryImp", "computeRelatedConversation"), "VOIP", sb.toString());
        // The value is stored before the null check, so a null emission also clears the
        // repository's conversation.
        this.repository.conversation = sTWConversation;
        Boolean bool = Boolean.TRUE;
        // enabledState becomes true on every emission, including null, and is set before
        // bindConversation runs.
        MutableStateFlow flow = this.repository.enabledState;
        flow.setValue(bool);
        if (sTWConversation != null) {
            this.repository.bindConversation(sTWConversation);
        }
        return Unit.INSTANCE;
    }
}
