package ui.mybusiness.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One row of the date filter: its label and the chosen date; [adapter] is read by the row's click. */
class DateOptionViewHolder(
    @JvmField val root: View,
    @JvmField val adapter: DateOptionAdapter,
    @JvmField val label: TextView,
    @JvmField val value: TextView
) : RecyclerView.ViewHolder(root)
