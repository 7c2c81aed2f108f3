/*
 * A form widget that holds one barcode string, which is either typed into an auto-complete field
 * or scanned with the ZXing IntentIntegrator from an icon beside the field. createViews builds the
 * container, the field and the icon, and it must run before setupViews, onDisplayModeChanged and
 * attachEvents, because those use the lateinit views without checking them. setupViews puts the
 * container into the table row and applies the display mode. attachEvents then wires the value
 * observer and the listeners for that mode. A scan is started through a launcher that IntentUtil
 * registers under the item's uuid with BarcodeWidgetAction(this, 1).
 */
package form.widget

import androidx.appcompat.app.AppCompatActivity

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import app.dispatch6.FocusChangeListener
import app.process.util.ProcessQueryHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import ui.text.widget.WidgetTextWatcher
import app.res.DrawableLoader
import app.util.IntentUtil
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureActivity

class BarcodeWidget(context: Context, item: BarcodeItem) : ConditionalWidgetBase(context, item) {
    private lateinit var mIcon: AppCompatImageView
    private lateinit var mContainer: LinearLayout
    lateinit var mBarcodeField: MyBusinessAutoCompleteTextView
    /**
     * The widget's context is cast to Activity when the icon is clicked, so this listener only
     * works when the widget was built with an Activity context.
     */
    private val iconClickListener = View.OnClickListener { startBarcodeScan(context as Activity) }

    /**
     * Builds a ZXing scan intent that uses CaptureActivity, leaves the orientation unlocked and
     * shows an empty prompt, then asks IntentUtil for a launcher tied to this item.
     */
    fun startBarcodeScan(activity: Activity) {
        val options = IntentIntegrator(activity).apply {
            captureActivity = CaptureActivity::class.java
            addExtra("SCAN_ORIENTATION_LOCKED", false)
            addExtra("PROMPT_MESSAGE", "")
        }

        val launcher = IntentUtil.registerActivityResultLauncher(activity, item.uuid, BarcodeWidgetAction(this, 1))

        // launch returns Unit, so the elvis branch runs only when no launcher was returned; in
        // that case no scan starts and only a warning is logged.
        launcher?.launch(options.createScanIntent())
                ?: LOGGER.w(Pair.create(TAG, "initEvents"), MY_BUSINESSWIDGET, "startForResult is null")
    }

    /**
     * Clears the row and applies the current display mode before adding the container, so the
     * field and icon are already enabled or hidden when the row is shown.
     */
    override fun setupViews() {
        tableRow.removeAllViews()
        (item as BarcodeItem).apply {
            onDisplayModeChanged(displayMode)
            tableRow.addView(mContainer, rowParams)

            rows.add(tableRow)

            // The duplication checkbox row is created only when displayMode is not 2 and
            // duplication is enabled; in every other case an existing checkbox is hidden.
            if (displayMode != 2 && isConditionalDuplicationEnabled) {
                // For example, an empty value sets hasValue to false and passes false to
                // updatePreviousCheckBox.
                hasValue = value.isNotEmpty()
                createCheckBoxRow()
                updatePreviousCheckBox(value.isNotEmpty(), false)
                checkBox?.visibility = View.VISIBLE

            } else {
                checkBox?.visibility = View.GONE
            }
        }
    }

    /**
     * In display and preview modes the field is disabled and the delete icon, scan icon and
     * checkbox are hidden; any mode value other than the three handled leaves the views unchanged.
     */
    override fun onDisplayModeChanged(newDisplayMode: Int) {
        when (newDisplayMode) {
            DISPLAY_MODE, PREVIEW_MODE -> {
                LOGGER.i(Pair.create(TAG, "buildRow"), MY_BUSINESSWIDGET, "barcode field mode : DISPLAY_MODE")
                mBarcodeField.isEnabled = false
                mBarcodeField.setDeleteIconVisibility(false)
                mIcon.visibility = View.GONE
                checkBox?.visibility = View.GONE

            }
            EDIT_MODE -> {
                LOGGER.i(Pair.create(TAG, "buildRow"), MY_BUSINESSWIDGET, "barcode field mode : EDIT_MODE")
                mBarcodeField.isEnabled = true
                mBarcodeField.isFocusable = true
                mBarcodeField.imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
                mBarcodeField.setDeleteIconVisibility(true)
                mIcon.visibility = View.VISIBLE

                // In edit mode the checkbox is shown only when conditional duplication is enabled
                // for the item.
                if ((item as BarcodeItem).isConditionalDuplicationEnabled) {
                    checkBox?.visibility = View.VISIBLE
                } else {
                    checkBox?.visibility = View.GONE
                }
            }
        }
    }

    override fun extractData2(): Any? = (item as BarcodeItem).extractData()

    /**
     * The preview is the base TextView filled with the item's raw value, so it assumes
     * super.createPreview returns a TextView.
     */
    override fun createPreview(): View {
        val tv = super.createPreview() as TextView
        (item as BarcodeItem).also { tv.text = it.value }

        return tv
    }

    override fun setDefaultColors() {
        applyTextColor(textColor, false)
    }

    /**
     * The value observer is attached only when the activity is a AppCompatActivity; otherwise value
     * changes are not observed here.
     */
    override fun attachEvents() {
        (activity as? AppCompatActivity)?.let {
            (item as BarcodeItem).observeCurrentValue(it as LifecycleOwner, BarcodeWidgetAction(this, 0))
        }
        (item as BarcodeItem).apply {
            // In display and preview modes both listeners are cleared, so tapping the icon does
            // nothing and focus changes are not reported.
            when (displayMode) {
                DISPLAY_MODE, PREVIEW_MODE -> {
                    mIcon.setOnClickListener(null)
                    mBarcodeField.onFocusChangeListener = null
                }
                EDIT_MODE -> {
                    mIcon.setOnClickListener(iconClickListener)

                    if (isConditionalDuplicationEnabled) {
                        // The focus listener is installed only for duplicated items; without
                        // duplication focus changes are not reported.
                        mBarcodeField.onFocusChangeListener = FocusChangeListener(this@BarcodeWidget, 3)
                    } else {
                        mBarcodeField.onFocusChangeListener = null
                    }
                }
            }
        }
        // The editor-action and text listeners are attached in every display mode; TextView keeps
        // every watcher added, so each call to attachEvents adds one more WidgetTextWatcher.
        mBarcodeField.setOnEditorActionListener(visibilityListener)
        mBarcodeField.addTextChangedListener(WidgetTextWatcher(this, 2))
    }

    override fun createViews() {
        mContainer = LinearLayout(context).apply {
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }

        // Width 0 with weight 1 lets the field take all the width that the wrap-content icon
        // leaves.
        mBarcodeField = MyBusinessAutoCompleteTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    1.0f
            )
            textDirection = View.TEXT_DIRECTION_LOCALE
            imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            maxLines = 1
            inputType = InputType.TYPE_CLASS_TEXT
            // The text colour comes from a theme attribute, with black as the fallback.
            setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.conditionalDuplicationIIContentBackgroundColor, R.color.black))
            setDeleteIconVisibility(true)

            // The auto-complete tag is set only when conditional duplication is off.
            if (!(item as BarcodeItem).isConditionalDuplicationEnabled) {
                setAutoCompleteTAG(TAG)
            }
        }

        mIcon = AppCompatImageView(context).apply {
            setImageDrawable(DrawableLoader.load(context, R.drawable.ic_filter_center_focus_black_24dp))
            layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            // setPaddingRelative takes pixels, so this padding does not scale with screen density.
            setPaddingRelative(5, 5, 5, 5)
        }

        mContainer.apply {
            addView(mBarcodeField)
            addView(mIcon)
        }
    }

    override fun requestFocus() {
       // The field takes focus first, so the cursor lands in the text box before the base focus
       // handling runs.
       mBarcodeField.requestFocus()
        super.requestFocus()
    }

    override fun setWidgetData(value: String?) {
        // Null or empty input is only logged, and the item keeps its current value.
        if (value != null && value.isNotEmpty()) {
            item.parseData(value)
        } else {
            LOGGER.d(Pair.create(TAG, "setWidgetData"), MY_BUSINESSWIDGET, "No data for this widget")
        }
    }

    companion object {
        private const val TAG = "BarcodeWidget"
    }
}
