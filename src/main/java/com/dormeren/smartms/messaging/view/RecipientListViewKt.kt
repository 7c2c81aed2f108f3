package com.dormeren.smartms.messaging.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView whose height is capped at a fraction of the display height.
 */
class RecipientListViewKt : RecyclerView {

	private var mSize: Point? = null

	constructor(context: Context) : super(context) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
		context,
		attrs,
		defStyle
	) {
		init()
	}

	private fun init() {
		mSize = Point()
		// Its layouts give it no layout manager: the participants are listed one under the other.
		layoutManager = LinearLayoutManager(context)
	}

	public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(
			mSize
		)
		// Cap the list height at 30% of the screen height
		val newHeight = mSize!!.y / 10 * 3
		// Integer division runs first, e.g. a height of 1920 gives 192 * 3 = 576; AT_MOST lets
		// shorter content stay smaller.
		val newHeightSpec = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.AT_MOST)
		super.onMeasure(widthMeasureSpec, newHeightSpec)
	}
}
