/*
 * Binds meeting rooms to a simpler row with a query-highlighted label, time of day, clickable link
 * and type badge. A tap anywhere on the row goes to a MeetingRoomClickListener built from this
 * adapter and the room. rooms and query are lateinit and the adapter does no diffing, so both must
 * be set before the RecyclerView first asks for a count or binds a row. Later list changes need
 * their own notify calls.
 */
package app.meetingroom3

import com.dormeren.smartms.R

import app.callbacks.ClickableLinkSpan
import app.databinding.MeetingRoomSimpleItemBinding
import app.util.BitmapUtils
import app.util.DateUtils2
import app.voip.click.MeetingRoomClickListener
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import java.util.Date

class MeetingRoomSimpleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reading the count before this is set throws UninitializedPropertyAccessException.
     */
    lateinit var rooms: List<STWMeetingRoom>
    lateinit var query: String

    var onRoomClickListener: ((STWMeetingRoom) -> Unit)? = null
    var onRoomLongClickListener: ((STWMeetingRoom) -> Unit)? = null

    override fun getItemCount(): Int {
        return rooms.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MeetingRoomSimpleViewHolder(
            this,
            MeetingRoomSimpleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    class MeetingRoomSimpleViewHolder(val adapter: MeetingRoomSimpleAdapter, val binding: MeetingRoomSimpleItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as MeetingRoomSimpleViewHolder)
        val item = rooms[position]
        val binding = viewHolder.binding
        val context = binding.labelView.context

        binding.labelView.text = item.label
        BitmapUtils.highlightText(
            binding.labelView,
            holder.adapter.query,
            androidx.core.content.ContextCompat.getColor(context, R.color.dusk_grey),
            10
        )

        /**
         * Unlike MeetingRoomAdapter, this shows only the time of day, not the date.
         */
        binding.dateView.text = DateUtils2.formatTimeOfDay(binding.labelView.context, Date(item.creationDate))


        // set meeting room address
        val spannableCallee = SpannableString(item.link)
        /**
         * The span covers the full link, from 0 to item.link.length, and the LinkMovementMethod
         * set below makes it clickable.
         */
        val callListener = ClickableLinkSpan(2,item, holder.adapter)
        spannableCallee.setSpan(
            callListener,
            0,
            item.link.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        /**
         * This two-argument MeetingRoomClickListener is the one imported from app.voip.click, not
         * the same-named action-code class in this package.
         */
        binding.container.setOnClickListener(
            MeetingRoomClickListener(
                holder.adapter,
                item
            )
        )
        with(binding.linkView) {
            text = spannableCallee
            movementMethod = LinkMovementMethod.getInstance()
        }

        // set meeting room type
        when (item.type) {
            "organization" -> {
                // Types other than the three listed leave the badge as it was.
                binding.typeView.background = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.bg_symbol_private)
                binding.typeView.text = context.getString(R.string.meeting_rooms_type_organization)
            }
            "organization-and-guests" -> {
                binding.typeView.background = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.bg_symbol_acde)
                binding.typeView.text = context.getString(R.string.meeting_rooms_type_organization_and_guests)
            }
            "public" -> {
                binding.typeView.background = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.bg_symbol_public)
                binding.typeView.text = context.getString(R.string.meeting_rooms_type_public)
            }
        }
    }
}
