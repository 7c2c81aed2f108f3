package app.scheduling

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppContext {

    /**
     * Set by the scheduling SDK's init; null until then.
     */
    @get:JvmName("getAppContextOrNull")
    var appContext: Context? = null

    val context: Context?
        get() = appContext

    /**
     * The context once it is set; reading it earlier throws UninitializedPropertyAccessException.
     */
    fun getAppContext(): Context =
        appContext ?: throw UninitializedPropertyAccessException("AppContext.appContext has not been set")

    /**
     * SupervisorJob keeps one failed child from cancelling the other coroutines launched in this
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
