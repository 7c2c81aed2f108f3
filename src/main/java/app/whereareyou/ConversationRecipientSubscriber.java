/*
 * Subscribes a view model, from a coroutine, to the recipient added, left and removed events of
 * one conversation and keeps the returned subscription on the view model with addDisposable. The
 * conversation id and context captured at construction are copied by create into each new
 * instance. They reach both the WidgetActionDispatcher argument and the RecipientChangeListener.
 */
package app.whereareyou;

import android.content.Context;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi;
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;

import form.widget.WidgetActionDispatcher;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ConversationRecipientSubscriber extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final int conversationId;
    public final WhereAreYouViewModel viewModel;

    public ConversationRecipientSubscriber(WhereAreYouViewModel whereAreYouViewModel, int i, Context context, Continuation continuation) {
        super(2, continuation);
        this.viewModel = whereAreYouViewModel;
        this.conversationId = i;
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ConversationRecipientSubscriber(this.viewModel, this.conversationId, this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // Unlike the sibling subscribers, this one returns whatever invokeSuspend returns. That
        // result is Unit, because invokeSuspend never suspends.
        return ((ConversationRecipientSubscriber) create(coroutineScope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ObservableApi messagesApi = STWMessagesApi.INSTANCE;
        WhereAreYouViewModel whereAreYouViewModel = this.viewModel;
        int conversationId = this.conversationId;
        // A WidgetActionDispatcher made from the same conversation id with kind 3 goes in as the
        // extra argument to subscribeFor. RecipientChangeListener carries the view model, id and
        // context, so it can act for that conversation.
        whereAreYouViewModel.addDisposable(messagesApi.subscribeFor(new String[]{"conversation.recipient.added", "conversation.recipient.left", "conversation.recipient.removed"}, new WidgetActionDispatcher(conversationId, 3), new RecipientChangeListener(whereAreYouViewModel, conversationId, this.context)));
        return Unit.INSTANCE;
    }
}
