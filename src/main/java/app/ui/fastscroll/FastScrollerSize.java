/*
 * Two size options, each pairing a view id resource with a dimension resource.
 */
package app.ui.fastscroll;

import com.l4digital.fastscroll.R;

public enum FastScrollerSize {
    NORMAL(R.id.fast_scroller_size_normal, R.dimen.fast_scroller_size_normal),
    SMALL(R.id.fast_scroller_size_small, R.dimen.fast_scroller_size_small);
    
    public final int dimenRes;
    public final int resId;

    /**
     * The first argument is stored in resId and the second in dimenRes.
     */
    FastScrollerSize(int item_id, int width_dimen) {
        this.resId = item_id;
        this.dimenRes = width_dimen;
    }
}
