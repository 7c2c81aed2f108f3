package app.contacts5

data class ShowObjectListDialog2(val phones: List<EntityItem>, val displayName: String) : ContactFilter() {
    /**
     * Prints the name ShowObjectListDialog, not the class name.
     */
    override fun toString(): String = "ShowObjectListDialog(phones=$phones, displayName=$displayName)"
}
