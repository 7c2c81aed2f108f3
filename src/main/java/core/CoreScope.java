/*
 * A process-wide coroutine scope on the Default dispatcher. Its SupervisorJob keeps one failing
 * child from cancelling sibling coroutines or the scope.
 */
package core;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.SupervisorKt;

public abstract class CoreScope {
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
}
