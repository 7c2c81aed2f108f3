/*
 * Layout listener that estimates the on-screen keyboard height from the visible window frame and
 * stores it in preferences under keyboard_height.
 */
package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dormeren.smartms.R;

import preferences.PreferenceHelper;

public final class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View layout;
    public final Context context;

    public KeyboardHeightListener(RelativeLayout relativeLayout, Context context) {
        this.layout = relativeLayout;
        this.context = context;
    }

    @Override
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        View view = this.layout;
        view.getWindowVisibleDisplayFrame(rect);
        int topInset = ViewHelper.getTopInset(view);
        // Hidden height is the root height minus the top inset minus the visible frame height. For
        // example, 2000 - 0 - 1200 = 800; less a 60 status bar this gives 740, which is saved only
        // if it exceeds min_keyboard_height, so small differences are ignored.
        int height = (view.getRootView().getHeight() - topInset) - (rect.bottom - rect.top);
        Context context = this.context;
        int statusBarHeight = height - ViewHelper.getStatusBarHeight(context);
        if (statusBarHeight > context.getResources().getDimensionPixelSize(R.dimen.min_keyboard_height)) {
            PreferenceHelper.getPreferences(context).putInt("keyboard_height", statusBarHeight);
        }
    }
}
