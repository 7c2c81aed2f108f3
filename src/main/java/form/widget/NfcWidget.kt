/*
 * Shows an NFC value in a read-only field with a scan icon beside it, plus a checkbox row for
 * reusing the previous process info. The base class's rebuild sets up the views in order:
 * createViews builds the field and icon, attachEvents (run from bindLiveData) wires the value
 * observer and the icon click, and setupViews adds the rows and the checkbox. The field's text
 * comes only from the item's current value, which WidgetCallback type 0 copies into it. Edit mode
 * (1) shows the icon, while display (2) and preview (3) modes hide it.
 */
package form.widget

import com.dormeren.smartms.R

import android.content.Context
import android.content.pm.PackageManager
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.appcompat.app.AppCompatActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NFCItem
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import app.res.DrawableLoader
import app.process.util.ProcessQueryHelper
import app.util.CommonUtil

class NfcWidget(context: Context, override val item: NFCItem) : ConditionalWidgetBase(context, item) {
    // Form widget properties
    lateinit var mContainer: LinearLayout
    lateinit var mNFCField: MyBusinessAutoCompleteTextView
    lateinit var mIcon: AppCompatImageView

    /**
     * Edit mode shows the scan icon, and shows the checkbox only when conditional duplication is
     * enabled. Display and preview modes hide both. Any other value leaves the views as they are.
     * The checkbox uses safe calls because it is created in setupViews, which runs after
     * bindLiveData has registered this observer.
     */
    override fun onDisplayModeChanged(displayMode: Int) {
        when (displayMode) {
            1 -> {
                mIcon.visibility = View.VISIBLE
                if ((item as NFCItem).isConditionalDuplicationEnabled) {
                    checkBox?.visibility = View.VISIBLE
                } else checkBox?.visibility = View.GONE
            }

            2, 3 -> {
                mIcon.visibility = View.GONE
                checkBox?.visibility = View.GONE
            }
        }
    }

    // extract current input
    override fun extractData2(): Any {
        return (item as NFCItem).extractData()
    }

    // set text and background
    override fun setDefaultColors() {
        applyTextColor(textColor, false)

    }

    // initialize events
    override fun attachEvents() {

        // attach value listener (data could change and set the view content)
        if (activity != null && activity is AppCompatActivity) {
            (item as NFCItem).observeCurrentValue(activity as LifecycleOwner, WidgetCallback(this, 0))
        }


        // The icon gets a click handler only in edit mode and only when the device reports the NFC
        // feature. Otherwise any earlier handler is cleared, so the icon does nothing.
        if ((item as NFCItem).displayMode != 2
            && (item as NFCItem).displayMode != 3
            && context.packageManager.hasSystemFeature(
                PackageManager.FEATURE_NFC
            )
        ) {
            mIcon.setOnClickListener(ClickDispatcher(this, 3))
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "NFCWidget",
                    "initEvents"
                ),
                "MY_BUSINESSWIDGET",
                "remove Icon Nfc Listener"
            )
            mIcon.setOnClickListener(null)
        }
    }

    // create the NFC field and its scan icon
    override fun createViews() {

        // A horizontal LinearLayout with the field first and the icon after it, both centred
        // vertically.
        mContainer = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }

        mNFCField = MyBusinessAutoCompleteTextView(context).apply {
            // The field is disabled, so the user cannot type into it. Its text changes only
            // through the observed item value.
            isEnabled = false
            setWeight(1.0f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.widgetEdit, R.color.widget_edit_text_selector))
        }

        mIcon = AppCompatImageView(context).apply {
            setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_widget_scan_nfc))
            // make it center vertical
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            setPaddingRelative(5, 5, 5, 5)
        }

        mContainer.addView(mNFCField)
        mContainer.addView(mIcon)
    }

    override fun setupViews() {
        // This uses the same visibility rule as onDisplayModeChanged, so the icon is right for the
        // mode the widget is built in, before any later mode change arrives.
        when ((item as NFCItem).displayMode) {
            1 -> mIcon.visibility = View.VISIBLE
            2, 3 -> mIcon.visibility = View.GONE
        }

        // rowParams is set by buildLayout, which rebuild runs before this method.
        tableRow.addView(mContainer, rowParams)
        rows.add(tableRow)

        // The checkbox row is added after the field row in every mode. Display and preview modes
        // only hide it, so rows always holds both rows.
        createCheckBoxRow()
        if ((item as NFCItem).displayMode != 2
            && (item as NFCItem).displayMode != 3
            && (item as NFCItem).isConditionalDuplicationEnabled) {
            // For example, an empty stored value gives hasValue false and a disabled checkbox at
            // 0.4 alpha. A non-empty value enables the checkbox. Either way the checkbox starts
            // unchecked, which sets isValid to true.
            hasValue = (item as NFCItem).value.isNotEmpty()
            updatePreviousCheckBox((item as NFCItem).value.isNotEmpty(), false)
            checkBox?.visibility = View.VISIBLE
        } else checkBox?.visibility = View.GONE

    }

    // focus the field and hide the keyboard
    override fun requestScrollIntoView() {
        // The field takes focus before the base class walks up the parents, and the keyboard is
        // hidden because this field cannot be typed into.
        mNFCField.requestFocusFromTouch()
        activity?.let { CommonUtil.hideKeyboard(it) }
        super.requestScrollIntoView()
    }

    override fun setWidgetData(value: String?) {
        // A null or empty value only logs, so the item keeps its current data.
        if (value.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("NFCWidget", "setWidgetData"),
                "MY_BUSINESSWIDGET",
                "No data for this widget."
            )
        } else {
            (item as NFCItem).parseData(value, true)
        }
    }
}
