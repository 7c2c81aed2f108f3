/*
 * Helper functions that build and show standard Android dialogs: message dialogs, a custom bottom
 * sheet, a plain list and a single-choice list. Callers get button callbacks through small
 * listener interfaces. AlertDialog buttons always close their dialog, so the Boolean returned by
 * OnActionClickListener is ignored there. Only the bottom sheet uses that value to decide whether
 * to dismiss. A button is added only when its text resource id is given, so a listener passed
 * without one is never called.
 */
package com.dormeren.smartms.scheduling.ui.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dormeren.smartms.R

object DialogUtil
{
    private fun handleMessageDialogPositiveClick(
            positiveListener: OnActionClickListener?, dialog: DialogInterface, which: Int
    )
    {
        // The dialog closes on its own after this returns, whatever onClick returns.
        positiveListener?.onClick()
    }

    private fun handleMessageDialogNegativeClick(
            negativeListener: OnActionClickListener?, dialog: DialogInterface, which: Int
    )
    {
        negativeListener?.onClick()
    }

    // Takes the title and message as plain strings. A button with a null listener still shows and
    // simply closes the dialog.
    fun showMessageDialog(context: Context, title: String, content: String, cancelable: Boolean,
            @StringRes
            positiveActionResId: Int? = null, positiveListener: OnActionClickListener? = null,
            @StringRes
            negativeActionResId: Int? = null, negativeListener: OnActionClickListener? = null
    ): AlertDialog
    {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(content)
        if (positiveActionResId != null)
        {
            builder.setPositiveButton(positiveActionResId, DialogInterface.OnClickListener { dialog, which -> handleMessageDialogPositiveClick(positiveListener, dialog, which) })
        }
        if (negativeActionResId != null)
        {
            builder.setNegativeButton(negativeActionResId, DialogInterface.OnClickListener { dialog, which -> handleMessageDialogNegativeClick(negativeListener, dialog, which) })
        }
        builder.setCancelable(cancelable)
        // show() creates the dialog and displays it; the returned instance lets callers dismiss it
        // later.
        return builder.show()
    }

    // Same as the string overload, but the title and message are string resource ids.
    fun showMessageDialog(
            context: Context, @StringRes titleResId: Int, @StringRes contentResId: Int, cancelable: Boolean,
            @StringRes
            positiveActionResId: Int? = null, positiveListener: OnActionClickListener? = null,
            @StringRes
            negativeActionResId: Int? = null, negativeListener: OnActionClickListener? = null
    ): AlertDialog
    {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(titleResId)
        builder.setMessage(contentResId)
        if (positiveActionResId != null)
        {
            builder.setPositiveButton(positiveActionResId, DialogInterface.OnClickListener { dialog, which -> handleMessageDialogPositiveClick(positiveListener, dialog, which) })
        }
        if (negativeActionResId != null)
        {
            builder.setNegativeButton(negativeActionResId, DialogInterface.OnClickListener { dialog, which -> handleMessageDialogNegativeClick(negativeListener, dialog, which) })
        }
        builder.setCancelable(cancelable)

        return builder.show()
    }

    interface OnActionClickListener
    {
        // return true to close the dialog, or false otherwise
        fun onClick(): Boolean
    }


    // Inflates the shared bottom-sheet layout, puts customView into its container and wires both
    // buttons. The sheet is then shown fully expanded. Both buttons are always present, and the
    // `!!` lookups throw if the layout lacks any of the expected ids.
    fun showBottomSheet(context: Context, @StringRes titleResId: Int, customView: View, @StringRes
    negativeResId: Int, negativeListener: OnActionClickListener?, @StringRes
                        positiveResId: Int, positiveListener: OnActionClickListener?): BottomSheetDialog
    {
        val dialog = BottomSheetDialog(context)
        val inflatedView = View.inflate(context, R.layout.layout_dialog_bottom_sheet, null)
        val titleView = inflatedView.findViewById<TextView>(R.id.tv_bottom_sheet_title)!!
        titleView.setText(titleResId)
        val customContainerView = inflatedView.findViewById<LinearLayout>(R.id.ll_custom_container)!!
        // customView must not already have a parent, or addView throws.
        customContainerView.addView(customView)
        val negativeButton = inflatedView.findViewById<Button>(R.id.bt_negative)!!
        negativeButton.setText(negativeResId)
        negativeButton.setOnClickListener({ v -> handleBottomSheetNegativeClick(negativeListener, dialog, v) })
        val positiveButton = inflatedView.findViewById<Button>(R.id.bt_positive)!!
        positiveButton.setText(positiveResId)
        positiveButton.setOnClickListener({ v -> handleBottomSheetPositiveClick(positiveListener, dialog, v) })


        dialog.setContentView(inflatedView)
        // After setContentView the inflated view sits inside the sheet's container. Making that
        // container transparent lets the layout's own background show.
        val parent = inflatedView.parent as View
        parent.setBackgroundColor(Color.TRANSPARENT)
        dialog.show()

        // Forces the expanded state so tall content opens at full height, not at the default peek
        // height.
        val dialogView = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        val bottomSheetBehavior = BottomSheetBehavior.from(dialogView)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        return dialog
    }

    private fun handleBottomSheetPositiveClick(positiveListener: OnActionClickListener?, dialog: BottomSheetDialog, v:
    View)
    {
        // A null listener closes the sheet. Otherwise the sheet closes only if onClick returns
        // true, so a listener can keep it open, e.g. after failed validation.
        if (positiveListener == null || positiveListener.onClick())
        {
            dialog.dismiss()
        }
    }

    private fun handleBottomSheetNegativeClick(negativeListener: OnActionClickListener?, dialog: BottomSheetDialog, v:
    View)
    {
        if (negativeListener == null || negativeListener.onClick())
        {
            dialog.dismiss()
        }
    }


    interface SingleChoiceClickListener
    {
        fun onClick(selectedIndex: Int)
    }


    // Tapping an item passes its index to listener as `which`, and the dialog closes. There are no
    // action buttons.
    fun showListDialog(context: Context, @StringRes title: Int, options: Array<String>, listener: DialogInterface
    .OnClickListener)
    {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setItems(options, listener)
        val dialog = builder.create()
        dialog.show()
    }

    fun showSingleChoiceDialog(context: Context, @StringRes title: Int, items: Array<String>, selected: Int,
            @StringRes
                               positiveActionResId: Int? = null,
                               positiveListener: SingleChoiceClickListener? = null,
                               @StringRes
                               negativeActionResId: Int?,
                               negativeListener: OnActionClickListener?
    )
    {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        // Holds the last tapped row, starting from the preselected index. Tapping a row only
        // updates it; the dialog stays open.
        var index = selected
        builder.setSingleChoiceItems(items, selected, DialogInterface.OnClickListener { dialog, which -> index = which })
        if (positiveActionResId != null)
        {
            // The positive listener gets the last tapped index. For example, with selected = 2,
            // tapping 0 and then 3 reports 3; tapping nothing reports 2.
            builder.setPositiveButton(positiveActionResId, DialogInterface.OnClickListener { dialog, which -> handleSingleChoiceItemClick(positiveListener, index, dialog, which) })
        }
        if (negativeActionResId != null)
        {
            // The negative listener gets no index, and its return value is ignored.
            builder.setNegativeButton(negativeActionResId, DialogInterface.OnClickListener { dialog, which -> handleSingleChoiceActionClick(negativeListener, dialog, which) })
        }
        builder.show()
    }

    private fun handleSingleChoiceActionClick(singleChoiceClickListener: OnActionClickListener?, dialog:
    DialogInterface, which: Int)
    {
        singleChoiceClickListener?.onClick()
    }

    fun handleSingleChoiceItemClick(listener: SingleChoiceClickListener?, selectedIndex: Int, dialog:
    DialogInterface, which: Int)
    {
        listener?.onClick(selectedIndex)
    }
}
