/*
 * A phone number form field that lays out a NumberInputView, a label that links phone numbers, and
 * an action icon in one horizontal container. createViews builds these views, and setDefaultColors
 * puts the container in the table row and registers the row. setupViews then fills the container
 * for the current display mode. Values reach the item by two routes: an observed item value
 * through notifyValue, and an icon click through notifyCountryAndNumber. Both strip spaces and "+"
 * before calling updateCurrentValue. Text edits go through the PhoneNumberTextWatcher created in
 * init, which only toggles the icon and never writes the item.
 */
package form.widget

import android.content.Context
import android.text.InputType
import android.text.method.ScrollingMovementMethod
import android.text.util.Linkify
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.PhoneNumberItem
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.phone.NumberInputView
import app.resources.ColorResolver
import app.res.DrawableLoader
import phone.PhoneNumberChangeListener
import app.theme.resolveThemeColor
import androidx.appcompat.app.AppCompatActivity

class PhoneNumberWidget(context: Context, override val item: PhoneNumberItem) :
    ConditionalWidgetBase(context, item) {
    // Edit Text and Click Icon
    val textWatcher: PhoneNumberTextWatcher
    lateinit var mEditText: NumberInputView
    lateinit var mInputFieldActionIcon: AppCompatImageView

    // Text View
    lateinit var mTextView: CustomFontTextView
    lateinit var mContainer: LinearLayout

    override fun applyTextColor(textColor: Int, isCurWidgetColor: Boolean) {
        super.applyTextColor(textColor, isCurWidgetColor)

        // Set Selected
        if (mEditText.visibility == View.VISIBLE) {
            mEditText.isSelected = isCurWidgetColor
        }
    }

    /**
     * Does nothing while the icon is not visible. A null or empty number disables the icon, and a
     * non-empty one enables it. Outside display mode 1, the icon is also greyed with a colour
     * filter or has the filter cleared. In mode 1 the filter is left as it was.
     */
    fun updateIconState(finalPhoneNumber: String?) {
        if (mInputFieldActionIcon.getVisibility() == View.VISIBLE) {
            val widgetItem = item
            if (finalPhoneNumber == null || finalPhoneNumber.length == 0) {
                // Change Icon To Gray
                if ((widgetItem as PhoneNumberItem).displayMode != 1) {
                    mInputFieldActionIcon.setColorFilter(ColorResolver.resolveColor(context, 2131101150))
                }
                mInputFieldActionIcon.setEnabled(false)
            } else {
                if ((widgetItem as PhoneNumberItem).displayMode != 1) {
                    mInputFieldActionIcon.clearColorFilter()
                }
                mInputFieldActionIcon.setEnabled(true)
            }
        }
    }

    override fun setupViews() {
        onDisplayModeChanged((item as PhoneNumberItem).displayMode)
    }

    /**
     * The container is cleared first so views are not added twice. Mode 3 shows the label with the
     * icon. Every other mode shows the input with the icon, and the input is disabled only in mode
     * 2.
     */
    override fun onDisplayModeChanged(displayMode: Int) {
        mContainer.removeAllViews()
        if (3 == displayMode) {
            // Add view
            mContainer.addView(mTextView)
            mContainer.addView(mInputFieldActionIcon)
        } else {
            if (2 == displayMode) {
                // Disable interaction
                mEditText.setEnabled(false)
            } else {
                mEditText.setEnabled(true)
            }
            // Add view
            mContainer.addView(mEditText)
            mContainer.addView(mInputFieldActionIcon)
        }
    }

    /**
     * Null or empty data is ignored, so the item keeps its current value.
     */
    override fun setWidgetData(data: String?) {
        if (data == null || data.length == 0) {
            return
        }
        (item as PhoneNumberItem).parseData(data, true)
    }

    override fun extractData2(): Any {
        return (item as PhoneNumberItem).extractData()
    }

    /**
     * An empty value leaves the base preview text unchanged.
     */
    override fun createPreview(): View {
        val textView = super.createPreview() as TextView
        val phoneNumberItem = item as PhoneNumberItem?
        if (phoneNumberItem!!.value.length > 0) {
            textView.text = phoneNumberItem.value
        }
        return textView
    }

    /**
     * Despite its name, this places the container in column 0 across the item's column span, with
     * a bottom margin from a dimension resource, and registers the row.
     */
    override fun setDefaultColors() {
        val param = TableRow.LayoutParams()
        param.column = 0
        // Span and layout
        param.span = (item as PhoneNumberItem).columnSpan
        param.setMargins(0,
                0,
                0,
                context.resources.getDimension(2131166230).toInt())
        tableRow.addView(mContainer, param)
        rows.add(tableRow)
    }

    override fun attachEvents() {
        val activity = activity
        if (activity is AppCompatActivity) {
            (item as PhoneNumberItem).observeCurrentValue(activity as LifecycleOwner) { value: String? -> notifyValue(value) }
        }
        mEditText.setOnEditorActionListener(visibilityListener)
        // The watcher is attached to the inner text field, so it sees raw typing and not the
        // country code selector.
        mEditText.innerEditText.addTextChangedListener(textWatcher)
        mEditText.setOnNumberChangedListener(PhoneNumberChangeListener(this))
        // A null country code is sent as "", which notifyCountryAndNumber rejects without updating
        // the item.
        mInputFieldActionIcon.setOnClickListener {
            notifyCountryAndNumber(mEditText.countryCode ?: "",
                                   mEditText.nationalPhoneNumber)
        }
    }

    override fun createViews() {
        val context = this.context

        mContainer = LinearLayout(context)
        mContainer.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                      LinearLayout.LayoutParams.MATCH_PARENT)

        // Edit
        mEditText = NumberInputView(context)
        mEditText.setWeight(1f)
        mEditText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT
        mEditText.setErrorPhoneTextInput(false, 0)
        mEditText.setDeleteIconVisibility(true)
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER)
        // Label
        mTextView = CustomFontTextView(context)
        mTextView.setWeight(1f)
        mTextView.setTextSize(18f)
        mTextView.setTextColor(resolveThemeColor(context, 2130969912, 2131100098))
        mTextView.setInputType(InputType.TYPE_CLASS_PHONE)
        mTextView.setHorizontalScrollBarEnabled(true)
        mTextView.setHorizontallyScrolling(true)
        mTextView.movementMethod = ScrollingMovementMethod()
        mTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS)

        mInputFieldActionIcon = AppCompatImageView(context)
        // A freshly built view normally has no layout params, so wrap-content params are created
        // here and then centred.
        val layoutParams =
            (mInputFieldActionIcon.getLayoutParams() as LinearLayout.LayoutParams?) ?: LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        mInputFieldActionIcon.layoutParams = layoutParams
        // Padding values are in pixels, not dp.
        mInputFieldActionIcon.setPadding(12, 7, 12, 7)
        mInputFieldActionIcon.setImageDrawable(DrawableLoader.loadDrawable(context, 2131231290))
    }

    /**
     * An empty country code logs a warning and leaves the item untouched. An empty national number
     * stores "" in the item.
     */
    fun notifyCountryAndNumber(countryCode: String, nationalNumber: String) {
        if (countryCode.length == 0) {
            STWLoggerHelper.LOGGER.w(Pair.create("PhoneNumberWidget", "notifyWidgetItem"),
                    "MY_BUSINESSWIDGET", "countryCode is null or empty")
            return
        }
        var fullPhoneNumber = ""
        // For example, "+33" and "6 12 34" become "3361234".
        if (nationalNumber.length > 0) {
            STWLoggerHelper.LOGGER.w(Pair.create("PhoneNumberWidget", "notifyWidgetItem"),
                    "MY_BUSINESSWIDGET", "nationalNumber is null or empty")
            // Add code country and remove space
            fullPhoneNumber = (countryCode + nationalNumber).replace(" ", "")
                .replace("+", "")
        }

        // Notify
        val phoneItem = item as PhoneNumberItem
        phoneItem.updateCurrentValue(fullPhoneNumber)
    }

    /**
     * Normalises an observed value, for example "+33 612" becomes "33612", and stores it back into
     * the item.
     */
    fun notifyValue(value: String?) {
        if (value == null) {
            return
        }
        // formatting the data received
        val fullPhoneNumber = value.replace(" ", "")
            .replace("+", "")
        (item as PhoneNumberItem).updateCurrentValue(fullPhoneNumber)
    }

    /**
     * In display mode 1, the input takes focus before the base scroll. Other modes only scroll.
     */
    override fun requestScrollIntoView() {
        if (1 == (item as PhoneNumberItem).displayMode) {
            mEditText.requestFocus()
            super.requestScrollIntoView()
        } else {
            super.requestScrollIntoView()
        }
    }

    /**
     * The watcher is created here because it holds a reference back to this widget.
     */
    init {
        textWatcher = PhoneNumberTextWatcher(this)
    }
}
