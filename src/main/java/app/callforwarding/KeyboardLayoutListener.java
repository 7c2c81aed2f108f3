/*
 * Infers software keyboard show and hide from changes in the window's visible height on every
 * global layout, and reports them through the owning KeyboardListener's callback. A drop of more
 * than 150 px that the input method confirms as visible is reported as shown, with a computed
 * height. A rise of more than 150 px is reported as hidden. lastHeight carries the previous
 * visible height from one layout to the next.
 */
package app.callforwarding;

import app.util.ViewHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Activity activity;
    /**
     * Stays 0 until the first layout, which only records the height and reports nothing.
     */
    public int lastHeight;
    public final KeyboardListener owner;
    public final Rect visibleFrame;
    public final View view;

    public KeyboardLayoutListener(KeyboardListener keyboardListener, View view, Activity activity) {
        this.owner = keyboardListener;
        this.view = view;
        this.activity = activity;
        this.visibleFrame = new Rect();
    }

    @Override
    public final void onGlobalLayout() {
        Context context = this.activity;
        View view = this.view;
        Rect rect = this.visibleFrame;
        view.getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        int previousHeight = this.lastHeight;
        // Changes of 150 px or less in either direction are not reported; they only update
        // lastHeight at the end.
        if (previousHeight != 0) {
            KeyboardListener keyboardListener = this.owner;
            if (previousHeight > height + 150) {
                keyboardListener.getClass();
                boolean keyboardVisible;
                try {
                    Object systemService = context.getSystemService("input_method");
                    // hidden API, read by reflection; any failure counts as no visible keyboard
                    keyboardVisible = ((Integer) InputMethodManager.class.getMethod("getInputMethodWindowVisibleHeight", null).invoke(systemService, null)).intValue() > 0;
                } catch (Exception unused) {
                    keyboardVisible = false;
                }
                // If the input method doesn't confirm, control falls to the rise check below. That
                // check fails for a drop, so only lastHeight is updated.
                if (keyboardVisible) {
                    int topInset = ViewHelper.getTopInset(view);
                    int statusBarHeight = ViewHelper.getStatusBarHeight(context);
                    int heightBelowInset = view.getHeight() - topInset;
                    int availableHeight = heightBelowInset - statusBarHeight;
                    int frameBottom = rect.bottom;
                    int frameTop = rect.top;
                    // Example: view height 2200, top inset 0 and status bar 80 give 2120
                    // available; with a 1200 px visible frame the keyboard height is 920.
                    int keyboardHeight = availableHeight - (frameBottom - frameTop);
                    KeyboardVisibilityCallback keyboardVisibilityCallback = keyboardListener.listener;
                    if (keyboardVisibilityCallback != null) {
                        keyboardVisibilityCallback.onKeyboardVisibilityChanged(true, keyboardHeight);
                    }
                    // Returns early so the hide check below isn't also evaluated for this layout.
                    this.lastHeight = height;
                    return;
                }
            }
            // Hidden is reported without asking the input method, and only on a rise of more than
            // 150 px, for example from 1200 to 2000.
            if (this.lastHeight + 150 < height) {
                KeyboardVisibilityCallback keyboardVisibilityCallback2 = keyboardListener.listener;
                if (keyboardVisibilityCallback2 != null) {
                    keyboardVisibilityCallback2.onKeyboardVisibilityChanged(false, 0);
                }
            }
        }
        this.lastHeight = height;
    }
}
