/*
 * Collects values from flows that feed the instant replay detail fragment, with the type choosing
 * how each value is applied. Type 0 takes a String and runs SetMessageCoroutine, and type 1 takes
 * a List and runs InstantReplayAdapterSetup. Any other type takes a Boolean, ignores its value and
 * runs InstantReplayPlayUpdater. Each branch moves to Dispatchers.getMain() with withContext. When
 * that switch suspends, the branch passes COROUTINE_SUSPENDED back so the flow machinery resumes
 * emit later.
 */
package app.settings;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

import java.util.List;

public final class ResultEmitter implements FlowCollector {
    // Selects which emitted value this collector handles
    public final int type;
    /**
     * This fragment is captured by each branch's lambda and handed to the helper object that
     * branch builds.
     */
    public final InstantReplayDetailFragment repository;

    public ResultEmitter(InstantReplayDetailFragment instantReplayDetailFragment, int i) {
        this.type = i;
        this.repository = instantReplayDetailFragment;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        // Every branch returns the Unit value once its work has finished on the main thread (the
        // work touches the fragment's views).
        Unit unitValue = Unit.INSTANCE;
        InstantReplayDetailFragment instantReplayDetailFragment = this.repository;
        switch (this.type) {
            case 0:
                // A value of another type throws ClassCastException here before any dispatch, and
                // the List and Boolean casts below behave the same way.
                String str = (String) obj;
                // This dispatcher value is read but unused.
                CoroutineDispatcher coroutineDispatcher = Dispatchers.getDefault();
                Object withContext = BuildersKt.withContext(Dispatchers.getMain(), (scope, c) -> { new SetMessageCoroutine(instantReplayDetailFragment, str).invokeSuspend(); return Unit.INSTANCE; }, continuation);
                if (withContext == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return withContext;
                }
                return unitValue;
            case 1:
                List list = (List) obj;
                CoroutineDispatcher coroutineDispatcher2 = Dispatchers.getDefault();
                // A new adapter setup object is built for each emitted list, so nothing carries
                // over between emissions.
                Object withContext2 = BuildersKt.withContext(Dispatchers.getMain(), (scope, c) -> { new InstantReplayAdapterSetup(instantReplayDetailFragment, list).setup(); return Unit.INSTANCE; }, continuation);
                if (withContext2 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return withContext2;
                }
                return unitValue;
            default:
                ((Boolean) obj).booleanValue();
                CoroutineDispatcher coroutineDispatcher3 = Dispatchers.getDefault();
                Object withContext3 = BuildersKt.withContext(Dispatchers.getMain(), (scope, c) -> { new InstantReplayPlayUpdater(instantReplayDetailFragment).update(); return Unit.INSTANCE; }, continuation);
                if (withContext3 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return withContext3;
                }
                return unitValue;
        }
    }
}
