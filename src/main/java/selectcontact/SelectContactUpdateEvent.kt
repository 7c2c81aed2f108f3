package selectcontact

/** A tab selection of the contact selection screen the view model asks the screen to show. */
class SelectContactUpdateEvent(val type: Int) {
    companion object {
        const val SINGLE_LEFT_TAB_CLICK = 0
        const val SINGLE_RIGHT_TAB_CLICK = 1
    }
}
