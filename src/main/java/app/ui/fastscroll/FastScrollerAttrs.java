/*
 * The ten fast-scroller attribute ids, sorted alphabetically by name. Code reading values by index
 * depends on this order: index 0 is fastScrollerContentSpacing and index 9 is fastScrollerSize.
 */
package app.ui.fastscroll;

import com.l4digital.fastscroll.R;

public abstract class FastScrollerAttrs {
    public static final int[] styleableAttrs = {R.attr.fastScrollerContentSpacing, R.attr.fastScrollerEnabled, R.attr.fastScrollerGap, R.attr.fastScrollerHandleColor, R.attr.fastScrollerHandleRes, R.attr.fastScrollerOrientation, R.attr.fastScrollerPopupBgColor, R.attr.fastScrollerPopupPosition, R.attr.fastScrollerPopupTextColor, R.attr.fastScrollerSize};
}
