/*
 * Search view variant that inflates a dark layout and uses the ic_loupe_hl start icon; all other
 * behaviour comes from BaseSearchView. Its initSearchView override runs from the base constructor
 * before the listeners are registered, so it must assign every widget field the base class uses.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.DrawableLoader;
import app.util.FontUtil;

public class BaseSearchViewDark extends BaseSearchView {

    public BaseSearchViewDark(Context context) {
        this(context, null);
    }

    public BaseSearchViewDark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initSearchView(Context context) {
        // This runs inside the superclass constructor, and the dark layout must use the same view
        // ids as the base layout for the lookups below to find their views.
        searchBar = inflate(context, R.layout.view_search_view_bar_dark, this);
        FontUtil.applyCustomFonts(getContext(), searchBar);
        searchContent = (AutoCompleteTextView) findViewById(R.id.auto_complete_search_field);
        clearButton = (AppCompatImageView) findViewById(R.id.click_view_clear_search);
        titleView = (TextView) findViewById(R.id.view_title);
        searchButton = (AppCompatImageView) findViewById(R.id.click_view_search);
        counterView = (TextView) findViewById(R.id.search_counter_view);
        Drawable loupeDrawable = DrawableLoader.getDrawable(getContext(), R.drawable.ic_loupe_hl);
        searchContent.setCompoundDrawablesRelativeWithIntrinsicBounds(loupeDrawable, null, null, null);
    }
}
