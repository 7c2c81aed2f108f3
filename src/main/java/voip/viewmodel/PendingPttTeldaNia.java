/*
 * Looks up all PTT calls and logs how many there are. When at least one exists, it logs the first
 * call's session ID and stores that ID in the view model's selectedAudioState. With an empty list
 * nothing is written, and the state keeps its previous value. SessionUiEventHandler launches it on
 * the IO dispatcher when a session stops, and invoke runs a fresh instance for each call and
 * returns Unit.
 */
package voip.viewmodel;

import logging.LogHelper;
import kotlinx.coroutines.flow.MutableStateFlow;

import android.util.Pair;

import kotlin.ResultKt;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;


/**
 * Picks the next waiting PTT call and stores its session ID in the view model.
 */
public final class PendingPttTeldaNia extends SuspendLambda implements Function2<Object, Object, Object> {
    public PendingPttTeldaNia(BaseVoIPViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    public final BaseVoIPViewModel viewModel;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PendingPttTeldaNia(this.viewModel, completion);
    }

    @Override
    public final Object invoke(Object o, Object data) {
        PendingPttTeldaNia pendingPttTeldaNia = (PendingPttTeldaNia) this.create((CoroutineScope) o, (Continuation) data);
        Unit unit = Unit.INSTANCE;
        pendingPttTeldaNia.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // When launched on the IO dispatcher, as SessionUiEventHandler does, this lookup runs off
        // the main thread.
        List<STWPTTCall> onDemandCallsList = (List) STWCallApi.INSTANCE.allPTTCalls();
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("BaseVoIPViewModel", "checkOtherWaitingPttCalls");
        LogHelper.logValue("allPttCalls size = ", onDemandCallsList.size(), delegate, pair, "VOIP");
        // Only the first entry in list order is taken; the list is not filtered or sorted here.
        STWVCall stwPTTCall = (STWPTTCall) kotlin.collections.CollectionsKt.firstOrNull(onDemandCallsList);
        if(stwPTTCall != null){
            Pair pair1 = Pair.create("BaseVoIPViewModel", "checkOtherWaitingPttCalls");
            LogHelper.logValue("next call to show = ", stwPTTCall.getSessionID(), delegate, pair1, "VOIP");
            MutableStateFlow selectedAudioState = this.viewModel.getSelectedAudioState();
            Object current;
            // Compare-and-set loop: it re-reads the value and retries if another writer changed it
            // between the read and the set, so the write is atomic against concurrent updates. The
            // previous value is replaced either way.
            do {
                current = selectedAudioState.getValue();
            } while (!selectedAudioState.compareAndSet(current, stwPTTCall.getSessionID()));
        }
        return Unit.INSTANCE;
    }

}
