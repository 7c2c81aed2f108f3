package com.dormeren.smartms.ui.view.attachment.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import reveal.RevealManager;

/**
 * A layout which permits reveal animation on its children.
 */
public class RevealFrameLayout extends FrameLayout {
    
    /**
     * The reveal manager to manage the reveal animation.
     */
    public final RevealManager viewRevealManager = new RevealManager();
    
    
    /**
     * Create instance of {@link RevealFrameLayout}.
     * 
     * @param context
     *        The context of the application.
     */
    public RevealFrameLayout(Context context) {
        this(context, null);
    }
    
    /**
     * Create instance of {@link RevealFrameLayout}.
     *
     * @param context
     *        The context of the application.
     * @param attrs
     *        The collection of attributes associated.
     */
    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Create instance of {@link RevealFrameLayout}.
     *
     * @param context
     *        The context of the application.
     * @param attrs
     *        The collection of attributes associated.
     * @param defStyle
     *        The default style (not used).
     */
    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        // The defStyle argument is dropped and the two-argument superclass constructor is
        // used.
        super(context, attrs);
    }
    
    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            // The save is paired with the restore in the finally block, so any clip or transform
            // applied for one child never leaks to the next child or to the parent.
            canvas.save();
            // Runs after the save so that whatever the manager does to the canvas applies only to
            // this child's drawing.
            viewRevealManager.drawReveal(canvas, child);
            boolean val = super.drawChild(canvas, child, drawingTime);
            return val;
            
        } finally {
            canvas.restore();
        }
    }
    
    /**
     * Obtain the view reveal manager.
     *
     * @return The view reveal manager.
     */
    public RevealManager getViewRevealManager() {
        return viewRevealManager;
    }
}
