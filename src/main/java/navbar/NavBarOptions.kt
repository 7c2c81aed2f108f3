package navbar

/**
 * Holds the navigation bar's tool names, the tools' package names and the selected tools.
 */
data class NavBarOptions(
    val optionList: List<String>,
    val packageList: List<String?>?,
    val selectedList: List<String>
)
