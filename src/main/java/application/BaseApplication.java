package application;

import android.app.Application;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Base of the application class: holds the application-wide coroutine scope that outlives any
 * screen (a supervisor job, so one failed child does not cancel the others).
 */
public abstract class BaseApplication extends Application {
    public static final CoroutineScope mApplicationCoroutineScope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
}
