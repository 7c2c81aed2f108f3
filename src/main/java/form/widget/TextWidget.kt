/*
 * Shows a TextItem as an editable auto-complete field in display mode 1, or as a read-only
 * CustomFontTextView in every other mode, with only one of the two in the widget's single table
 * row. Both views are lateinit, so createViews must run first. setupViews and onDisplayModeChanged
 * clear the row and add the view that fits the mode. setDefaultColors sets single-line or
 * fixed-height input from the item's type, lines and autoCaps. attachEvents connects the item's
 * current-value observer to whichever view is shown, adds the text watcher and focus listener, and
 * in mode 2 trims long textarea text through ellipsizeText.
 */
package form.widget

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TableRow
import android.widget.TextView
import androidx.core.view.isVisible
import app.process.util.ProcessQueryHelper
import app.dispatch6.FocusChangeListener
import androidx.appcompat.app.AppCompatActivity
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TextItem
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView

internal class TextWidget(context: Context, textItem: TextItem) :
    ConditionalWidgetBase(context, textItem) {

    private lateinit var editText: MyBusinessAutoCompleteTextView
    /**
     * mEditText and getEditText return the same lateinit field, so both throw if called before
     * createViews.
     */
    internal val mEditText: MyBusinessAutoCompleteTextView get() = editText
    lateinit var textView: CustomFontTextView

    /**
     * Built together with the widget, before any view exists; it is attached to editText only in
     * attachEvents.
     */
    private val textWatcher = TextWidgetWatcher(this)

    /**
     * The cast runs on every access and throws ClassCastException if item is not a TextItem.
     */
    private val gsItem: TextItem
        get() = item as TextItem

    override fun createPreview(): View {
        // This relies on the base preview being a TextView and fills it with the item's current
        // value.
        val textView = super.createPreview() as TextView
        textView.text = gsItem.value
        return textView
    }

    private fun addRowView(tableRow: TableRow, view: View) {
        val paramsAutoComplete = TableRow.LayoutParams()
        paramsAutoComplete.column = 0
        paramsAutoComplete.span = gsItem.columnSpan
        // The 8dp bottom margin is converted to pixels and truncated to an Int.
        paramsAutoComplete.setMargins(0, 0, 0, context.resources.getDimension(R.dimen.margin_8dp).toInt())
        tableRow.addView(view, paramsAutoComplete)
    }

    override fun setupViews() {
        // Clearing first keeps the row holding just one view. attachEvents uses textView.parent to
        // tell which view is live.
        tableRow.removeAllViews()
        if (1 == gsItem.displayMode) {
            addRowView(tableRow, editText)
        } else {
            addRowView(tableRow, textView)
        }
        // rows is filled only here, not in onDisplayModeChanged, so changing the mode later swaps
        // the view without adding the row again.
        rows.add(tableRow)
    }

    override fun onDisplayModeChanged(displayMode: Int) {
        tableRow.removeAllViews()
        if (1 == displayMode) {
            addRowView(tableRow, editText)
        } else {
            addRowView(tableRow, textView)
        }
    }

    override fun extractData2(): Any? = gsItem.extractData()

    /**
     * Only modes 1, 2 and 3 are configured; any other mode leaves both views as createViews built
     * them.
     */
    override fun setDefaultColors() {
        if (1 == gsItem.displayMode) {
            // Type "text" gives a one-line field. Any other type, including "textarea", gets a
            // fixed height of gsItem.lines lines.
            if ("text" == gsItem.type) {
                editText.maxLines = 1
                editText.inputType = InputType.TYPE_CLASS_TEXT
            } else {
                editText.imeOptions = EditorInfo.IME_ACTION_NONE
                editText.gravity = Gravity.TOP
                editText.setHorizontallyScrolling(false)
                editText.isVerticalScrollBarEnabled = true
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
                editText.setLines(gsItem.lines)
                editText.minLines = gsItem.lines
                editText.maxLines = gsItem.lines
            }

            // The caps flags are OR-ed onto the inputType set just above. 3 means sentences, 2
            // words, 1 characters, and any other value adds nothing. For example, type "text" with
            // autoCaps 2 ends as TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS.
            when (gsItem.autoCaps) {
                3 -> editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                2 -> editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                1 -> editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                else -> {
                }
            }
            // Inside this branch the mode is always 1, so the field always ends up enabled here.
            editText.isEnabled = gsItem.displayMode == 1
        } else if (3 == gsItem.displayMode || 2 == gsItem.displayMode) {
            when (gsItem.autoCaps) {
                3 -> textView.inputType = textView.inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                2 -> textView.inputType = textView.inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                1 -> textView.inputType = textView.inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                else -> {
                }
            }
            // Read-only "text" stays on one line and is cut off at the end; textareas are capped
            // at gsItem.lines lines and shortened further by ellipsizeText.
            if ("text" == gsItem.type) {
                textView.isSingleLine = true
                textView.ellipsize = TextUtils.TruncateAt.END
            } else {
                textView.gravity = Gravity.TOP
                textView.setHorizontallyScrolling(false)
                textView.isVerticalScrollBarEnabled = true
                textView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
                textView.minLines = gsItem.lines
                textView.maxLines = gsItem.lines
            }
        }
    }

    override fun attachEvents() {
        //add callback
        activity?.run {
            if (this is AppCompatActivity) {
                (item as TextItem).observeCurrentValue(this) { data ->
                    if (data != null) {
                        // A parent on textView means the read-only view is in the row. Otherwise
                        // editText is updated only when its text differs, so a matching value does
                        // not reset the field, and the cursor is moved to the end.
                        if (textView.parent != null) {
                            textView.text = data
                        } else if (editText.text.toString() != data) {
                            editText.setText(data)
                            editText.setSelection(data.length)
                        }
                    }
                }
            }
        }


        editText.setOnEditorActionListener(visibilityListener)
        // Ellipsizing happens only in mode 2: on every click, and for textareas also on every
        // global layout pass.
        if (gsItem.displayMode == 2) {
            textView.setOnClickListener { ellipsizeText(this) }
            if ("textarea" == gsItem.type) {
                val vto: ViewTreeObserver = textView.viewTreeObserver
                vto.addOnGlobalLayoutListener { ellipsizeText(this) }
            }
        }
        editText.addTextChangedListener(textWatcher)
        // A textarea grows while focused and returns to its start and line count on focus loss.
        editText.onFocusChangeListener = FocusChangeListener(this, 5)
    }

    override fun createViews() {
        editText = MyBusinessAutoCompleteTextView(context)
        // Only type "text" becomes single-line with a Next action; other types stay multi-line,
        // with their height set in setDefaultColors.
        if ("text" == gsItem.type) {
            editText.setSingleLine()
            editText.imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        }
        editText.setDeleteIconVisibility(true)
        textView = CustomFontTextView(context)
        textView.setTextSize(18.0f)
        textView.textDirection = View.TEXT_DIRECTION_LOCALE
        // The colour comes from the theme attribute, with the light label colour as the fallback
        // resource.
        textView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorFocusableView, R.color.widget_label_color_light))
    }

    override fun requestScrollIntoView() {
        // Focus is requested only in editable mode; other modes just scroll.
        if (1 == gsItem.displayMode) {
            editText.requestFocus()
        }
        super.requestScrollIntoView()
    }

    override fun setWidgetData(data: String?) {
        // Null is ignored, but an empty string is still passed to parseData with the flag true.
        data?.let {
            (gsItem as TextItem).parseData(it, true)
        }
    }

    override fun applyTextColor(color: Int, focused: Boolean) {
        super.applyTextColor(color, focused)
        // The selected state follows focus only while the edit field is visible.
        if (editText.isVisible) {
            editText.isSelected = focused
        }
    }

    fun getEditText(): MyBusinessAutoCompleteTextView {
        return editText
    }

    companion object {
        /**
         * Acts only on textarea items with a uuid other than "" whose laid-out text has more lines
         * than the item allows. For example, with lines = 3 and lineCount = 5, textLine is 2. If
         * the third line ends at offset 90 and holds more than 3 characters, the text becomes
         * characters 0 to 87 plus "...". A line of 3 or fewer characters keeps characters 0 to 88
         * instead.
         */
        fun ellipsizeText(textWidget: TextWidget) {
            val textItem = textWidget.gsItem

            val text: String
            if (textItem.type == "textarea" && textItem.uuid != "") {

                if (textWidget.textView.lineCount > textItem.lines) {

                    // This is the zero-based index of the last allowed line. lines = 0 gives -1,
                    // and the text becomes empty.
                    val textLine = textItem.lines - 1


                    text = if (textLine < 0) {
                        ""
                    } else if (textLine >= textWidget.textView.lineCount) {
                        ""
                    } else {
                        val start = textWidget.textView.layout.getLineStart(textLine)
                        val endLine = textWidget.textView.layout.getLineEnd(textLine)
                        val lastlineText = textWidget.textView.text.subSequence(start, endLine).toString()
                        //lastline: if(length>3) text = text.substring(0, length-3) + '...'; else text = text.substring(0, length-1) +...
                        if (lastlineText.length > 3) {
                            textWidget.textView.text.subSequence(
                                0,
                                endLine - 3
                            ).toString() + "..."
                        } else {
                            textWidget.textView.text.subSequence(
                                0,
                                endLine - 1
                            ).toString() + "..."
                        }
                    }
                    // The new text replaces the old one outright, so the characters cut off are no
                    // longer held by textView.
                    textWidget.textView.text = text
                }
            }
        }
    }
}
