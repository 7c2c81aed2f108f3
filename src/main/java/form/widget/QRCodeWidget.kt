package form.widget

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import app.dispatch6.FocusChangeListener
import app.process.util.ProcessQueryHelper
import app.res.DrawableLoader
import app.util.IntentUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.QRCodeItem
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureActivity

/**
 * Text field (of the item's number of lines) plus scan icon for a QR code value; the icon scans a
 * QR code only in edit mode. While focused the field grows; on focus loss it returns to its
 * configured lines.
 */
class QRCodeWidget internal constructor(context: Context, item: QRCodeItem) : ConditionalWidgetBase(context, item) {
    private lateinit var mIcon: AppCompatImageView
    lateinit var mContainer: LinearLayout
    lateinit var mEditText: MyBusinessAutoCompleteTextView

    /** The widget's context is expected to be the form Activity. */
    private val iconClickListener = View.OnClickListener { startQRCodeScan(context as Activity) }

    fun startQRCodeScan(activity: Activity) {
        val options = IntentIntegrator(activity).apply {
            captureActivity = CaptureActivity::class.java
            setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            addExtra("SCAN_ORIENTATION_LOCKED", false)
            addExtra("PROMPT_MESSAGE", "")
        }
        // Keyed by the item's uuid, so each QR code widget gets its own result slot.
        val launcher = IntentUtil.registerActivityResultLauncher(activity, item.uuid) { result ->
            onScanResult(result as ActivityResult?)
        }
        launcher?.launch(options.createScanIntent())
            ?: LOGGER.w(Pair.create(TAG, "initEvents"), MY_BUSINESSWIDGET, "startForResult is null")
    }

    private fun onScanResult(result: ActivityResult?) {
        val qrItem = item as QRCodeItem
        val scanned = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, result?.resultCode ?: Activity.RESULT_CANCELED, result?.data)?.contents
        if (scanned == null) {
            LOGGER.d(Pair.create(TAG, "initializeResultLauncher"), MY_BUSINESSWIDGET, "qr code scan Cancelled")
            return
        }
        LOGGER.d(Pair.create(TAG, "initEvents"), MY_BUSINESSWIDGET, "qr code scanned")
        if (scanned.isNotEmpty()) qrItem.updateCurrentValue(scanned)
        hasValue = scanned.isNotEmpty()
        if (qrItem.isConditionalDuplicationEnabled) {
            dataListener?.invoke(qrItem, qrItem.extractData() ?: "", copyBlacklistedWidgets()) {
                updatePreviousCheckBox(it as Boolean, it)
            }
        }
    }

    /** Back to the configured number of lines, showing the start of the value. */
    fun onFocusLost() {
        val lines = (item as QRCodeItem).lines
        mEditText.maxLines = if (lines > 0) lines else 1
        mEditText.setSelection(0)
    }

    override fun setupViews() {
        tableRow.removeAllViews()
        (item as QRCodeItem).apply {
            onDisplayModeChanged(displayMode)
            tableRow.addView(mContainer, rowParams)
            rows.add(tableRow)
            // Display mode 2 gets no duplication checkbox even when duplication is enabled.
            if (displayMode != 2 && isConditionalDuplicationEnabled) {
                hasValue = value.isNotEmpty()
                createCheckBoxRow()
                updatePreviousCheckBox(value.isNotEmpty(), false)
                checkBox?.visibility = View.VISIBLE
            } else {
                checkBox?.visibility = View.GONE
            }
        }
    }

    override fun onDisplayModeChanged(newDisplayMode: Int) {
        when (newDisplayMode) {
            DISPLAY_MODE, PREVIEW_MODE -> {
                mEditText.isEnabled = false
                mEditText.setDeleteIconVisibility(false)
                mIcon.visibility = View.GONE
                checkBox?.visibility = View.GONE
            }
            EDIT_MODE -> {
                mEditText.isEnabled = true
                mEditText.isFocusable = true
                mEditText.setDeleteIconVisibility(true)
                mIcon.visibility = View.VISIBLE
                checkBox?.visibility =
                    if ((item as QRCodeItem).isConditionalDuplicationEnabled) View.VISIBLE else View.GONE
            }
        }
    }

    override fun extractData2(): Any? = (item as QRCodeItem).extractData()

    override fun createPreview(): View {
        val tv = super.createPreview() as TextView
        tv.text = (item as QRCodeItem).value
        return tv
    }

    override fun setDefaultColors() {
        applyTextColor(textColor, false)
    }

    override fun attachEvents() {
        val qrItem = item as QRCodeItem
        (activity as? AppCompatActivity)?.let {
            qrItem.observeCurrentValue(it) { value ->
                if (mEditText.text.toString().trim() != value) {
                    mEditText.setText(value)
                    mEditText.setSelection(value.length)
                }
            }
        }
        when (qrItem.displayMode) {
            DISPLAY_MODE, PREVIEW_MODE -> {
                mIcon.setOnClickListener(null)
                mEditText.onFocusChangeListener = null
            }
            EDIT_MODE -> {
                mIcon.setOnClickListener(iconClickListener)
                mEditText.onFocusChangeListener = FocusChangeListener(this, 4)
            }
        }
        mEditText.setOnEditorActionListener(visibilityListener)
        mEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                qrItem.updateCurrentValue(s.toString().trim())
                isValid = true
            }
        })
    }

    override fun createViews() {
        mContainer = LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }
        val lines = (item as QRCodeItem).lines
        mEditText = MyBusinessAutoCompleteTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            inputType = if (lines > 1) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                else InputType.TYPE_CLASS_TEXT
            maxLines = if (lines > 0) lines else 1
            setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.conditionalDuplicationIIContentBackgroundColor, R.color.black))
            setDeleteIconVisibility(true)
        }
        mIcon = AppCompatImageView(context).apply {
            setImageDrawable(DrawableLoader.load(context, R.drawable.ic_filter_center_focus_black_24dp))
            layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            setPaddingRelative(5, 5, 5, 5)
        }
        mContainer.addView(mEditText)
        mContainer.addView(mIcon)
    }

    override fun requestFocus() {
        mEditText.requestFocus()
        super.requestFocus()
    }

    /** Null or empty input is logged and ignored, so any existing value is kept. */
    override fun setWidgetData(value: String?) {
        if (!value.isNullOrEmpty()) {
            item.parseData(value)
        } else {
            LOGGER.d(Pair.create(TAG, "setWidgetData"), MY_BUSINESSWIDGET, "No data for this widget")
        }
    }

    companion object {
        private const val TAG = "QRCodeWidget"
    }
}
