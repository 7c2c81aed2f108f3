package app.voip.onetoone

import java.util.concurrent.ConcurrentHashMap

/**
 * The call repositories of the running calls, keyed by the call's name (its session id), so all
 * screens of one call share one repository; the view model drops the entry when it is cleared.
 */
object ViewModelCache {
    private val repositories = ConcurrentHashMap<String, CallStateRepository>()

    @JvmStatic
    fun get(sessionId: String): CallStateRepository? = repositories[sessionId]

    @JvmStatic
    fun put(sessionId: String, repository: CallStateRepository) {
        repositories[sessionId] = repository
    }

    @JvmStatic
    fun remove(sessionId: String) {
        repositories.remove(sessionId)
    }
}
