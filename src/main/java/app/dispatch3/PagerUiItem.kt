/*
 * One pager page: its id, title (empty by default), optional icon and fragment.
 */
package app.dispatch3

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment

data class PagerUiItem(
        val pagerId: Int,
        val title: String = "",
        val icon: Drawable?,
        val fragment: Fragment
)
