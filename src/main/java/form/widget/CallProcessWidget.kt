/*
 * Shows a read-only call-process row in a form, made of a label, a colored status badge chosen
 * from the item's action value, the server date and help text. createViews inflates the layout and
 * binds the lateinit views. setupViews puts that container into the table row, and
 * setDefaultColors fills the views from the CallProcessItem, so createViews must run before either
 * of them. The widget takes no input: it returns no data, ignores incoming widget data and has no
 * events or display-mode handling.
 */
package form.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import app.galnelia.DateFormats
import app.resources.ColorResolver
import app.res.DrawableLoader
import com.dormeren.smartms.scheduling.util.W3CDateFormat
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CallProcessItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.util.Date

class CallProcessWidget(context: Context, item: WidgetItem) : BaseWidget(context, item) {
    override fun onDisplayModeChanged(displayMode: Int) {
        //Do nothing
    }

    /**
     * Fills the label, status, date and help text from the item. When serverDate is null the whole
     * status and date block is skipped, and those views stay as inflated. A date that fails to
     * parse falls back to the current time.
     */
    override fun setDefaultColors() {
        val callProcessItem = item as CallProcessItem
        mLabelTextView.text = callProcessItem.label

        val date = callProcessItem.serverDate?.let {
            try {
                W3CDateFormat().parse(it)
            } catch (e: Exception) {
                Date()
            }
        }
        date?.let {
            val dateTime = DateFormats.formatDateTime(context, it)

            val callStatus = callProcessItem.actionValue
            // A null or empty action value goes straight to the not-available state and skips the
            // badge reset below.
            if (callStatus.isNullOrEmpty()) {
                showNotAvailableStatus()
            } else {
                // Resets the badge to white text with no icon before a status is picked; the
                // not-available branches override these settings again.
                mStatusTextView.setTextColor(ColorResolver.getColor(context, R.color.white))
                mStatusTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

                // Made visible here because showNotAvailableStatus hides it, and the status
                // mapping below may hide it once more.
                mDateTextView.visibility = View.VISIBLE
                // Any unlisted value, such as "pending", falls to the not-available state.
                when (callStatus) {
                    "not_available" -> showNotAvailableStatus()
                    "submit" -> {
                        mStatusTextView.setText(R.string.call_completed)
                        mStatusTextView.setBackgroundColor(ColorResolver.getColor(context, R.color.light_green))
                    }
                    "started" -> {
                        mStatusTextView.setText(R.string.call_started)
                        mStatusTextView.setBackgroundColor(ColorResolver.getColor(context, R.color.common_color_5))
                    }
                    "escalated" -> {
                        mStatusTextView.setText(R.string.call_escalated)
                        mStatusTextView.setBackgroundColor(ColorResolver.getColor(context, R.color.common_color_9))
                    }
                    "complete" -> {
                        mStatusTextView.setText(R.string.call_cancelled)
                        mStatusTextView.setBackgroundColor(ColorResolver.getColor(context, R.color.common_color))
                    }
                    "cancel" -> {
                        mStatusTextView.setText(R.string.call_cancelled_replaced_by_call)
                        mStatusTextView.setBackgroundColor(ColorResolver.getColor(context, R.color.missed_call_bg_color))
                    }
                    else -> showNotAvailableStatus()
                }
            }
            // Written whenever a date exists, even while the date view is hidden.
            mDateTextView.text = dateTime
        }

        val help = callProcessItem.help
        mHelpText.text = help
    }

    /**
     * Shows the icon at the start, the default text color, no background and a hidden date. It is
     * used for empty, "not_available" and unrecognized statuses.
     */
    private fun showNotAvailableStatus() {
        mStatusTextView.setText(R.string.call_not_available)
        val upArrow: Drawable? = DrawableLoader.getDrawable(context, R.drawable.ic_print)
        mStatusTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(upArrow, null, null, null)
        mStatusTextView.setTextColor(ColorResolver.getColor(context, R.color.default_color))
        mStatusTextView.setBackgroundResource(0)
        mDateTextView.visibility = View.GONE
    }

    /**
     * Contributes nothing to the form's extracted data.
     */
    override fun extractData2(): Any? = null

    override fun requestScrollIntoView() {
        // Do nothing
    }

    /**
     * Only logs when the data is null or empty; any other value is ignored.
     */
    override fun setWidgetData(data: String?) {
        if (data.isNullOrEmpty()) STWLoggerHelper.LOGGER.d(Pair.create("CallProcessWidget", "setWidgetData"), "MY_BUSINESSWIDGET", "No data for this widget.")
    }

    override fun createViews() {
        STWLoggerHelper.LOGGER.d(Pair.create("CallProcessWidget", "initView"), "MY_BUSINESSWIDGET", "initView")

        // Only logs; the layout is inflated and bound the same way either way.
        if (!(item as CallProcessItem).isShouldDisplayCallProcess) {
            STWLoggerHelper.LOGGER.d(Pair.create("CallProcessWidget", "initView"), "MY_BUSINESSWIDGET", "hide call process widget")
        }


        mRootContainer = View.inflate(context, R.layout.widget_call_process, null) as LinearLayout

        // The !! throws if the inflated layout lacks one of these ids.
        mLabelTextView = mRootContainer.findViewById(R.id.call_process_label_text)!!
        mStatusTextView = mRootContainer.findViewById(R.id.call_process_status_text)!!
        mDateTextView = mRootContainer.findViewById(R.id.call_process_date_text)!!
        mHelpText = mRootContainer.findViewById(R.id.call_process_help_text)!!

        // The base widget's title and help views are hidden, because this layout shows its own
        // label and help text.
        titleView.visibility = View.GONE
        mHelpTextView.visibility = View.GONE

    }

    override fun setupViews() {
        // Cleared first so the container is the only child of the row.
        tableRow.removeAllViews()
        tableRow.addView(mRootContainer, rowParams)
        rows.add(tableRow)
    }

    override fun attachEvents() {
        // do nothing
    }

    /**
     * Bound in createViews; reading them earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var mRootContainer: LinearLayout
    internal lateinit var mLabelTextView: CustomFontTextView
    internal lateinit var mStatusTextView: CustomFontTextView
    internal lateinit var mDateTextView: CustomFontTextView
    internal lateinit var mHelpText: CustomFontTextView
}
