/*
 * Checks all channel calls from the call API and reports a Boolean to the callback by launching
 * one of three publishing jobs in the view model scope. No channel calls reports true, any call
 * not on hold reports false, and calls that are all on hold report true. The callback runs inside
 * the launched job, not inside this lambda. create rebuilds an instance for each run and casts the
 * callback back to TaggedCallback.
 */
package voip.viewmodel;

import app.contacts4.TaggedCallback;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.ViewModelKt;

/**
 * Reports through the callback whether channel calls exist and whether any of them is not on hold.
 */
public final class HoldChannelChecker extends SuspendLambda implements Function2<Object, Object, Object> {
    public HoldChannelChecker(BaseVoIPViewModel viewModel, TaggedCallback callback, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.callback = callback;
    }

    public final BaseVoIPViewModel viewModel;

    /**
     * Declared as Function1 although the constructor takes a TaggedCallback; create relies on that
     * to cast it back.
     */
    public final Function1 callback;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        TaggedCallback callback = (TaggedCallback) this.callback;
        return new HoldChannelChecker(this.viewModel, callback, completion);
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        HoldChannelChecker checker = (HoldChannelChecker) this.create((CoroutineScope) obj1, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        checker.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The cast assumes every element is an STWPTTCall, and the loop below depends on that.
        List<STWPTTCall> allChannelCalls = (List) STWCallApi.INSTANCE.getAllChannelCalls();
        boolean empty = allChannelCalls.isEmpty();
        Function1 callback = this.callback;
        BaseVoIPViewModel viewModel = this.viewModel;
        // Each result is a separate launched job, and only one result is launched per check.
        if (empty) {
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PublishTrueAction(callback, null));
            return Unit.INSTANCE;
        }
        // channel calls that are not on hold
        ArrayList list = new ArrayList<>();
        // For example, with three calls where two are on hold and one is not, the list ends with
        // one entry and false is reported.
        Iterator<STWPTTCall> iterator = allChannelCalls.iterator();
        while (iterator.hasNext()) {
            STWPTTCall call = iterator.next();
            if (!call.iAmOnHold()) {
                list.add(call);
            }
        }
        // A single call that is not on hold is enough to report false.
        if (!list.isEmpty()) {
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PublishFalseAction(callback, null));
            return Unit.INSTANCE;
        }
        // True is launched only when channel calls exist and all of them are on hold.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PublishTrueOnceAction(callback, null));
        return Unit.INSTANCE;
    }
}
