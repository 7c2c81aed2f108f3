/*
 * Form widget for a SignatureItem. It builds a SignatureView in createViews, places it in the base
 * table row in setupViews, and registers a file observer in attachEvents. The view is lateinit, so
 * createViews must run before setupViews, onDisplayModeChanged or applyTextColor. Data enters
 * through setWidgetData, which parses a string into the item, and leaves through extractData2,
 * which reads from the item rather than the view. createPreview builds a separate ImageView and
 * leaves the editable view alone.
 */
package form.widget

import android.content.Context
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem
import com.dormeren.smartms.mybusiness.form.widget.signature.SignatureView
import androidx.appcompat.app.AppCompatActivity
import app.signature.WidgetContract
import app.util.CommonUtil

class SignatureWidget(context: Context, signatureFieldItem: SignatureItem) :
    ConditionalWidgetBase(context, signatureFieldItem), WidgetContract {
    /**
     * Reading this before createViews throws UninitializedPropertyAccessException.
     */
    lateinit var signatureView: SignatureView

    /**
     * Left empty: this widget applies no default colors of its own.
     */
    override fun setDefaultColors() {

    }

    override fun attachEvents() {

        // Observation needs a AppCompatActivity; in any other activity the widget is not updated when
        // the signature file changes.
        if (activity is AppCompatActivity) {
            (item as SignatureItem).observeCurrentFile(
                activity as AppCompatActivity,
                SignatureBitmapHandler(
                    this, 0
                )
            )
        }
    }

    override fun createViews() {

        // The view starts in the item's display mode. The activity is handed over only when one is
        // present.
        signatureView = SignatureView(context).apply {
            setCreationMode((item as SignatureItem).displayMode)
            activity?.let {
                setActivity(it)
            }

        }

    }

    /**
     * When an activity exists, the soft keyboard is hidden first. The base scroll then runs in
     * every case.
     */
    override fun requestScrollIntoView() {
        activity?.let {
            CommonUtil.hideKeyboard(it)
        }
        super.requestScrollIntoView()
    }

    override fun setupViews() {

        // Adds the signature view to the shared table row and registers that row in rows.
        tableRow.addView(signatureView, rowParams)
        rows.add(tableRow)
    }

    override fun onDisplayModeChanged(creationMode: Int) {
        signatureView.setCreationMode(creationMode)
    }

    override fun extractData2(): Any? {
        return (item as SignatureItem).extractData()
    }

    /**
     * The base class colors the widget first. The signature view then shows or clears its
     * required-field error from the same flag.
     */
    override fun applyTextColor(errorFgTextColor: Int, error: Boolean) {
        super.applyTextColor(errorFgTextColor, error)
        signatureView.setRequireError(error)
    }


    override fun createPreview(): View {
        // A fresh ImageView, separate from the signatureView field, so the preview never touches
        // the editable view. FIT_XY stretches the bitmap to fill the box without keeping its
        // aspect ratio.
        val signatureView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_XY

            val signatureFieldItem = item as SignatureItem
            // The bitmap loads only when an attachment file exists. Otherwise the preview stays
            // blank.
            if (signatureFieldItem.attachmentFile != null) {
                signatureFieldItem.loadSignatureBitmap(ImageViewSetter(this, 0))
            }

            // Fixed size of 300 by 100, in pixels, as LayoutParams takes raw pixel values.
            layoutParams = LinearLayout.LayoutParams(300, 100)
        }


        // add views to Layout
        return LinearLayout(context).apply {
            gravity = Gravity.CENTER
            addView(signatureView)
        }
    }

    override fun setWidgetData(result: String?) {
        // A null or empty string only logs a message and leaves the item unchanged.
        if (result != null && result.isNotEmpty()) {
            (item as SignatureItem).parseData(result, true)
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SignatureWidget", "setWidgetData"),
                "MY_BUSINESSWIDGET",
                "No data for this widget."
            )
        }

    }


}
