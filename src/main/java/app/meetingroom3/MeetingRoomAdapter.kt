/*
 * Binds meeting rooms to list rows, each with a label highlighted by the current query, a creation
 * date, a clickable link and a type badge. The row buttons reach per-action adapter callbacks
 * through MeetingRoomClickListener. Each bind creates new click, long-click and span objects that
 * capture the adapter and the bound room, so a click reports the room shown when the row was last
 * bound. updateItems replaces the list and lets DiffUtil dispatch the row changes, while query is
 * read only at bind time.
 */
package app.meetingroom3

import com.dormeren.smartms.R

import app.databinding.MeetingRoomItemBinding as VCard
import app.callbacks.ClickableLinkSpan
import app.util.BitmapUtils
import app.util.DateUtils2
import app.voip.click.ChannelLongClickHandler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import callbacks.PlaceDiffCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import java.util.Date

/**
 * readOnly hides edit and delete on every row. hideEditButtons also hides copy and share, but it
 * is checked only when readOnly is true.
 */
class MeetingRoomAdapter(val readOnly: Boolean, val hideEditButtons: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replace this through updateItems so the RecyclerView is told what changed, because a direct
     * assignment sends no notification.
     */
    var rooms: List<STWMeetingRoom> = emptyList()
    /**
     * Read at bind time for highlighting; changing it does not rebind the visible rows by itself.
     */
    var query = ""

    /**
     * Each callback is optional, and a null one makes its button click do nothing beyond the log
     * line.
     */
    var shareListener: ((STWMeetingRoom) -> Unit)? = null
    var copyListener: ((STWMeetingRoom) -> Unit)? = null
    var editListener: ((STWMeetingRoom) -> Unit)? = null
    var openListener: ((STWMeetingRoom) -> Unit)? = null
    var selectListener: ((STWMeetingRoom) -> Unit)? = null
    var deleteListener: ((STWMeetingRoom) -> Unit)? = null
    override fun getItemCount(): Int {
        return rooms.size
    }

    class MeetingRoomViewHolder(val adapter: MeetingRoomAdapter, val binding: VCard) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            /**
             * Action codes passed to MeetingRoomClickListener, which treats any code other than
             * SHARE, COPY and EDIT as DELETE.
             */
            const val SHARE = 0
            const val COPY = 1
            const val EDIT = 2
            const val DELETE = 3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        val binding = VCard.inflate(layoutInflater, parent, false)
        return MeetingRoomViewHolder(this, binding)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as MeetingRoomViewHolder)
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

        val shareButton = binding.shareButton
        val copyButton = binding.copyButton
        val editButton = binding.editButton
        val deleteButton = binding.deleteButton

        if (holder.adapter.readOnly) {
            deleteButton.visibility = View.GONE
            editButton.visibility = View.GONE
            if (holder.adapter.hideEditButtons) {
                copyButton.visibility = View.GONE
                shareButton.visibility = View.GONE
            } else {
                copyButton.visibility = View.VISIBLE
                shareButton.visibility = View.VISIBLE
            }

        } else {
            // In this editable branch only delete and edit are set; copy and share visibility is
            // not touched here.
            deleteButton.visibility = View.VISIBLE
            editButton.visibility = View.VISIBLE
        }

        binding.dateView.text = DateUtils2.formatTimeWithDate(binding.labelView.context, Date(item.creationDate))

        // set meeting room address
        val spannableCallee = SpannableString(item.link)
        val callListener = ClickableLinkSpan(1,item, holder.adapter)
        // The span covers the whole link text, from 0 to its length.
        spannableCallee.setSpan(
            callListener,
            0,
            spannableCallee.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        with(binding.linkView) {
            text = spannableCallee
            // A long press on the link goes to ChannelLongClickHandler along with this row's room.
            setOnLongClickListener(
                ChannelLongClickHandler(
                    kind = 2,
                    channelsAdapter = holder.adapter,
                    room = item
                )
            )
        }

        // set meeting room type
        when (item.type) {
            "organization" -> {
                // Only the three listed types set the badge; any other value leaves typeView's
                // background and text as they were.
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

        with(binding.linkView) {
            // LinkMovementMethod is what lets the ClickableLinkSpan set above receive taps;
            // without it the link text does not respond.
            movementMethod = LinkMovementMethod.getInstance()
        }

        shareButton.setOnClickListener(
            MeetingRoomClickListener(
                holder.adapter,
                item,
                MeetingRoomViewHolder.SHARE
            )
        )
        copyButton.setOnClickListener(
            MeetingRoomClickListener(
                holder.adapter,
                item,
                MeetingRoomViewHolder.COPY
            )
        )
        editButton.setOnClickListener(
            MeetingRoomClickListener(
                holder.adapter,
                item,
                MeetingRoomViewHolder.EDIT
            )
        )
        deleteButton.setOnClickListener(
            MeetingRoomClickListener(
                holder.adapter,
                item,
                MeetingRoomViewHolder.DELETE
            )
        )
    }



    fun updateItems(newItems: List<STWMeetingRoom>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MeetingRoomAdapter",
                MeetingRoomAdapter::updateItems.name
            ), "VOIP", "meeting rooms list updated"
        )
        // The diff is computed against the old list before rooms is replaced. rooms must hold the
        // new list before dispatchUpdatesTo, because the binds that follow read rooms.
        // calculateDiff runs synchronously on the calling thread.
        val oldList = rooms
        val diffResult =
            DiffUtil.calculateDiff(PlaceDiffCallback(oldList, newItems, 2))
        rooms = newItems
        diffResult.dispatchUpdatesTo(this@MeetingRoomAdapter)

    }

}
