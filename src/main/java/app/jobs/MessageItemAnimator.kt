/*
 * Flashes a message row's background when a change animates a selected item. Pre- and post-layout
 * info are recorded as SelectableItemState taken from each BaseMessageViewHolder's animateItem.
 * animateChange reads the pre-layout state: selected rows get the colour animation, and other rows
 * get the default change animation.
 */
package app.jobs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.dormeren.smartms.messaging.viewholder.BaseMessageViewHolder

class MessageItemAnimator : DefaultItemAnimator() {

    /**
     * Holds at most one running flash per holder.
     */
    private val animators = HashMap<RecyclerView.ViewHolder, ValueAnimator>()

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preInfo: RecyclerView.ItemAnimator.ItemHolderInfo,
        postInfo: RecyclerView.ItemAnimator.ItemHolderInfo
    ): Boolean {

        val changeInfo: SelectableItemState = preInfo as SelectableItemState

        if (changeInfo.selected) {

            // A repeated change on the same holder cancels its earlier flash before starting the
            // next one.
            animators[newHolder]?.let {
                it.cancel()
                animators.remove(newHolder)
            }

            // Fades from white to grey to transparent; repeatCount 1 plays it twice, about 1600 ms
            // in all.
            ValueAnimator.ofObject(ArgbEvaluator(), Color.WHITE, Color.parseColor("#B9B9B9"), Color.TRANSPARENT).apply {
                addUpdateListener {
                    newHolder.itemView.setBackgroundColor(it.animatedValue as Int)
                }
                repeatCount = 1
                duration = 800
                // Ended or cancelled, the change is reported finished so the holder can be recycled.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animators.remove(newHolder)
                        dispatchAnimationFinished(newHolder)
                    }
                })
            }.also {
                animators[newHolder] = it
                it.start()
            }
            // Returning true means the change is animated here, and the listener reports when it
            // finishes.
            return true
        }

        return super.animateChange(oldHolder, newHolder, preInfo, postInfo)
    }

    /**
     * Reusing the same holder lets the flash run on the view already on screen.
     */
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>): Boolean = true

    override fun recordPostLayoutInformation(
        state: RecyclerView.State,
        viewHolder: RecyclerView.ViewHolder
    ): RecyclerView.ItemAnimator.ItemHolderInfo {
        return SelectableItemState((viewHolder as BaseMessageViewHolder).animateItem).apply {
            setFrom(viewHolder)
        }
    }

    override fun recordPreLayoutInformation(
        state: RecyclerView.State,
        viewHolder: RecyclerView.ViewHolder,
        changeFlags: Int,
        payloads: MutableList<Any>
    ): RecyclerView.ItemAnimator.ItemHolderInfo {
        return SelectableItemState((viewHolder as BaseMessageViewHolder).animateItem).apply {
            setFrom(viewHolder)
        }
    }

    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true

}
