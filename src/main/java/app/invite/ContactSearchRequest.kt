package app.invite

import android.net.Uri
import android.util.Pair
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.download.UrlProvider
import app.giphy.util.ContactsUpdater
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.logger.Logger
import com.google.gson.Gson

/**
 * Search of the pattern in the full company contacts on the server. With a search type it is a GET of
 * "/search_contact/type/keyword/offset/limit/filter" (filter is the display name order, "FN" or "LN");
 * with a filter option it is a POST to "/contact_filter" carrying the pattern, the page and the filter.
 * [execute] hands back the raw result: type 17 is a success whose data is the JSON of
 * SearchFullCompanyContactsResult (RemoteContactSearch, SearchRemoteContacts, CompanyContactSearchTask).
 */
class ContactSearchRequest private constructor(
    @JvmField val keyword: String,
    @JvmField val searchType: Int,
    @JvmField val filterOption: STWContactFilterOption?,
    @JvmField val offset: Int,
    @JvmField val limit: Int,
    @JvmField val filter: String?
) {
    /** The whole company searched with the default type, first page of 50, first name first. */
    constructor(keyword: String) : this(keyword, 3, null, 0, 50, "FN")

    constructor(keyword: String, searchType: Int, offset: Int, limit: Int, filter: String?) :
            this(keyword, searchType, null, offset, limit, filter)

    constructor(keyword: String, filterOption: STWContactFilterOption, offset: Int, limit: Int, filter: String?) :
            this(keyword, 0, filterOption, offset, limit, filter)

    /** The searched pattern. */
    val query: String
        get() = keyword

    /**
     * Never returns null: with no server address, a null answer or an exception the result is a fresh
     * HttpResult with type 19 (a failure for the callers).
     */
    fun execute(): HttpResult {
        val baseUrl = ContactsUpdater.getBaseUrl() ?: return HttpResult().apply { type = 19 }
        return try {
            val result = if (filterOption == null) {
                val url = baseUrl.append("/search_contact").append("/").append(searchType).append("/").append(Uri.encode(keyword))
                    .append("/").append(offset).append("/").append(limit).append("/").append(filter).toString()
                HttpRequestWrapper(1).performRequest("GET", ArrayList<Any?>(), "", true, UrlProvider { url })
            } else {
                val url = baseUrl.append("/contact_filter").toString()
                val body = HashMap<String, Any?>()
                body["Keyword"] = keyword
                body["Offset"] = offset
                body["Limit"] = limit
                body["SortKey"] = filter
                body["Organization"] = filterOption.organization
                body["Connectivity"] = filterOption.connectivity
                body["UserStatus"] = filterOption.userStatus
                body["OperationalStatus"] = filterOption.operationalStatus
                HttpRequestWrapper(1).performRequest("POST", ArrayList<Any?>(), Gson().toJson(body), true, UrlProvider { url })
            }
            Logger.d(Pair.create("ContactSearchRequest", "execute"), "NETWORK|HTTP", "http request executed : ${result?.responseCode}")
            result ?: HttpResult().apply { type = 19 }
        } catch (e: Exception) {
            Logger.e(Pair.create("ContactSearchRequest", "execute"), e, "NETWORK|HTTP", "Error")
            HttpResult().apply { type = 19 }
        }
    }
}
