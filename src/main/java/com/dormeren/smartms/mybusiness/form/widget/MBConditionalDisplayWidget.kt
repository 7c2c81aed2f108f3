/*
 * Base for form widgets whose rows are shown or hidden by a ConditionalDisplayItem; every cast
 * here requires the item to be one. With an AppCompatActivity host, listener setup collects the
 * item's visibility flow into VisibilityCollector. An editor action listener republishes the
 * item's values.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.content.Context
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ConditionalDisplayItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import widget.MBWidget

abstract class MBConditionalDisplayWidget<T : WidgetItem>(context: Context, item: T) : MBWidget<T>(context, item) {

    /**
     * Returning false means the action is not consumed, so the text view's default handling still
     * runs after values are published.
     */
    var editorActionListener: TextView.OnEditorActionListener =
        TextView.OnEditorActionListener { _, _, _ ->
            publishValues2()
            false
        }

    @CallSuper
    override fun initListeners() {
        super.initListeners()
        mActivity?.let { activity ->
            if (activity is AppCompatActivity) {
                // launchWhenResumed suspends collection whenever the activity is below the resumed
                // state, so rows change only while it is resumed.
                activity.lifecycleScope.launchWhenResumed {
                    (mItem as ConditionalDisplayItem).currentVisibility.collect(VisibilityCollector(this@MBConditionalDisplayWidget))
                }
            }
        }
    }

    fun publishValues2() {
        (mItem as ConditionalDisplayItem).publishValues()
    }
}
