package app.scheduling

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppContext {

    /**
     * Must be assigned before any member reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    /**
     * SupervisorJob keeps one failed child from cancelling the other coroutines launched in this
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
