package app.webbridge

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.myrules.NavigationManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The name of a package's start page; MyToolsFragment hands it to loadDataWithBaseURL in the
 * encoding's place.
 */
const val START_TUTORIAL_PAGE_URL = "index.html"

/**
 * Reads the start page of a tools package for MyToolsFragment's web view: the package is opened
 * (STWMyToolsApi.openPackage decrypts its downloaded files into a temporary folder), its index.html is
 * the page and that folder its base URL, so the page's own files load beside it. A package not
 * downloaded, or without a start page, gives an error result.
 */
object TutorialDataParsing {

    /** The page read, or hasError when there is none. */
    class Result(val hasError: Boolean, val parsedData: String, private val baseUrl: String?) {
        fun getBaseUrl(): String? = baseUrl
    }

    /** [tutorialData] is the fragment's name for the data it asks for; the page is the package's own start page. */
    suspend fun parseTutorialData(context: Context, packageUUID: String, tutorialData: String): Result {
        val path = STWMyToolsApi.openPackage(packageUUID)
        if (path == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MyToolsFragment", "parseTutorialData"), "MY_RULES", "package $packageUUID is not there")
            return Result(true, "", null)
        }
        val page = File(path.removePrefix("file://") + NavigationManager.INDEX_FILE)
        val data = withContext(Dispatchers.IO) { if (page.isFile) page.readText() else null }
        if (data == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MyToolsFragment", "parseTutorialData"), "MY_RULES", "no start page in package $packageUUID")
            return Result(true, "", null)
        }
        return Result(false, data, "$path/")
    }
}
