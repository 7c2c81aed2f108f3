package form.widget

import com.dormeren.smartms.R

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.FilterObserver
import app.theme.resolveThemeColor
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date, time or date-and-time field (the item's subType): in display mode 1 a field that opens the
 * date picker, then the time picker, as the subType asks; in modes 2 and 3 a read-only text. The
 * picked moment is stored as the item's current value, in the item's UI pattern.
 */
class DateTimeWidget(context: Context, override val item: DateTimeItem) : ConditionalWidgetBase(context, item) {

    lateinit var mContainer: LinearLayout
    lateinit var mEditText: MyBusinessAutoCompleteTextView
    lateinit var mTextView: CustomFontTextView

    private val pickListener = View.OnClickListener { pickDate() }

    /** Opens the pickers from the current value (or now), then stores the picked moment. */
    fun pickDate() {
        val calendar = Calendar.getInstance()
        val current = item.getValueAsTimestamp()
        if (current != 0L) calendar.timeInMillis = current
        val pickTime = {
            TimePickerDialog(context, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                store(calendar)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                item.uiTimeFormat != DateTimeItem.TIME_FORMAT_12
            ).show()
        }
        if (item.subType == DateTimeItem.SUBTYPE_TIME) {
            pickTime()
            return
        }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            if (item.subType == DateTimeItem.SUBTYPE_DATE_TIME) pickTime() else store(calendar)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun store(calendar: Calendar) {
        val text = SimpleDateFormat(item.uiDateFormat, Locale.ENGLISH).format(calendar.time)
        STWLoggerHelper.LOGGER.d(Pair.create("DateTimeWidget", "onDateChanged"), "MY_BUSINESSWIDGET", "date picked")
        item.updateCurrentValue(text)
        hasValue = text.isNotEmpty()
        isValid = true
        if (listeners.isNotEmpty()) {
            notifyListeners(text)
        }
    }

    override fun createViews() {
        mEditText = MyBusinessAutoCompleteTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            // The value is only picked, never typed.
            isFocusable = false
            isCursorVisible = false
            setTextSize(18f)
            setDeleteIconVisibility(false)
        }
        mTextView = CustomFontTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            setTextSize(18f)
            setTextColor(resolveThemeColor(context, R.attr.widgetTextColor, R.color.textColor))
        }
    }

    /** Also creates the container, so it runs before setupViews and onDisplayModeChanged. */
    override fun setDefaultColors() {
        mContainer = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER_VERTICAL
        }
        val data = item.currentValue()
        mEditText.setText(data)
        mTextView.text = data
    }

    override fun attachEvents() {
        (activity as? AppCompatActivity)?.run {
            val observer = FilterObserver(this@DateTimeWidget, FilterObserver.KIND_DATE_TIME_WIDGET)
            item.observeDate(this) { observer.onChanged(it) }
        }
        mEditText.setOnClickListener(if (1 == item.displayMode) pickListener else null)
    }

    override fun setupViews() {
        tableRow.addView(
            mContainer,
            TableRow.LayoutParams().apply {
                column = 0
                span = item.columnSpan
                setMargins(0, 0, 0, context.resources.getDimension(R.dimen.dimension_10dp).toInt())
            })
        rows.add(tableRow)
    }

    override fun onDisplayModeChanged(displayMode: Int) {
        // Cleared first so a view is never added twice.
        mContainer.removeAllViews()
        STWLoggerHelper.LOGGER.i(Pair.create("DateTimeWidget", "buildRow"), "MY_BUSINESSWIDGET", "date field : mode $displayMode")
        if (1 == item.displayMode) mContainer.addView(mEditText) else mContainer.addView(mTextView)
    }

    override fun createPreview(): View = super.createPreview().apply { (this as TextView).text = item.currentValue() }

    override fun extractData2(): Any = item.extractData()

    override fun setWidgetData(value: String?) {
        // A null value is ignored rather than clearing the item.
        value?.let { item.parseData(it, true) }
    }
}
