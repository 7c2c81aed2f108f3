package meetingroomsearch

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import app.databinding.MeetingRoomSimpleItemBinding
import app.meetingroom.search.SearchResultClickListener
import app.util.DateUtils2
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import java.util.Date

/**
 * The rooms found by the meeting room search (rows as MeetingRoomSimpleAdapter's): a row click
 * returns the room to the caller, a link click opens the room.
 */
class MeetingRoomSearchAdapter(private val activity: SearchMeetingRoomActivity) :
    RecyclerView.Adapter<MeetingRoomSearchAdapter.ViewHolder>() {

    /** Replaced by the search state collector, which dispatches the diff itself. */
    var items: List<STWMeetingRoom> = emptyList()

    class ViewHolder(val binding: MeetingRoomSimpleItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(MeetingRoomSimpleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding
        val context = binding.labelView.context
        binding.labelView.text = item.label
        binding.dateView.text = DateUtils2.formatTimeOfDay(context, Date(item.creationDate))
        binding.linkView.text = item.link
        binding.linkView.setOnClickListener { SearchResultClickListener(activity, 1)(item.link) }
        binding.container.setOnClickListener { SearchResultClickListener(activity, 0)(item) }
        when (item.type) {
            "organization" -> {
                binding.typeView.background = AppCompatResources.getDrawable(context, R.drawable.bg_symbol_private)
                binding.typeView.text = context.getString(R.string.meeting_rooms_type_organization)
            }
            "organization-and-guests" -> {
                binding.typeView.background = AppCompatResources.getDrawable(context, R.drawable.bg_symbol_acde)
                binding.typeView.text = context.getString(R.string.meeting_rooms_type_organization_and_guests)
            }
            "public" -> {
                binding.typeView.background = AppCompatResources.getDrawable(context, R.drawable.bg_symbol_public)
                binding.typeView.text = context.getString(R.string.meeting_rooms_type_public)
            }
        }
    }
}
