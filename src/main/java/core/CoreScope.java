package core;

import contexts.CoroutineContexts;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;

import scope.LaunchScope;
import kotlinx.coroutines.SupervisorKt;

/**
 * Shared scope that runs on the Default dispatcher with its own job.
 */
public abstract class CoreScope {
    public static final LaunchScope scope = CoroutineScopeKt.CoroutineScope(CoroutineContexts.plus(SupervisorKt.SupervisorJob(null), Dispatchers.getDefault()));
}
