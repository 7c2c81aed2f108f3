/*
 * Base for top bars: subclasses build their content in initView, which the two- and three-argument
 * constructors call. The class also defines integer codes for delete modes and for the fragment
 * the bar serves. hidden and show toggle visibility, and show also brings the bar in front of its
 * siblings.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseTopBar extends LinearLayout {

    /**
     * The delete-mode codes reuse the values 1 and 2 of the fragment codes, so a bare int does not
     * tell which set it belongs to.
     */
    public static final int DISABLE_DELETE_MODE = 2;
    public static final int ENABLE_DELETE_MODE = 1;
    public static final int DEFAULT_VIEW = 0;
    public static final int CONTACT_FRAGMENT = 1;
    public static final int THREAD_FRAGMENT = 2;
    public static final int CHANNEL_FRAGMENT = 3;
    public static final int MY_BUSINESS_FRAGMENT = 4;
    public static final int SETTING_FRAGMENT = 5;
    public static final int MY_BUSINESS_PROCESS_BY_TAB_FRAGMENT = 6;
    public static final int MY_RULES_PACKAGE_LIST_FRAGMENT = 7;

    public BaseTopBar(Context context) {
        // Delegates to the two-argument constructor, so initView runs once per construction.
        this(context, null);
    }

    public BaseTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void hidden() {
        setVisibility(GONE);
    }

    public void show(int mode) {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public abstract void initView(Context context);

    protected SearchViewMarker mTopBarListener;

    public void setTopBarListener(SearchViewMarker topBarListener) {
    }


}
