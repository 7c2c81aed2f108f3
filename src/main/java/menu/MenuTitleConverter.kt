package menu

import app.config5.ContextAction

/** The titles of menu actions, in order, as a list dialog shows them. */
object MenuTitleConverter {

    @JvmStatic
    fun toTitles(actions: List<ContextAction>): List<CharSequence> = actions.map { it.label }
}
