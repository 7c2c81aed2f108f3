package renvavel

import android.widget.TextView
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorResolver
import com.dormeren.smartms.call.features.channel.renvaVelRequest.adapter.RenvaVelRequestItemView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import voip.renvavel.RenvaVelRequestReceivedData

/**
 * The list of received reach-back requests (the request kind, 0, of the R8-merged
 * [RenvaVelRequestAdapter], split out): one [RenvaVelRequestItemView] row per request, with the
 * channel, the initiator, the reception time and the urgency, and the push / delete buttons handing
 * the request to the callbacks. The list is kept by reference, so the caller must notify the adapter
 * after changing it.
 */
class RenvaVelRequestReceivedAdapter(
    private val data: List<RenvaVelRequestReceivedData>,
    private val pushButtonClick: Function1<RenvaVelRequestReceivedData, Unit>?,
    private val deleteButtonClick: Function1<RenvaVelRequestReceivedData, Unit>?
) : RecyclerView.Adapter<RenvaVelRequestReceivedAdapter.RenvaVelRequestItemViewHolder>() {

    /** Holder of one request row; the row view builds its own content. */
    class RenvaVelRequestItemViewHolder(itemView: RenvaVelRequestItemView) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = data.size

    // Request rows build their view in code, with no inflated layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RenvaVelRequestItemViewHolder =
        RenvaVelRequestItemViewHolder(RenvaVelRequestItemView(parent.context))

    override fun onBindViewHolder(holder: RenvaVelRequestItemViewHolder, position: Int) {
        val renvaVelRequestItemView = holder.itemView as RenvaVelRequestItemView
        val data = data[position]
        // Set again on every bind because recycled views may have been bound by another
        // adapter instance.
        renvaVelRequestItemView.pushButtonClick = pushButtonClick
        renvaVelRequestItemView.deleteButtonClick = deleteButtonClick
        val binding = renvaVelRequestItemView.binding
        (binding.titleText as CustomFontTextView).text = data.channelName
        (binding.subtitleText as CustomFontTextView).text = data.initiatorName
        (binding.descriptionText as CustomFontTextView).text = data.receptionTimeFormatter
        val priorityText: TextView = binding.priorityText as CustomFontTextView
        // Urgent requests get a different color and label; every other request shares one style.
        if (data.renvaVelRequestReceived.isUrgent) {
            priorityText.setTextColor(ColorResolver.getColor(renvaVelRequestItemView.context, 2131101181))
            priorityText.text = renvaVelRequestItemView.resources.getString(2132018734)
        } else {
            priorityText.setTextColor(ColorResolver.getColor(renvaVelRequestItemView.context, 2131101162))
            priorityText.text = renvaVelRequestItemView.resources.getString(2132018733)
        }
        (binding.deleteButton as AppCompatImageView).setOnClickListener(RenvaVelRequestClickListener(deleteButtonClick, data))
        (binding.pushButton as AppCompatImageView).setOnClickListener(RenvaVelRequestClickListener(pushButtonClick, data))
    }
}
