package app.settings;

import app.flow.dispatch.FlowCollector;
import app.lazy.UnitValue;
import app.continuation.Continuation;
import app.intrinsics.CoroutineSingletons;
import app.coroutines.CoroutineLauncher;
import app.coroutines.Dispatchers;
import app.coroutines.internal.DefaultDispatcher;
import app.coroutines.scheduling.CoroutineDispatcher;

import java.util.List;

/**
 * One collector serves three flows of the instant replay detail screen; the type picks how the
 * emitted value is cast and which job handles it.
 */
public final class ResultEmitter implements FlowCollector {
    // Selects which emitted value this collector handles
    public final int type;
    /**
     * The field holds the fragment despite its name, and each job receives it.
     */
    public final InstantReplayDetailFragment repository;

    public ResultEmitter(InstantReplayDetailFragment instantReplayDetailFragment, int i) {
        this.type = i;
        this.repository = instantReplayDetailFragment;
    }

    @Override // app.flow.dispatch.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        // Every branch returns the Unit value once its work has finished in the default
        // dispatcher.
        UnitValue unitValue = UnitValue.INSTANCE;
        InstantReplayDetailFragment instantReplayDetailFragment = this.repository;
        switch (this.type) {
            case 0:
                String str = (String) obj;
                // This dispatcher value is read but unused; all three branches run their work on
                // DefaultDispatcher.
                CoroutineDispatcher coroutineDispatcher = Dispatchers.dispatcher;
                Object withContext = CoroutineLauncher.withContext(DefaultDispatcher.dispatcher, new ClickActionAdapter(instantReplayDetailFragment, str, null), continuation);
                // The suspended marker must be passed back unchanged so the coroutine machinery
                // can resume this emit later.
                if (withContext == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return withContext;
                }
                return unitValue;
            case 1:
                List list = (List) obj;
                CoroutineDispatcher coroutineDispatcher2 = Dispatchers.dispatcher;
                Object withContext2 = CoroutineLauncher.withContext(DefaultDispatcher.dispatcher, new ImageAttachmentJob(instantReplayDetailFragment, list, null), continuation);
                if (withContext2 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return withContext2;
                }
                return unitValue;
            default:
                ((Boolean) obj).booleanValue();
                CoroutineDispatcher coroutineDispatcher3 = Dispatchers.dispatcher;
                Object withContext3 = CoroutineLauncher.withContext(DefaultDispatcher.dispatcher, new RemoveAttachmentJob(instantReplayDetailFragment, null), continuation);
                if (withContext3 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return withContext3;
                }
                return unitValue;
        }
    }
}
