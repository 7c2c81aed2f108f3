/*
 * Shows one full-width button in a vertical container that fills a single cell of the form's table
 * row. createViews has to run before setDefaultColors, setupViews, attachEvents and
 * onDisplayModeChanged, because they read the lateinit views and would throw otherwise. The button
 * is enabled and given a ClickDispatcher only when the ExternalItem's display mode is 1. The
 * widget contributes no form data: extraction returns null, incoming data is ignored, and
 * hasValidData is always false.
 */
package form.widget

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Color
import android.util.Pair
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TableRow
import app.dialog.DismissAwareDialog
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ExternalItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem

class ExternalWidget(context: Context, item: WidgetItem) : ConditionalWidgetBase(context, item) {

    lateinit var mContainer: LinearLayout
    lateinit var searchButton: Button
    var mItemListener: DismissAwareDialog? = null

    override fun setDefaultColors() {
        searchButton.text = (item as ExternalItem).getButtonName()
    }

    override fun extractData2(): Any? {
        STWLoggerHelper.LOGGER.d(Pair.create("ExternalWidget", "extractData"), "MY_BUSINESSWIDGET", "Extracting data from information widget")
        return null
    }

    override fun setWidgetData(data: String?) {

    }

    override fun hasValidData(): Boolean = false

    override fun setupViews() {
        val textViewRowParams = TableRow.LayoutParams()
        textViewRowParams.column = 0
        // The span comes from the item, so a columnSpan of 2 lets the container cover two table
        // columns.
        textViewRowParams.span = (item as ExternalItem).columnSpan
        // The bottom margin uses the separator height, which leaves the gap between this widget
        // and the next row.
        textViewRowParams.setMargins(0, 0, 0, context.resources.getDimension(R.dimen.form_widget_separator_height).toInt())
        tableRow.addView(mContainer, textViewRowParams)
        // rows!! throws if the base class has not created the row list yet.
        rows!!.add(tableRow)
    }

    override fun onDisplayModeChanged(displayMode: Int) {
        // the button is only usable in display mode 1
        searchButton.isEnabled = 1 == displayMode
        // Each switch into mode 1 installs a new ClickDispatcher, replacing any earlier listener.
        // Switching away only disables the button and leaves the listener in place.
        if (1 == displayMode) {
            searchButton.setOnClickListener(ClickDispatcher(this, 1))
        }
    }

    override fun createViews() {

        // getDimension returns pixels as a float, and toInt truncates it, so 5.5 becomes 5.
        val padding5 = context.resources.getDimension(R.dimen.padding_5).toInt()
        val margin3 = context.resources.getDimension(R.dimen.margin_3).toInt()
        val padding10 = context.resources.getDimension(R.dimen.padding_10).toInt()

        mContainer = LinearLayout(context)
        val containerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        containerParams.setMargins(margin3, margin3, margin3, margin3)
        mContainer.layoutParams = containerParams
        mContainer.orientation = LinearLayout.VERTICAL

        searchButton = Button(context)
        val searchParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        searchParams.marginStart = padding5
        searchParams.marginEnd = padding5
        searchButton.layoutParams = searchParams
        // The enabled state is set at creation from the item's mode, before any mode change is
        // reported.
        searchButton.isEnabled = 1 == (item as ExternalItem).displayMode
        searchButton.setBackgroundResource(R.drawable.form_button_description)
        searchButton.setTextColor(Color.WHITE)
        searchButton.gravity = Gravity.CENTER
        searchButton.setPadding(padding10, padding10, padding10, padding10)

        mContainer.addView(searchButton)
    }

    /**
     * The click listener is attached here only in display mode 1; a later switch to mode 1 attaches
     * it in onDisplayModeChanged.
     */
    override fun attachEvents() {
        if (1 == (item as ExternalItem).displayMode) {
            searchButton.setOnClickListener(ClickDispatcher(this, 1))
        } else {
            searchButton.isEnabled = false
        }
    }
}
