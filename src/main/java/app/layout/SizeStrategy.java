/*
 * Abstract scoring and bounds calculation for pairs of DoodleWidget; SizeComparator uses score to
 * order widgets.
 */
package app.layout;

import widget.DoodleWidget;

import android.graphics.Rect;

public abstract class SizeStrategy {

    public abstract float score(DoodleWidget widget1, DoodleWidget widget2);
    public abstract Rect computeBounds(DoodleWidget widget1, DoodleWidget widget2);
}
