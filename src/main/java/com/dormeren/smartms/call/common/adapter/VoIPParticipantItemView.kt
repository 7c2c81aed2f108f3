/*
 * A participant row for call screens. It inflates item_participant, checks that four child views
 * exist and wraps them in a ComponentHolder stored in binding. The public setters read back
 * through binding to change the avatar border, the badge and the floor-time label. binding is
 * assigned only at the end of init, so a missing view makes construction fail before any setter
 * can run.
 */
package com.dormeren.smartms.call.common.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.resources.ColorResolver
import com.dormeren.smartms.R
import de.hdodenhof.circleimageview.CircleImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import app.location.filter.LocationFilter
import app.ui.overlay.ComponentHolder
import java.util.Locale

class VoIPParticipantItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attributeSet, defStyle) {
    /**
     * Set once in init. Each setter casts the holder's fields back to concrete view types, so the
     * holder must keep them in the order passed at construction.
     */
    lateinit var binding: ComponentHolder

    init {
        // Inflated with attachToRoot false and then added explicitly, so the inflated layout
        // becomes this view's only child.
        val rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_participant, this, false)
        addView(rootView)
        // Look up every required child view; the first missing one is reported by its resource name
        var missingId = 2131364852
        var holder: ComponentHolder? = null
        val avatar = LocationFilter.findChildViewById(2131364852, rootView) as CircleImageView?
        if (avatar != null) {
            // Advanced before each lookup, so that on failure it holds exactly the id that was not
            // found. The nested ifs stop at the first miss.
            missingId = 2131364854
            val floorTime = LocationFilter.findChildViewById(2131364854, rootView) as CustomFontTextView?
            if (floorTime != null) {
                missingId = 2131364855
                val hiddenText = LocationFilter.findChildViewById(2131364855, rootView) as CustomFontTextView?
                if (hiddenText != null) {
                    missingId = 2131364856
                    val badge = LocationFilter.findChildViewById(2131364856, rootView) as CustomFontTextView?
                    if (badge != null) {
                        holder = ComponentHolder(rootView as LinearLayout, avatar, floorTime, hiddenText, badge, 15)
                        // The third child starts GONE as soon as the holder is built.
                        hiddenText.visibility = GONE
                    }
                }
            }
        }
        if (holder == null) {
            val resourceName = rootView.resources.getResourceName(missingId)
            // Throwing from init means no instance is ever returned with binding uninitialized.
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        binding = holder
    }

    /**
     * A highlight sets width 5 and the green color. Clearing only sets width 0 and leaves the last
     * color in place.
     */
    fun setBorderHighlight(isHighlighted: Boolean) {
        if (isHighlighted) {
            (binding.view as CircleImageView).setBorderWidth(5)
            val borderColor = ColorResolver.resolveColor(context, R.color.green)
            (binding.view as CircleImageView).setBorderColor(borderColor)
        } else {
            (binding.view as CircleImageView).setBorderWidth(0)
        }
    }

    fun updateBadge(
        numberMessageNotSeen: Int,
        lastMessageDate: Long,
        isTyping: Boolean,
    ) {
        // The badge is hidden when the date is 0 or there are no unseen messages; for example, 3
        // unseen with date 0 still hides it.
        if (lastMessageDate == 0L || numberMessageNotSeen == 0) {
            (binding.drawable as CustomFontTextView).visibility = GONE
        } else {
            (binding.drawable as CustomFontTextView).visibility = VISIBLE
            // Order matters: typing wins over the other cases and keeps whatever text was last
            // set. A date of exactly 1 keeps the badge's space but makes it invisible. Only the
            // final branch writes the count.
            if (isTyping) {
                (binding.drawable as CustomFontTextView).setBackgroundResource(
                    R.drawable.bkgd_central_bottom_group_blue,
                )
            } else if (lastMessageDate == 1L) {
                (binding.drawable as CustomFontTextView).visibility = INVISIBLE
                (binding.drawable as CustomFontTextView).setBackgroundResource(
                    R.drawable.bkgd_central_bottom_group,
                )
            } else {
                (binding.drawable as CustomFontTextView).visibility = VISIBLE
                // Passing the digits as the format string returns them unchanged, since a number's
                // text has no format specifiers; for example, 12 becomes "12".
                val text = String.format(Locale.getDefault(), numberMessageNotSeen.toString())
                (binding.drawable as CustomFontTextView).text = text
                (binding.drawable as CustomFontTextView).setBackgroundResource(
                    2131232119,
                )
            }
        }
    }

    /**
     * Any string, including an empty one, makes the label visible with that text.
     */
    fun setLastFloorTakenTime(lastFloorTimeTaken: String) {
        (binding.paint as CustomFontTextView).visibility = VISIBLE
        (binding.paint as CustomFontTextView).text = lastFloorTimeTaken
    }
}
