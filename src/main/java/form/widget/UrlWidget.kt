package form.widget

import com.dormeren.smartms.R

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.text.util.Linkify
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import app.theme.resolveThemeColor
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UrlItem
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView

/**
 * URL field, laid out as the email field: an editable input in display mode 1, a read-only text
 * with the web link made clickable in modes 2 and 3. Each edit is stored as the item's current
 * value.
 */
class UrlWidget(context: Context, override val item: UrlItem) : ConditionalWidgetBase(context, item) {

    lateinit var mContainer: LinearLayout
    lateinit var mEditText: MyBusinessAutoCompleteTextView
    lateinit var mTextView: CustomFontTextView

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val value = s.toString().trim()
            item.updateCurrentValue(value)
            if (listeners.isNotEmpty()) {
                notifyListeners(value)
            }
        }
    }

    override fun createViews() {
        mEditText = MyBusinessAutoCompleteTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            setTextSize(18f)
            setDeleteIconVisibility(true)
        }
        mTextView = CustomFontTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            setTextSize(18f)
            // Web links are made clickable unless the isNativeSDK flag is set, as for emails.
            if (!context.resources.getBoolean(R.bool.isNativeSDK)) {
                autoLinkMask = Linkify.WEB_URLS
            }
            setHorizontallyScrolling(true)
            movementMethod = ScrollingMovementMethod()
            setTextColor(resolveThemeColor(context, R.attr.widgetTextColor, R.color.textColor))
        }
    }

    /** Also creates the container, so it runs before setupViews and onDisplayModeChanged. */
    override fun setDefaultColors() {
        mContainer = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER_VERTICAL
        }
        val data = item.extractData()
        mEditText.setText(data)
        mEditText.updateDeleteIcon(false)
        mTextView.text = data
    }

    override fun attachEvents() {
        (activity as? AppCompatActivity)?.run {
            item.observeCurrentValue(this as LifecycleOwner) { data ->
                if (mTextView.text.toString() != data) mTextView.text = data
            }
        }
        mEditText.setOnEditorActionListener(visibilityListener)
        mEditText.addTextChangedListener(textWatcher)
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
        STWLoggerHelper.LOGGER.i(Pair.create("UrlWidget", "buildRow"), "MY_BUSINESSWIDGET", "Url field : mode $displayMode")
        if (1 == item.displayMode) mContainer.addView(mEditText) else mContainer.addView(mTextView)
    }

    override fun createPreview(): View = super.createPreview().apply { (this as TextView).text = item.value }

    override fun extractData2(): String = item.extractData()

    override fun setWidgetData(value: String?) {
        // A null value is ignored rather than clearing the item.
        value?.let { item.parseData(it, true) }
    }

    override fun requestScrollIntoView() {
        if (1 == item.displayMode) mEditText.requestFocus()
        super.requestScrollIntoView()
    }

    override fun applyTextColor(color: Int, dataSet: Boolean) {
        super.applyTextColor(color, dataSet)
        if (mEditText.visibility == View.VISIBLE) mEditText.isSelected = dataSet
    }
}
