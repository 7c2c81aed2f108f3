package selectcontact

/** The state of the directory search request as a whole. */
sealed class SearchState {
    object Loading : SearchState()

    object Success : SearchState()

    object Error : SearchState()
}
