/*
 * Holds one shared coroutine scope on Dispatchers.Default whose SupervisorJob keeps one child's
 * failure from cancelling the others.
 */
package app.config3;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class AppScopeHolder {
    public static final kotlinx.coroutines.CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
}
