/*
 * Holds one row's binding plus the theme colour and the title that the adapter's bind step reads
 * back.
 */
package app.audio.output

import androidx.recyclerview.widget.RecyclerView
import app.databinding.AudioOutputItemBinding

class AudioOutputViewHolder(
    val binding: AudioOutputItemBinding,
    val themeColor: Int,
    val title: String,
) :
    RecyclerView.ViewHolder(binding.root) {

    val showIcon = false
}
