/*
 * Loads the process that a ProcessFormHistoryViewModel refers to and copies details of it into
 * that view model, as a coroutine body that never suspends. invoke builds a copy through create
 * and returns invokeSuspend's result. invokeSuspend fetches the STWProcess by the view model's
 * process UUID. When none is found, it logs a warning, builds a new HistoryUiState carrying
 * "Process not found" and stops without calling onLoaded. Otherwise it sets hasScheduledDate and
 * historyIndex, then runs onLoaded.
 */
package app.process3;

import android.content.Context;
import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

import app.dispatch5.DispatchingCallable;
import app.util.DateUtils2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ProcessHistoryLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final Function0 onLoaded;
    public final ProcessFormHistoryViewModel viewModel;

    public ProcessHistoryLoader(ProcessFormHistoryViewModel viewModel, Context context, DispatchingCallable onLoaded, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.context = context;
        this.onLoaded = onLoaded;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ProcessFormHistoryViewModel viewModel = this.viewModel;
        DispatchingCallable onLoaded = (DispatchingCallable) this.onLoaded;
        return new ProcessHistoryLoader(viewModel, context, onLoaded, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ProcessHistoryLoader) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ProcessFormHistoryViewModel viewModel = this.viewModel;
        STWProcessApi processApi = viewModel.processApi;
        String processUUID = viewModel.getProcessUUID();
        STWProcess processByUUID = processApi.getProcessByUUID(context, processUUID);
        Unit unitValue = Unit.INSTANCE;
        if (processByUUID == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormHistoryViewModel", "doInBackground"), "MY_BUSINESS", " process is null!");
            kotlinx.coroutines.flow.MutableStateFlow state = viewModel.state;
            // Built from the current state value with false and the text "Process not found";
            // onLoaded is not run on this path.
            HistoryUiState newState = HistoryUiState.copy((HistoryUiState) state.getValue(), false, "Process not found", null, null, null, null, null, null, null, 508);
            state.j(null, newState);
            return unitValue;
        }
        String scheduledDate = processByUUID.getScheduledDate();
        // Null or empty dates are skipped. A non-numeric date makes Long.parseLong throw
        // NumberFormatException, which leaves historyIndex unset and onLoaded uncalled. A date not
        // in the past leaves hasScheduledDate as it was, since it is only ever set to true here.
        if (scheduledDate != null && scheduledDate.length() > 0 && DateUtils2.isInPast(Long.parseLong(scheduledDate))) {
            viewModel.hasScheduledDate = true;
        }
        // Set before onLoaded so the callback can read the current version.
        viewModel.historyIndex = processByUUID.getCurrentVersion();
        onLoaded.invoke();
        return unitValue;
    }
}
