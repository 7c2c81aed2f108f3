/*
 * Pairs an optional fragment with a title, with equality and hashing over both values.
 */
package app.dispatch3

import androidx.fragment.app.Fragment

class ExtraMainUiState(val fragment: Fragment?, val title: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ExtraMainUiState) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (fragment != other.fragment) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A null fragment counts as 0, so title hash h with no fragment gives h*31.
        return title.hashCode() * 31 + (fragment?.hashCode() ?: 0)
    }

    override fun toString(): String = "ExtraMainUiState(title=$title, fragment=$fragment)"
}
