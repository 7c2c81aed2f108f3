/*
 * Keeps a place row's ImageTextBinding for the adapter and applies the custom fonts once at
 * creation.
 */
package callbacks

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ImageTextBinding
import app.util.FontUtil

internal class PlaceViewHolder(context: Context, val binding: ImageTextBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
        FontUtil.applyCustomFonts(context, binding.root)
    }
}
