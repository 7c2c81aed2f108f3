package core;

import contexts.CoroutineContexts;

import coroutines.CoroutineDispatchers;
import coroutines.CoroutineLauncher;

import scope.LaunchScope;

/**
 * Shared scope that runs on the Default dispatcher with its own job.
 */
public abstract class CoreScope {
    public static final LaunchScope scope = CoroutineLauncher.createScope(CoroutineContexts.plus(CoroutineLauncher.createJob(), CoroutineDispatchers.Default));
}
