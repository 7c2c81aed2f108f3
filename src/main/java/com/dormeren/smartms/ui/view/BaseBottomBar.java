/*
 * Base for bottom bars. Subclasses build their content in initView, which the constructor calls,
 * and may return a menu view. That menu view is hidden when the device has a permanent menu key.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public abstract class BaseBottomBar extends RelativeLayout {

    public BaseBottomBar(Context context) {
        this(context, null);
    }

    public BaseBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initView runs inside the superclass constructor, before subclass field initializers, so
        // subclasses cannot rely on their own initialized fields there.
        initView(context);
        // getMenuView is called only after initView, so it can return a view created there; null
        // skips the menu-key check.
        View menuView = getMenuView();
        if (menuView != null && ViewConfiguration.get(context).hasPermanentMenuKey()) {
            menuView.setVisibility(GONE);
        }

    }

    public abstract void initView(Context context);

    public abstract View getMenuView();
}
