/*
 * Supplies the outline a view is clipped and shadowed to. The outline is read from a stored source
 * object, not from the view passed to getOutline, and type picks what kind of object that is.
 * Types 0 and 1 copy a stored rectangle or path, 2 and 3 round the whole source view, and any
 * other value falls back to a chip drawable's outline.
 */
package app.ui

import android.graphics.Outline
import android.graphics.RectF
import android.view.View
import android.view.ViewOutlineProvider
import com.giphy.sdk.ui.views.GPHVideoPlayerView
import com.giphy.sdk.ui.views.GifView
import com.google.android.material.chip.Chip

class ClipOutlineProvider(view: Any, type: Int) : ViewOutlineProvider() {
    val view: Any
    val type: Int

    init {
        this.view = view
        this.type = type
    }

    override fun getOutline(view: View?, outline: Outline?) {
        when (type) {
            0 -> {
                val templateListFragment = this.view as TemplateListFragment
                // With no shape or with empty bounds, the outline is left untouched. The edges are
                // truncated to Int, so a left of 10.7 becomes 10.
                if (templateListFragment.shape != null && !templateListFragment.bounds.isEmpty) {
                    val rect: RectF = templateListFragment.bounds
                    outline!!.setRoundRect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt(),
                        templateListFragment.cornerRadius)
                }
            }
            1 -> {
                // An empty clip path sets nothing and leaves the outline as it was.
                val suggestionChipStateHook = this.view as SuggestionChipStateHook?
                if (!suggestionChipStateHook!!.clipPath.isEmpty) {
                    outline!!.setPath(suggestionChipStateHook.clipPath)
                }
            }
            2 -> {
                val gPHVideoControlsView = this.view as GPHVideoPlayerView
                outline!!.setRoundRect(0, 0, gPHVideoControlsView.width, gPHVideoControlsView.height,
                    gPHVideoControlsView.cornerRadius)
            }
            3 -> {
                val gifView = this.view as GifView
                outline!!.setRoundRect(0, 0, gifView.width, gifView.height, gifView.cornerRadius)
            }
            else -> {
                val chip = this.view as Chip?
                val chipDrawable = chip!!.chipDrawable
                // With no chip drawable, the outline is made fully transparent instead.
                if (chipDrawable != null) {
                    chipDrawable.getOutline(outline!!)
                } else {
                    outline!!.setAlpha(0.0f)
                }
            }
        }
    }

}
