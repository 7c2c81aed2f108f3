package app.annotations

import android.util.Pair
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.download.UrlProvider
import com.dormeren.smartms.lib.logger.Logger

/**
 * Base of the identifier-addressed contact requests (ContactUrlBuilder: /add_contact and
 * /remove_contact). The subclass builds the address from the identifier; [execute] sends it and
 * hands back the raw result, whose responseCode and data the callers read
 * (InternalContactApi.syncAddedContacts / syncRemovedContacts).
 *
 * Written from its one subclass and its callers (the class stood nowhere in the tree); the HTTP
 * verb is POST with an empty body, as the other state-changing contact requests of the app send.
 */
abstract class UrlBuilder(
    @JvmField val identifier: String,
    @JvmField val kind: Int
) {

    /** The request address for [identifier], or null when no server address is configured. */
    abstract fun contactUrl(identifier: String): String?

    /**
     * Never returns null: with no address, a null answer or an exception the result is a fresh
     * HttpResult with type 19 (responseCode 0, so callers see a failure).
     */
    fun execute(): HttpResult {
        val url = contactUrl(identifier)
        if (url == null) {
            return HttpResult().apply { type = 19 }
        }
        return try {
            val result = HttpRequestWrapper(1).performRequest("POST", ArrayList<Any?>(), "", true, UrlProvider { url })
            Logger.d(Pair.create("ContactUrlBuilder", "execute"), "NETWORK|HTTP", "http request executed : ${result?.data}")
            result ?: HttpResult().apply { type = 19 }
        } catch (e: Exception) {
            Logger.e(Pair.create("ContactUrlBuilder", "execute"), e, "NETWORK|HTTP", "Error")
            HttpResult().apply { type = 19 }
        }
    }
}
