/*
 * Static helpers that derive color state lists from a base ColorStateList. createTintStateList
 * builds a three-entry list whose colors come from resolveStateColor, which looks up the base
 * color for a state set and doubles its alpha, capped at 255. ensureVisibleColor turns null into a
 * list of color 0 and otherwise returns the input list.
 */
package app.ui.colors;

import androidx.core.graphics.ColorUtils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

public abstract class ColorStateUtils {
    public static final int[] statePressed = {16842919};
    public static final int[] stateFocused = {16842908};
    public static final int[] stateSelectedPressed = {16842913, 16842919};
    public static final int[] stateSelected = {16842913};
    public static final int[] stateEnabledPressed = {16842910, 16842919};

    public static ColorStateList createTintStateList(ColorStateList baseStateList) {
        // Entries are matched in order, and StateSet.NOTHING matches any state, so the last entry
        // is the fallback. Colors pair with sets by index: the selected set gets the color
        // resolved for stateSelectedPressed, and the fallback gets the color for statePressed.
        int[][] stateSet = {stateSelected, stateFocused, StateSet.NOTHING};
        int[] stateColor = {resolveStateColor(baseStateList, stateSelectedPressed), resolveStateColor(baseStateList, stateFocused), resolveStateColor(baseStateList, statePressed)};
        return new ColorStateList(stateSet, stateColor);
    }

    public static int resolveStateColor(ColorStateList baseStateList, int[] stateSet) {
        // A null base list gives color 0, whose alpha stays 0 after doubling. Otherwise the list's
        // default color is used when no state matches.
        int resolvedColor = baseStateList != null ? baseStateList.getColorForState(stateSet, baseStateList.getDefaultColor()) : 0;
        // For example, alpha 100 becomes 200, while alpha 128 would become 256 and is capped at
        // 255.
        return ColorUtils.setAlphaComponent(resolvedColor, Math.min(Color.alpha(resolvedColor) * 2, 255));
    }

    public static ColorStateList ensureVisibleColor(ColorStateList tintColor) {
        ColorStateList colorStateList;
        // A null tint becomes a list holding color 0 for every state.
        if (tintColor == null) {
            colorStateList = ColorStateList.valueOf(0);
        } else if (Build.VERSION.SDK_INT <= 27) {
            int defaultColor = tintColor.getDefaultColor();
            if (Color.alpha(defaultColor) == 0) {
                int pressedColor = tintColor.getColorForState(stateEnabledPressed, 0);
                // the result is not used; the list is returned unchanged
                Color.alpha(pressedColor);
            }
            return tintColor;
        } else {
            return tintColor;
        }
        return colorStateList;
    }
}
