package navbar

import android.net.Uri

/**
 * Holds navigation bar items with their package names and selected URIs.
 */
internal data class NavBarOptions(
    val optionList: List<NavBarItem>,
    val packageList: List<String?>?,
    val selectedList: List<Uri?>
)
