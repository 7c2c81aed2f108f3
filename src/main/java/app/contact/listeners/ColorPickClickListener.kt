package app.contact.listeners

import android.view.View
import colorpicker.ColorViewHolder
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.ui.view.photoeditor.view.BrushDrawingView
import photoeditor.fragment.PhotoEditorFragment
import app.util.ListUtils

/**
 * Click on a colour swatch of the photo editor's colour picker (ColorViewHolder): the editor's text
 * and brush take the colour and the swatch becomes the selected one. Split out of the R8-merged
 * ViewClickDispatcher (its kind 9), body unchanged.
 */
class ColorPickClickListener(val target: ColorViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        val holder = target
        val listener = holder.adapter.listener
        if (listener != null) {
            val colorCode = ListUtils.toList(
                holder.adapter.colors
            )[holder.adapterPosition] as Int
            // Assumes the adapter listener is a DataProvider whose owner is a
            // PhotoEditorFragment; any other setup throws ClassCastException.
            val frag = (listener as DataProvider).loader as PhotoEditorFragment
            frag.textColor = colorCode
            val drawing = frag.editorView
                .holder.brushDrawingView
            val brushMode = drawing?.brushDrawingMode == true
            frag.editorView
                .setBrushColor(colorCode)
            // When brush mode was off, it is switched off again after the colour change,
            // so picking a text colour does not leave brush mode on.
            if (!brushMode) frag.editorView.setBrushDrawingMode(false)
            frag.textInput.setTextColor(colorCode)
        }
        val adapterPosition = holder.adapterPosition
        val adapter = holder.adapter
        // Runs even with no listener, so the selection highlight follows the tap either
        // way; the full refresh also redraws the previously selected item.
        adapter.selectedIndex = adapterPosition
        adapter.notifyDataSetChanged()
    }
}
