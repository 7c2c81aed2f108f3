/*
 * Shows call participants as VoIPParticipantItemView rows and diffs each submitted list with
 * ParticipantDiffCallback. submitList copies each incoming list before handing it to ListAdapter.
 * onBindViewHolder styles the avatar by participant type and state, and sets a guest border
 * through a DelegateHolder. It also shows the last-talk time and a priority badge, and reports
 * talking rows through sizeListener.
 */
package viewholders

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.ListAdapter
import app.resources.ColorResolver
import app.config3.displayContact
import highlight.BorderHighlighter
import app.core.adapter.DelegateHolder
import com.dormeren.smartms.call.common.adapter.VoIPParticipantItemView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import de.hdodenhof.circleimageview.CircleImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

class ParticipantListAdapter(val context: Context):
    ListAdapter<UiParticipant, BaseViewHolder>(ParticipantDiffCallback) {

    /**
     * Set by the owner; onBindViewHolder calls it with a talking row's position and twice the row
     * view's width, which is 0 if the view has not been laid out yet.
     */
    var sizeListener:((Int, Int) -> Unit)? = null

    /**
     * Every position maps to ITEM, so onCreateViewHolder takes its else branch and builds a
     * participant row.
     */
    override fun getItemViewType(position: Int): Int {
        val item: UiParticipant? = getItem(position)
        return ITEM
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is ParticipantViewHolder -> {

                if (item is UiParticipant) {
                    // Only a true isTalking calls the listener, and it does so on every bind of
                    // that row.
                    if(item.isTalking==true){
                        sizeListener?.invoke(position,holder.itemView.width*2)
                    }

                    val participantView = holder.participantView

                    val participantType = item.participantType

                    // participantType is an Int compared with ParticipantType constants; any other
                    // value gets the default background and placeholder, then displayContact with
                    // the row's possibly null contact.
                    when (participantType) {
                        ParticipantType.SUPERVISOR -> {
                            (participantView.binding.view as CircleImageView).setBackgroundResource(R.drawable.supervisor_background)
                            (participantView.binding.view as CircleImageView).setImageResource(R.drawable.ic_supervisor_call)
                        }
                        ParticipantType.VIRTUAL_GROUP -> {
                            (participantView.binding.view as CircleImageView).setBackgroundResource(R.drawable.supervisor_background)
                            (participantView.binding.view as CircleImageView).setImageResource(R.drawable.ic_group_logo)
                        }
                        else -> {
                            val stwContact = item.stwContact
                            (participantView.binding.view as CircleImageView).setBackgroundResource(R.drawable.ic_default_contact)
                            (participantView.binding.view as CircleImageView).setImageResource(R.drawable.ic_placeholder)
                            (participantView.binding.view as CircleImageView).displayContact(stwContact)
                        }
                    }
                    // A null contact or a null guest flag counts as not a guest.
                    val isUserGuest = item.stwContact?.isGuest == true
                    STWLoggerHelper.LOGGER.d(Pair.create(
                            "ParticipantAdapterViewHolder", "refreshItem"), "VOIP",
                            "participantState: " + item.participantState+ ", " +
                                    "isGuest: " + isUserGuest +
                                    " " )

                    // The when is used as a value, so each state must yield a BorderHighlighter;
                    // only attending shows the avatar fully opaque, and only invited shows the
                    // position text. Example: reconnecting gives alpha 0.3 with the position
                    // hidden.
                    val borderViewHolder: BorderHighlighter = when (item.participantState) {
                        ParticipantState.PARTICIPANT_ATTENDING -> {
                            (participantView.binding.view as CircleImageView).alpha = 1.0f
                            (participantView.binding.position as CustomFontTextView).visibility = View.GONE

                            val progressParamsSuccessViewHolder = DelegateHolder(participantView, 0)
                            progressParamsSuccessViewHolder
                        }
                        ParticipantState.PARTICIPANT_INVITED -> {
                            (participantView.binding.view as CircleImageView).alpha = 0.3f
                            (participantView.binding.position as CustomFontTextView).visibility = View.VISIBLE

                            val progressParamsCallingViewHolder = DelegateHolder(participantView, 0)
                            progressParamsCallingViewHolder
                        }
                        ParticipantState.PARTICIPANT_RECONNECTING -> {
                            (participantView.binding.view as CircleImageView).alpha = 0.3f
                            (participantView.binding.position as CustomFontTextView).visibility = View.GONE

                            val progressParamsFailureViewHolder = DelegateHolder(participantView, 0)
                            progressParamsFailureViewHolder
                        }
                        ParticipantState.PARTICIPANT_ON_HOLD -> {
                            (participantView.binding.view as CircleImageView).alpha = 0.3f
                            (participantView.binding.position as CustomFontTextView).visibility = View.GONE

                            val progressParamsFailureViewHolder = DelegateHolder(participantView, 0)
                            progressParamsFailureViewHolder
                        }
                    }
                    // Both branches act on the same holder, so every bind sets the guest border
                    // one way or the other.
                    if (isUserGuest) {
                        borderViewHolder.highlightBorder()
                    } else {
                        borderViewHolder.hideBorder()
                    }

                    // The ?.let reads the value again because Kotlin does not smart-cast a mutable
                    // property; a null timestamp hides the paint text instead.
                    if (item.lastTalkingTimeStamp != null)
                        item.lastTalkingTimeStamp?.let {
                            participantView.setLastFloorTakenTime(it)
                        }
                    else
                        (participantView.binding.paint as CustomFontTextView).visibility = View.GONE
                    // The badge is updated only when priority and supervisorMaxLevel are both
                    // present, and the last argument is true only for supervisor rows. Example:
                    // priority 2 with max level 5 on a supervisor gives updateBadge(2, 5, true).
                    if (item.priority != null && item.supervisorMaxLevel != null) {
                        if (participantType == ParticipantType.SUPERVISOR) {
                            item.priority?.let {
                                participantView.updateBadge(it,
                                        item.supervisorMaxLevel!!,
                                        true)
                            }
                        } else {
                            item.priority?.let {
                                participantView.updateBadge(it, item.supervisorMaxLevel!!, false)
                            }
                        }
                    }
                    // A null flag counts as false, so every bind sets the highlight explicitly.
                    if(item.isLastTalkingParticipant!=null){
                        participantView.setBorderHighlight(item.isLastTalkingParticipant!!)
                    }
                    else{
                        participantView.setBorderHighlight(false)
                    }
                    // Width 5 and the resolved color are applied only when isTalking is true;
                    // false or null leave the view's border as it was.
                    if(item.isTalking!=null){
                        if(item.isTalking!!){
                            (participantView.binding.view as CircleImageView).setBorderWidth(5)
                            (participantView.binding.view as CircleImageView).setBorderColor(ColorResolver.resolveColor(participantView.context, 2131101226))
                        }
                    }

                }
            }
        }
    }



    /**
     * Type 0 inflates view_no_item with the parent's layout params but does not attach it, because
     * RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onCreateViewHolder"), "adapter", "viewType: $viewType")
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.view_no_item, parent, false)
                SimpleViewHolder(view as LinearLayout)
            }
            else -> {
                val callOptionItemView = VoIPParticipantItemView(context)
                ParticipantViewHolder(callOptionItemView)
            }
        }
    }

    /**
     * ListAdapter ignores a list that is the same instance it already holds, so the copy makes a
     * resubmitted list that was changed in place still get diffed. A null list is dropped without
     * calling super, which leaves the displayed rows unchanged.
     */
    override fun submitList(list: MutableList<UiParticipant>?) {
        list?.let {
            val newList = mutableListOf<UiParticipant>()
            newList.addAll(it)
            super.submitList(newList)
        }

    }
    companion object {
        const val ITEM = 1
        private const val TAG = "VoIPParticipantListAdapter"
    }
}
