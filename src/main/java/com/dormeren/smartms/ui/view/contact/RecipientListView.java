/*
 * A ListView whose measured height is capped at three tenths of the screen height, using metrics
 * that are created lazily and shared, so a long recipient list scrolls inside that cap rather than
 * growing.
 */
package com.dormeren.smartms.ui.view.contact;

import app.util.ScreenMetrics;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.dormeren.smartms.MainApplication;

public class RecipientListView extends ListView {

    public final Point screenSize = new Point();

    public RecipientListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecipientListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipientListView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fills screenSize with the display size on each measure pass; the height cap below comes
        // from ScreenMetrics instead.
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(screenSize);
        // lazily create the shared screen metrics
        synchronized (ScreenMetrics.class) {
            // The instance is created under the class lock, so concurrent first measures build it
            // once; it is built from the application context rather than this view's context.
            if (ScreenMetrics.instance == null) {
                ScreenMetrics.instance = ScreenMetrics.fromContext(MainApplication.getContext());
            }
        }
        // Integer division runs before the multiplication. For example, a height of 1920 gives 192
        // * 3 = 576, and 1925 also gives 576.
        int maxHeight = ScreenMetrics.instance.height / 10 * 3;
        // AT_MOST lets the list be shorter than the cap but never taller, and it replaces whatever
        // height spec the parent passed in.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
