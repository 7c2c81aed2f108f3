/*
 * Named sort list option with a type code and a selection flag that can change.
 */
package app.filter

import app.options.ListOption

data class SortOption(
        val name: String,
        val type: Int,
        var isSelected: Boolean
) : ListOption() {
    override fun toString(): String = "Sort(name=$name, type=$type, isSelected=$isSelected)"
}
