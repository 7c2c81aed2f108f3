package app.task

import android.os.AsyncTask
import java.lang.ref.Reference
import java.lang.ref.WeakReference

/**
 * An AsyncTask that holds its owner (a fragment, view or loader) weakly, so a task still running
 * after its screen is gone does not keep the screen alive; the steps read the owner through
 * [reference] and stop when it is gone. The second argument is the variant number R8 gave the
 * merged subclasses; each subclass keeps its own kind.
 */
@Suppress("DEPRECATION")
abstract class BaseAsyncTask(owner: Any?, @Suppress("UNUSED_PARAMETER") variant: Int) :
    AsyncTask<Any?, Any?, Any?>() {

    @JvmField
    val reference: Reference<Any?> = WeakReference(owner)
}
