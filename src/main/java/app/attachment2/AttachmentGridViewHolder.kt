/*
 * Holds typed references to the views of one attachment grid cell, each taken from a
 * CugSyncManager binding and cast to its widget type once, when the holder is built.
 */
package app.attachment2

import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.contacts4.CugSyncManager
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

/**
 * Every cast is checked, so a binding view of another type throws ClassCastException here; note
 * that subtitle comes from containerLayout and checkBox from firstView.
 */
class AttachmentGridViewHolder(binding: CugSyncManager): RecyclerView.ViewHolder(binding.rootView as RelativeLayout) {
    /**
     * Image
     */
    val image: AppCompatImageView = binding.gifView as AppCompatImageView
    /**
     * Title
     */
    val title: CustomFontTextView = binding.titleView as CustomFontTextView
    /**
     * Sub Title
     */
    val subtitle: CustomFontTextView = binding.containerLayout as CustomFontTextView
    /**
     * Check Box
     */
    val checkBox: AppCompatCheckBox = binding.firstView as AppCompatCheckBox
    /**
     * Image View Container
     */
    val imageContainer: RelativeLayout = binding.imageView as RelativeLayout

}
