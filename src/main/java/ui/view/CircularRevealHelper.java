/*
 * Keeps reveal state per view in a map; draw logs the entry for the given view, or null when there
 * is none.
 */
package ui.view;

import properties.RevealProperty;

import android.graphics.Canvas;
import android.view.View;

import logging.LogHelper;

import java.util.HashMap;

public final class CircularRevealHelper {

    public final HashMap revealStates = new HashMap();

    static {
        new RevealProperty(16, Float.class, "supportCircularReveal");
    }

    public final void draw(Canvas canvas, View view) {
        LogHelper.log(this.revealStates.get(view));
    }
}
