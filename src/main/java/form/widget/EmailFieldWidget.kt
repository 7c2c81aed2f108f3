/*
 * Builds an email field for a form from an EmailItem, made of an editable autocomplete box, a
 * read-only scrolling text view and an action icon, all held in one horizontal container placed in
 * the table row. The views are lateinit: createViews makes the editor, text view and icon, and
 * setDefaultColors makes the container and fills the views from item.extractData. So createViews
 * must run before setDefaultColors, and both must run before setupViews and onDisplayModeChanged
 * touch the container. Display mode 1 shows the editor, and modes 2 and 3 show the read-only text,
 * each followed by the icon. Typing reaches the item through a WidgetTextWatcher, and an observer
 * on the item's current value pushes changes back into the views and the icon state.
 */
package form.widget

import com.dormeren.smartms.R

import android.content.Context
import android.text.InputType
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.appcompat.app.AppCompatActivity
import app.theme.resolveThemeColor
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.EmailItem
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import ui.text.widget.WidgetTextWatcher

class EmailFieldWidget(
    context: Context,
    emailFieldItem: EmailItem
) : ConditionalWidgetBase(context, emailFieldItem) {

    /**
     * Typed as EmailItem so this class reads displayMode, autoCaps, label and the value helpers
     * without casting.
     */
    override val item: EmailItem = emailFieldItem

    override fun attachEvents() {
        STWLoggerHelper.LOGGER.i(Pair.create("MailWidget", "initEvents"), "MY_BUSINESSWIDGET", "Mail field : ADDRESS_MAIL_INPUT_FIELD")

        (activity as? AppCompatActivity)?.run {
            // The observer keeps the editor, action icon and read-only text in step with the
            // item's current value; it is only registered when the activity is a AppCompatActivity.
            item.observeCurrentValue(this as LifecycleOwner){ data ->
                mEditText.setText(data)
                mEditText.updateDeleteIcon(false)
                updateActionIcon(data)
                mTextView.text = data
            }
        }

        // The Next action requested through imeOptions is delivered to visibilityListener.
        mEditText.setOnEditorActionListener(visibilityListener)
        mEditText.addTextChangedListener(WidgetTextWatcher(this, 3))

        // A tap only focuses the editor while the editor's visibility is VISIBLE; otherwise the
        // click does nothing.
        mActionIcon.setOnClickListener {
            if (mEditText.visibility == View.VISIBLE) {
                mEditText.requestFocus()
            }
        }
    }


    /**
     * Uses mContainer, so setDefaultColors must already have run.
     */
    override fun setupViews() {
        tableRow.addView(
            mContainer,
            TableRow.LayoutParams()
                .apply {
                    column = 0
                    // The container starts at column 0 and spans item.columnSpan columns, with a
                    // 10dp bottom margin converted to whole pixels.
                    span = item.columnSpan
                    setMargins(0, 0, 0,context.resources.getDimension(R.dimen.dimension_10dp).toInt())
                })
        rows.add(tableRow)
    }


    /**
     * Reading any of these before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mContainer: LinearLayout
    lateinit  var mEditText: MyBusinessAutoCompleteTextView
    lateinit  var mTextView: CustomFontTextView
    lateinit  var mActionIcon: AppCompatImageView


    override fun createViews() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MailWidget", "initView"),
            "MY_BUSINESSWIDGET",
            "Mail field : ADDRESS_MAIL_INPUT_FIELD"
        )
        mEditText = MyBusinessAutoCompleteTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            // IME_ACTION_NEXT moves focus onward from the keyboard, and IME_FLAG_NO_EXTRACT_UI
            // keeps the keyboard from opening a full-screen editor in landscape.
            imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setTextSize(18f)
            setDeleteIconVisibility(true)
        }

        mActionIcon = AppCompatImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // These padding values are raw pixels, not dp.
            setPaddingRelative(12, 7, 12, 7)
            setImageResource(R.drawable.ic_copy_email)
        }
        mTextView = CustomFontTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            setTextSize(18f)
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // Email addresses are auto-linked only when the isNativeSDK boolean resource is false.
            if (!context.resources.getBoolean(R.bool.isNativeSDK)) {autoLinkMask = Linkify.EMAIL_ADDRESSES}
            setHorizontalScrollBarEnabled(true)
            setHorizontallyScrolling(true)
            movementMethod = ScrollingMovementMethod()
            setTextColor(resolveThemeColor(context, R.attr.widgetTextColor, R.color.textColor))
        }
    }

    /**
     * Assumes the base preview is a TextView, since the cast throws otherwise, and shows
     * item.value in it.
     */
    override fun createPreview(): View = super.createPreview().apply{ (this as TextView).text = item.value }

    /**
     * The value argument is ignored, and the layout follows item.displayMode. Clearing the
     * container first means repeated calls do not add views twice. A mode other than 1, 2 or 3
     * leaves the container empty.
     */
    override fun onDisplayModeChanged(value: Int) {
        mContainer.removeAllViews()
        when (item.displayMode) {
            2,
            3 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MailWidget", "buildRow"),
                    "MY_BUSINESSWIDGET",
                    "Mail field : PREVIEW_MODE | DISPLAY_MODE"
                )
                mContainer.addView(mTextView)
                mContainer.addView(mActionIcon)
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MailWidget", "buildRow"),
                    "MY_BUSINESSWIDGET",
                    "Mail field : ADDRESS_MAIL_INPUT_FIELD"
                )
                mContainer.addView(mEditText)
                mContainer.addView(mActionIcon)
            }
        }
    }
    /**
     * Creates the container and then loads the item's data into the editor, the text view and the
     * icon state, before applying capitalisation and the autocomplete tag.
     */
    override fun setDefaultColors() {
        mContainer = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER_VERTICAL
        }
        val data = item.extractData()
        mEditText.setText(data)
        mEditText.updateDeleteIcon(false)
        updateActionIcon(data)

        mTextView.text = data
        mTextView.setHorizontalScrollBarEnabled(true)
        mTextView.setHorizontallyScrolling(true)
        mTextView.movementMethod = ScrollingMovementMethod()

        updateActionIcon(data)
        // For autoCaps values 1, 2 and 3, the character, word or sentence capitalisation flag is
        // ORed into both views' input type. Any other value leaves both unchanged. For example, 2
        // gives the editor TEXT | EMAIL_ADDRESS | CAP_WORDS.
        when (item.autoCaps) {
            1 -> {
                mEditText.setInputType(mEditText.inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                mTextView.setInputType(mTextView.inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
            }
            2 -> {
                mEditText.setInputType(mEditText.inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                mTextView.setInputType(mTextView.inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            }
            3 -> {
                mEditText.setInputType(mEditText.inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                mTextView.setInputType(mTextView.inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
            }
            else -> {}
        }
        // The trimmed label becomes the autocomplete tag, so " Email " gives "Email". It is set
        // only while the editor's visibility is VISIBLE.
        val autoCompleteTAG = item.label.trim()
        STWLoggerHelper.LOGGER.i(Pair.create("MailWidget", "initData"), "MY_BUSINESSWIDGET", "Mail field autoComplete TAG :$autoCompleteTAG")
        if (mEditText.visibility == View.VISIBLE) mEditText.setAutoCompleteTAG(autoCompleteTAG)
    }

    /**
     * Reads the value from the item, not from the editor's current text.
     */
    override fun extractData2(): String? = item.extractData()

    /**
     * A null value is ignored; otherwise the item parses the string, with true as parseData's
     * second argument.
     */
    override fun setWidgetData(data: String?) {
        data?.let { value -> item.parseData(value, true) }
    }

    /**
     * In input mode (1) the editor takes focus before the base scroll; other modes only scroll.
     */
    override fun requestScrollIntoView() {
        if (1 == item.displayMode) {
            mEditText.requestFocus()
            super.requestScrollIntoView()
        }else{
            super.requestScrollIntoView()
        }


    }

    /**
     * Acts only while the icon is visible. A null or empty value disables the icon and, outside
     * mode 1, tints it with the disabled colour. A non-empty value enables it and, outside mode 1,
     * clears the tint. In mode 1 the tint is never changed here.
     */
    fun updateActionIcon(value: String?) {
        if (mActionIcon.visibility == View.VISIBLE) {
            if (value.isNullOrEmpty()) {
                if (item.displayMode != 1) mActionIcon.setColorFilter(ContextCompat.getColor(context, R.color.disabledIconColor))
                mActionIcon.isEnabled = false
            } else {
                if (item.displayMode != 1) mActionIcon.clearColorFilter()
                mActionIcon.isEnabled = true
            }
        }
    }
    /**
     * After the base applies the colour, the selected state is copied to the editor, but only
     * while the editor is visible.
     */
    override fun applyTextColor(color: Int, selected:Boolean) {
        super.applyTextColor(color, selected)
        if (mEditText.visibility == View.VISIBLE) mEditText.isSelected = selected
    }
}
