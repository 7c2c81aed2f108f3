/*
 * Fills a chip group with one clickable chip for each suggestion string. On each bind, theme
 * attributes are resolved once and the chips are rebuilt in list order. Tapping a chip sends its
 * text to the optional suggest callback.
 */
package com.dormeren.smartms.messaging.viewholder

import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import com.google.android.material.chip.Chip
import androidx.core.content.ContextCompat
import app.databinding.FilterBarHolder

class SearchChipsVH(private val binding: FilterBarHolder) : ViewHolderExt(binding.scrollView) {

    fun bind(chips: ArrayList<String>, suggest: ((String) -> Unit)? = null) {
        // The group is cleared first, so binding a reused holder replaces the old chips rather
        // than adding to them; an empty list leaves the group empty.
        binding.chipGroup.removeAllViews()
        with(binding.chipGroup) {
            // theme attribute holding the chip background colour
            val chipTypedValue = TypedValue()
            // resolveRefs is true, so resourceId holds the referenced colour resource that is
            // later read for every chip's background.
            this@SearchChipsVH.context.theme.resolveAttribute(2130969903, chipTypedValue, true)
            val chipTextTypedValue = TypedValue()
            this@SearchChipsVH.context.theme.resolveAttribute(2130969911, chipTextTypedValue, true)
            chips.forEach { text ->
                val chip = Chip(context).apply {
                    isClickable = true
                    setOnClickListener {
                        // With a null suggest, a tap does nothing.
                        onChipClicked(suggest, this, it)
                    }
                    chipBackgroundColor =
                        ContextCompat.getColorStateList(this@with.context, chipTypedValue.resourceId)
                }
                val ss = SpannableString(text)
                // The span covers the whole string and forces white text whatever the theme, so
                // "cat" gets a span from 0 to 3. An empty string gets an empty span.
                ss.setSpan(ForegroundColorSpan(Color.WHITE), 0, text.length, 0)
                chip.text = ss
                addView(chip)
            }
        }
    }

    companion object {
        /**
         * toString drops the colour span, so the callback receives the plain suggestion text.
         */
        private fun onChipClicked(suggest: ((String) -> Unit)?, chip: Chip, view: View) {
            suggest?.invoke(chip.text.toString())
        }
    }
}
