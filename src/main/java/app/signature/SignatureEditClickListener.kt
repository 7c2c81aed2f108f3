/*
 * Handles clicks on a signature widget, and the type passed at construction chooses the behavior.
 * Type 0 hides the keyboard and inflates a signature dialog seeded with the widget's current
 * bitmap. It wires the dialog's validate button to save back into the SignatureView and its delete
 * button to a ClickDispatcher, then stores the dialog as the view's callback. Any other type only
 * hides the keyboard.
 */
package app.signature

import com.dormeren.smartms.R

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import app.util.CommonUtil
import app.voip.click.SignatureSaveClickListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.form.widget.signature.SignatureView
import com.dormeren.smartms.ui.view.mybusiness.SignatureDrawView
import dialogs.DialogHelper
import form.widget.ClickDispatcher

/**
 * SignatureView OnClickListener
 */
internal class SignatureEditClickListener(private val signatureView: SignatureView, private val type: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SignatureView", "initEvent"),
                    "MY_BUSINESSWIDGET",
                    "Edit button clicked"
                )
                signatureView.activity?.let { CommonUtil.hideKeyboard(it) }
                //Create View using LayoutInflater
                val inflater = LayoutInflater.from(signatureView.context)
                // The layout is inflated with a null parent, so layout params declared on its root
                // element are not applied.
                val inflatedView: View = inflater.inflate(R.layout.my_business_signature_dialog, null)
                val signatureDrawView: SignatureDrawView = inflatedView.findViewById(R.id.signatureDrawView)
                // When the widget has no bitmap yet, the draw view is left as inflated.
                signatureView.signatureBitmap?.let { signatureDrawView.setSignatureBitmap(it) }

                inflatedView.findViewById<View>(R.id.validate)
                    .setOnClickListener(
                        SignatureSaveClickListener(
                            signatureDrawView,
                            signatureView
                        )
                    )

                // The delete button is dispatched through ClickDispatcher with code 16 on the draw
                // view, not through a dedicated listener.
                inflatedView.findViewById<View>(R.id.delete)
                    .setOnClickListener(ClickDispatcher(signatureDrawView, 16))

                val dialogBuilder = DialogHelper.createDialog(signatureView.context, null, inflatedView, 0, 0, null, null)

                // Avoid closing the dialog when hitting outside the area of the dialog
                dialogBuilder.setCanceledOnTouchOutside(false)

                // Each type 0 click builds a new dialog and overwrites whatever callback the view
                // held before.
                signatureView.callback = dialogBuilder
            }
            else -> signatureView.activity?.let { CommonUtil.hideKeyboard(it) }
        }
    }
}
