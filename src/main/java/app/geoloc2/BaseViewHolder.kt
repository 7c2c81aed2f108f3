/*
 * Base row holder that applies custom fonts to its whole item view at construction.
 */
package app.geoloc2

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.FontUtil

abstract class BaseViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
    init {
        FontUtil.applyCustomFonts(context, view)
    }
}
