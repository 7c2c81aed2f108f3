/*
 * Draws a line across form columns. createViews picks a dotted, dashed or plain drawable and tints
 * it, and setupViews places it in the table row with the item's column span. The separator takes
 * no input, reports no valid data, and ignores display-mode changes and layout rebuilds.
 */
package form.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.LinearLayout
import android.widget.TableRow
import app.resources.ColorResolver
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SeparatorItem

class SeparatorWidget(context: Context, separatorItem: SeparatorItem) : BaseWidget(context, separatorItem) {
    override fun onDisplayModeChanged(displayMode: Int) {}
    
    override fun createViews() {
        mContainer = View.inflate(context, R.layout.widget_separator, null) as LinearLayout
        val separator = mContainer.findViewById<View>(R.id.separator_view)!!

        separator.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        val separatorSubType = (item as SeparatorItem).subType

        // Any other subtype, including null, gets the plain line.
        if (separatorSubType == "dotted") {
            separator.setBackgroundResource(R.drawable.dotted_line)
        } else if (separatorSubType == "dashed") {
            separator.setBackgroundResource(R.drawable.dahsed_line)
        } else {
            separator.setBackgroundResource(R.drawable.plain_line)
        }

        // Display mode 1 keeps the drawable's own color; every other mode multiplies it with the
        // palette color.
        if ((item as SeparatorItem).displayMode == 1) {
            (separator.background).clearColorFilter()
        } else {
            (separator.background).setColorFilter(PorterDuffColorFilter(ColorResolver.getColor(context, R.color.palette_monte_carlo), PorterDuff.Mode.MULTIPLY))
        }
    }

    /**
     * Left empty, so a buildLayout call, such as one from AlertIntentFactory kind 0, changes
     * nothing here.
     */
    override fun buildLayout(displayMode: Int) {
    }

    override fun extractData2(): Any? = (item as SeparatorItem).extractData()

    override fun setupViews() {
        val params = TableRow.LayoutParams()
        params.column = 0
        // Starts at column 0, so a span of 3 covers columns 0 to 2.
        params.span = (item as SeparatorItem).columnSpan
        tableRow.addView(mContainer, params)
        rows.add(tableRow)
    }

    override fun hasValidData(): Boolean = false

    override fun attachEvents() {
        // do nothing
    }

    override fun setDefaultColors() {
        // Keep the default color
    }

    override fun setWidgetData(data: String?) {
        //Do nothing
    }

    override fun requestScrollIntoView() {
        // Do nothing
    }

    // Views
    internal lateinit var mContainer: LinearLayout
}
