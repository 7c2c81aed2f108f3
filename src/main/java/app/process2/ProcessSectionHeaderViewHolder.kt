/*
 * Binds one section header row of a RecyclerView and forwards taps on the whole row to a
 * ProcessSectionCallback, which holds the section state; the holder only mirrors that state in the
 * icon's selected flag.
 */
package app.process2

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.BadgerView

class ProcessSectionHeaderViewHolder(itemView: View, val callback: ProcessSectionCallback) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val icon: ImageView
    val title: TextView
    val badge: BadgerView
    val expandIcon: AppCompatImageView
    val checkIcon: AppCompatImageView
    val actionIcon: AppCompatImageView

    init {
        icon = itemView.findViewById(R.id.icon)
        title = itemView.findViewById(R.id.title)
        badge = itemView.findViewById(R.id.badger)
        expandIcon = itemView.findViewById(R.id.expand_section_icon)
        checkIcon = itemView.findViewById(R.id.check_icon)
        actionIcon = itemView.findViewById(R.id.action_icon)
        // The check and action icons are made visible once at creation, and nothing here hides
        // them.
        checkIcon.visibility = View.VISIBLE
        actionIcon.visibility = View.VISIBLE
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
       val itemPosition = adapterPosition
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessSectionHeaderViewHolder", "onClick"), "MY_BUSINESS_PROCESS", " onClick ")

        // The callback is asked for expansion only after expandAll and onHeaderClick have run, so
        // the icon shows the state those calls leave; sections without children keep their icon as
        // it was.
        callback.expandAll()
        callback.onHeaderClick(itemPosition)
        if (!callback.hasChildren(itemPosition)) {// if section have no processes then don't need to expand or collapse
            STWLoggerHelper.LOGGER.d(Pair.create("ProcessSectionHeaderViewHolder", "onClick"), "MY_BUSINESS_PROCESS", " Section without processes no need to collapse or expand it ")
            return
        }
        icon.isSelected = callback.isSectionExpanded(itemPosition)
    }
}
