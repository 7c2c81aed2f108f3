package ui.mybusiness.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.ClickListener
import com.dormeren.smartms.R
import java.text.DateFormat
import java.util.Calendar

/**
 * The two rows of the process date filter (MyBusinessFilterByDateView): row 0 the start date,
 * row 1 the due (end) date. A tap opens a date picker (ClickListener kind 1, preset to the other
 * bound); the picked date is stored here by DateSetListener and read back by the view when the
 * filter is applied. Unset dates show empty.
 */
class DateOptionAdapter(private val context: Context) : RecyclerView.Adapter<DateOptionViewHolder>() {

    @JvmField
    var dateChangeCallback: DateChangeCallback? = null

    @JvmField
    var startDate: Calendar? = null

    @JvmField
    var endDate: Calendar? = null

    override fun getItemCount(): Int = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateOptionViewHolder {
        val label = TextView(parent.context)
        val value = TextView(parent.context)
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
            )
            val padding = (16 * parent.resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(label)
            addView(value)
        }
        return DateOptionViewHolder(row, this, label, value)
    }

    override fun onBindViewHolder(holder: DateOptionViewHolder, position: Int) {
        val date = if (position == 0) startDate else endDate
        holder.label.text = context.getString(if (position == 0) R.string.label_start_date else R.string.label_end_date)
        holder.value.text = date?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it.time) } ?: ""
        holder.root.setOnClickListener(ClickListener(position, 1, holder))
    }
}
