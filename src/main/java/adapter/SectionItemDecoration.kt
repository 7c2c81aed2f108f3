package adapter

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Sticky section header of the process and template lists: the header row (isMovable) of the first
 * visible row's section (getItemLayout) is bound with bindItemView and drawn over the top of the
 * list, pushed up by the next header; a tap on it goes to onItemDecorated with that header position.
 */
class SectionItemDecoration(recyclerView: RecyclerView, private val callback: ItemTouchCallback) : RecyclerView.ItemDecoration() {
    private var header: View? = null
    private var headerPosition = RecyclerView.NO_POSITION
    private var headerOffset = 0f

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val view = header ?: return false
                if (headerPosition == RecyclerView.NO_POSITION || e.y > view.height + headerOffset) return false
                if (e.action == MotionEvent.ACTION_UP) callback.onItemDecorated(view, headerPosition, headerPosition)
                return true
            }
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return
        val position = callback.getItemLayout(topPosition)
        if (position == RecyclerView.NO_POSITION) {
            headerPosition = RecyclerView.NO_POSITION
            return
        }
        val view = if (position == headerPosition && header != null) header!! else {
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
            holder.itemView.also { callback.bindItemView(position, it); measure(parent, it) }
        }
        header = view
        headerPosition = position
        // The next header pushes this one up as it reaches the bottom of the drawn header.
        var offset = 0f
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val childPosition = parent.getChildAdapterPosition(child)
            if (childPosition != position && childPosition != RecyclerView.NO_POSITION && callback.isMovable(childPosition)
                && child.top in 1..view.height) {
                offset = (child.top - view.height).toFloat()
                break
            }
        }
        headerOffset = offset
        c.save()
        c.translate(0f, offset)
        view.draw(c)
        c.restore()
    }

    private fun measure(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val lp = view.layoutParams
        view.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, lp?.width ?: ViewGroup.LayoutParams.MATCH_PARENT),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, lp?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
