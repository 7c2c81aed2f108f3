package com.dormeren.smartms.contact.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import androidx.appcompat.widget.AppCompatImageView

/**
 * The contact bottom bar's frame animation: an image whose drawable is an animation list, held
 * on a chosen frame. The bar keeps it hidden until a screen shows it.
 */
class BottomBarAnimationView(context: Context) : AppCompatImageView(context) {

    /** Shows frame [frame] of the animation (none while no animation list is set). */
    fun setFrame(frame: Int) {
        (drawable as? AnimationDrawable)?.selectDrawable(frame)
    }
}
