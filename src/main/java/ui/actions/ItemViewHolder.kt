/*
 * Holds a contact info binding and fills it from optional values, routing the info container's
 * click to the callback through ActionClickListener with id 0.
 */
package ui.actions

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ContactInfoBinding

class ItemViewHolder(val binding: ContactInfoBinding) : RecyclerView.ViewHolder(binding.root) {

  companion object {
    fun bind(
      viewHolder: ItemViewHolder,
      context: Context? = null,
      imageRes: Int?,
      textRes: Int?,
      title: String?,
      footer :String? = null,
      subtitle: String?,
      action: (() -> Unit)?
    ) {
      with(viewHolder.binding) {

        imageRes?.let { this.avatarView.setImageResource(it) }
        // A text resource takes precedence, and footer is used only when textRes is null; with
        // textRes set but no context, the footer text becomes null.
        textRes?.let { this.footerView.text = context?.getText(it)  }?:footer?.let{this.footerView.text  = it}
        // Null arguments leave existing view content untouched, which carries over when holders
        // are recycled.
        title?.let {
          this.titleView.visibility = View.VISIBLE
          this.titleView.text = it
        }
        subtitle?.let { this.subtitleView.text = it }
        infoContainer.setOnClickListener(
          ActionClickListener(
            actionId = 0,
            action = action
          )
        )
      }
    }
  }

}
