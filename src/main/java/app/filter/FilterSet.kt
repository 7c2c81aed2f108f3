/*
 * Named list option holding a replaceable list of filters.
 */
package app.filter

import app.options.ListOption

data class FilterSet(
        val name : String,
        var filters: List<Any>
) : ListOption() {
    override fun toString(): String = "Filter(name=$name, filters=$filters)"
}
