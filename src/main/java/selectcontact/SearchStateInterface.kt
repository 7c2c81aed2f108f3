package selectcontact

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

/** The state of one page of the directory search; [first] names the page it is about. */
sealed interface SearchStateInterface {
    val first: DirectorySearchPage

    /** The page's contacts ([second]; null means none). */
    data class Success(override val first: DirectorySearchPage, val second: List<STWContactDirectory>?) : SearchStateInterface

    data class Loading(override val first: DirectorySearchPage) : SearchStateInterface

    data class Error(override val first: DirectorySearchPage) : SearchStateInterface
}
