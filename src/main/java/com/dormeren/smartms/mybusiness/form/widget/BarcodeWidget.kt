/*
 * A form widget for one barcode value, shown as a row holding a single-line text field and a scan
 * icon. initViews must run first, because it creates the lateinit views that initEvents, buildRow
 * and applyDisplayMode use. Typed text and scanned values both reach item.updateCurrentValue, and
 * the item's currentValue LiveData is observed and written back into the field, so the item is the
 * shared state. Tapping the icon scans at once if camera permission is held; otherwise it asks
 * PermissionHelper, passing the three permission callback classes. buildRow applies the display
 * mode before placing the container in the row.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.zxing.integration.android.IntentIntegrator
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import com.teamontherun.R
import app.dispatch6.FocusChangeListener
import conditional.refreshConditionalDisplay
import theme.ThemeUtil

/**
 * this class implements the barcode widget
 * a barcode widget is a widget that can hold a barcode as a text
 * the barcode text can be taped by keyboard
 * or scanned with barcode function .
 */
class BarcodeWidget(context: Context, item: BarcodeItem) :
    MBConditionalDisplayWidget<BarcodeItem>(context, item) {
    /**
     * Created in initViews; reading these before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var container: LinearLayout
    private lateinit var barcodeField: MyBusinessAutoCompleteTextView
    private lateinit var icon: AppCompatImageView

    override fun updateConditionalDisplay() {
        refreshConditionalDisplay(host)
    }

    override fun initEvents() {
        // The observer is attached only when the activity is an AppCompatActivity, since observe
        // needs a lifecycle owner; otherwise the field never follows item changes.
        activity?.let {
            if (it is AppCompatActivity) {
                // setText here also fires the TextWatcher added below, which writes the trimmed
                // text back to the item and sets edited.
                item.currentValue.observe(it) { value ->
                    barcodeField.setText(value)
                    if (item.isConditionalDuplicationEnabled) {
                        refreshConditionalDisplay(host, false)
                    }
                }
            }
        }
        // Mode 1 is editing and modes 2 and 3 are read-only; any other value leaves the listeners
        // as they were.
        when (item.displayMode) {
            1 -> {
                //edit mode : listen to the icon clicks and the focus changes
                icon.setOnClickListener(clickIconListener)
                if (item.isConditionalDuplicationEnabled) {
                    // The focus listener is only needed when conditional duplication is on;
                    // otherwise any previous one is cleared.
                    barcodeField.onFocusChangeListener = FocusChangeListener(this)
                } else {
                    barcodeField.apply {
                        onFocusChangeListener = null
                    }
                }
            }
            2, 3 -> {
                //display modes : remove the icon click and focus change listeners
                icon.setOnClickListener(null)
                barcodeField.onFocusChangeListener = null
            }
        }
        // Registered in every mode, unlike the icon and focus listeners.
        barcodeField.setOnEditorActionListener(editorActionListener)
        barcodeField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun afterTextChanged(p0: Editable?) {
                try {
                    // Surrounding spaces are stripped, so "  A12 " is stored as "A12".
                    val result = p0.toString().trim()
                    item.updateCurrentValue(result)
                    // Set on every change, including changes made by the observer's setText.
                    edited = true
                } catch (e: Exception) {
                    // Any exception is logged and swallowed, so the item keeps its previous value.
                    STWLoggerHelper.LOGGER.e(Pair.create("BarcodeWidget", "afterTextChanged"), e, "MY_BUSINESSWIDGET", "Unexpected error !")
                }
            }
        })
    }

    /**
     * Does nothing when there is no activity; the permission check and the request both need it.
     */
    private val clickIconListener = View.OnClickListener {
        activity?.let { currentActivity ->
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScan(currentActivity)
            } else {
                // The granted action starts the scan once permission arrives; the denied and
                // rejected callbacks only log, and the denied one also shows an alert.
                PermissionHelper.getInstance()
                    .requestPermission(
                        currentActivity,
                        Manifest.permission.CAMERA,
                        R.string.require_permission_camera,
                        PermissionDeniedListener(currentActivity),
                        PermissionGrantedAction(this, currentActivity),
                        PermissionRejectedAction
                    )
            }
        }
    }


    override fun initViews() {
        // A horizontal LinearLayout by default, so the field and the icon sit side by side.
        container = LinearLayout(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply {
                        gravity = Gravity.CENTER_VERTICAL
                    }
        }
        barcodeField = MyBusinessAutoCompleteTextView(context).apply {
            // Zero width with weight 1 gives the field all the width the icon leaves.
            layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
            }
            textDirection = View.TEXT_DIRECTION_LOCALE
            imeOptions = EditorInfo.IME_ACTION_NEXT
            maxLines = 1
            inputType = InputType.TYPE_CLASS_TEXT
            setTextColor(ThemeUtil.themeColor(this@BarcodeWidget.context, R.attr.smColorPrimaryText, R.color.colorPrimaryText))
            setDeleteIconVisibility(true)
            if (!item.isConditionalDuplicationEnabled){
                setAutoCompleteTAG("BarcodeWidget")
            }
        }
        icon = AppCompatImageView(context).apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    this@BarcodeWidget.context, R.drawable.ic_my_business_barcode
                )
            )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            // Padding values are in pixels, not dp.
            setPaddingRelative(5,5,5,5)
        }
        // The field is added first, so the icon comes after it, at the end of the row.
        container.addView(barcodeField)
        container.addView(icon)
    }

    override fun setWidgetData(data: String?) {
        // Null or empty data leaves the item untouched and is only logged.
        if (!data.isNullOrEmpty())
            item.parseData(data)
        else
            STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "setWidgetData"), "MY_BUSINESSWIDGET", "No data for this widget")
    }


    override fun getData(): String {
        return item.extractData()
    }

    /**
     * Registers a result launcher under resultKey(), then launches the scan intent. The callback
     * parses the returned intent with REQUEST_CODE and RESULT_OK as fixed arguments. Null contents
     * count as a cancelled scan. Empty contents do not change the value, but they still set
     * hasValue to false.
     */
    fun startBarcodeScan(activity: Activity?) {
        IntentIntegrator(activity).apply {
            c = IntentIntegrator.g
            d(false)
            setPrompt("")
        }.let { integrator ->
            val startForResult: ActivityResultLauncher<Intent>? = activity.initializeActivityResultLauncher(resultKey()) {
                val intentResult =
                    IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, it)
                intentResult?.let {
                    val scannedVal = it.contents
                    scannedVal?.let {
                        STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "initEvents"), "MY_BUSINESSWIDGET", "barcode scanned")

                        val length = scannedVal.length
                        if (length > 0) {

                            item.updateCurrentValue(scannedVal)
                        }
                        hasValue = scannedVal.isNotEmpty()
                        if (item.isConditionalDuplicationEnabled) {
                            // Only with duplication on: the listener gets the item, the extracted
                            // data and the duplication key, and reports back through
                            // DuplicateStateListener.
                            duplicationListener?.invoke(
                                item,
                                getData(),
                                duplicationKey(),
                                DuplicateStateListener(this@BarcodeWidget)
                            )
                        }
                    } ?: apply {
                        STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "initializeResultLauncher"), "MY_BUSINESSWIDGET", "barcode scan Cancelled")
                    }
                }

            }
            // If no launcher could be created, nothing is launched and only a warning is logged.
            startForResult?.launch(integrator.createScanIntent()) ?: apply {
                STWLoggerHelper.LOGGER.w(Pair.create("BarcodeWidget", "initEvents"), "MY_BUSINESSWIDGET", "startForResult is null")
            }
        }
    }

    override fun buildRow() {
        // Clearing first lets buildRow run again without adding the container twice.
        row.removeAllViews()
        applyDisplayMode(item.displayMode)
        row.addView(container, containerIndex)
        rows.add(row)
        // The duplicate checkbox is hidden in mode 2 or when duplication is off; modes 1 and 3
        // (template preview) with duplication show it here, after applyDisplayMode.
        if (item.displayMode == 2 || !item.isConditionalDuplicationEnabled) {
            duplicateCheckBox?.visibility = View.GONE
        } else {
            item.apply {
                // For example, an empty item value gives hasValue false and
                // updateDuplicateState(false, false).
                this@BarcodeWidget.hasValue = value.isNotEmpty()
                updateDuplicatedCheck()
                updateDuplicateState(value.isNotEmpty(), false)
            }

            duplicateCheckBox?.visibility = View.VISIBLE
        }
    }

    override fun applyDisplayMode(displayMode: Int) {
        when (displayMode) {
            1 -> {
                //edit mode
                STWLoggerHelper.LOGGER.i(Pair.create("BarcodeWidget", "buildRow"), "MY_BUSINESSWIDGET", "barcode field mode : EDIT_MODE")
                // Mode 1 restores every setting that the read-only branch turns off, so a widget
                // can switch back into editing.
                barcodeField.isEnabled = true
                barcodeField.isFocusable = true
                barcodeField.imeOptions = EditorInfo.IME_ACTION_NEXT
                barcodeField.setDeleteIconVisibility(true)
                icon.visibility = View.VISIBLE
                if (item.isConditionalDuplicationEnabled) {
                    duplicateCheckBox?.visibility = View.VISIBLE
                } else {
                    duplicateCheckBox?.visibility = View.GONE
                }
            }
            2, 3 -> {
                //display modes
                STWLoggerHelper.LOGGER.i(Pair.create("BarcodeWidget", "buildRow"), "MY_BUSINESSWIDGET", "barcode field mode : DISPLAY_MODE")
                barcodeField.isEnabled = false
                // Read-only modes hide the delete icon; returning to mode 1 shows it again.
                barcodeField.setDeleteIconVisibility(false)
                // Hiding the icon also removes the only way to start a scan in read-only modes.
                icon.visibility = View.GONE
                duplicateCheckBox?.visibility = View.GONE

            }
        }
    }

    override fun createValueView(index: Int): View {
        // Assumes the superclass view is a TextView; any other type throws ClassCastException
        // here.
        val view = super.createValueView(index) as TextView
        view.text = item.value
        return view
    }
}
