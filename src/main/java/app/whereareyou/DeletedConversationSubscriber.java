/*
 * Subscribes, from a coroutine, to conversation deletion events and stores the subscription on the
 * view model with addDisposable. When an event arrives, EventCallbackListener in kind 0 logs it
 * and runs the stored callback. The conversation id goes into a WidgetActionDispatcher of kind 4,
 * which is passed next to the listener. invoke recreates the lambda through create and runs it
 * once.
 */
package app.whereareyou;

import app.geolocation.map.WhereAreYouAction;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;

import form.widget.WidgetActionDispatcher;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeletedConversationSubscriber extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 callback;
    public final int conversationId;
    public final WhereAreYouViewModel viewModel;

    public DeletedConversationSubscriber(WhereAreYouViewModel whereAreYouViewModel, int i, WhereAreYouAction whereAreYouAction, Continuation continuation) {
        super(2, continuation);
        this.viewModel = whereAreYouViewModel;
        this.conversationId = i;
        // The action is kept as a plain Function0 so the listener can invoke it. create casts it
        // back to WhereAreYouAction to call this constructor again.
        this.callback = whereAreYouAction;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeletedConversationSubscriber(this.viewModel, this.conversationId, (WhereAreYouAction) this.callback, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((DeletedConversationSubscriber) create(coroutineScope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Kind 0 selects the branch of EventCallbackListener that logs the deletion and then
        // invokes the callback without arguments.
        Disposable subscribeFor = STWMessagesApi.INSTANCE.subscribeFor(new String[]{"conversation.deleted"}, new WidgetActionDispatcher(this.conversationId, 4), new EventCallbackListener(0, this.callback));
        this.viewModel.addDisposable(subscribeFor);
        return Unit.INSTANCE;
    }
}
