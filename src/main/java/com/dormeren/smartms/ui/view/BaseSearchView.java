/*
 * A search bar that inflates an input field with a loupe icon, a clear button, a search button, a
 * title and a character counter, and reports trimmed input to a SearchViewListener. Every text
 * change runs performSearch, which toggles the clear button and notifies the listener; once
 * setMaxLength has been called, it also updates the remaining-characters counter. openSearch and
 * hideSearch show and hide the bar along with the soft keyboard. Any change that leaves the view
 * not visible calls onViewHidden on the listener. The constructor calls initSearchView before
 * registerListeners, so an override must assign every widget field the listeners use.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import logging.LogHelper;
import app.res.DrawableLoader;
import app.process.util.ProcessQueryHelper;
import app.util.FontUtil;
import app.util.StringUtils;

public class BaseSearchView extends LinearLayout implements TextWatcher {

    public View searchBar;
    public AutoCompleteTextView searchContent;
    public AppCompatImageView clearButton;
    public TextView titleView;
    public TextView counterView;
    public AppCompatImageView searchButton;
    public SearchViewListener searchListener;
    /**
     * Kept for the InputMethodManager lookups in hideSearch and showSearchInput.
     */
    public final Context context;
    /**
     * Null means no length limit and no counter updates; it is set through setMaxLength.
     */
    public Integer maxLength = null;
    /**
     * One click listener serves both the clear button and the search button.
     */
    public final SearchClickListener clickListener = new SearchClickListener(this);

    public BaseSearchView(Context context) {
        this(context, null);
    }

    public BaseSearchView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // applyCustomFonts runs here on the still-empty view and again on the inflated bar inside
        // initSearchView.
        FontUtil.applyCustomFonts(context, this);
        initSearchView(context);
        registerListeners();
    }

    public void initSearchView(Context context) {
        // inflate with this as root attaches the layout and returns this view, so searchBar refers
        // to the BaseSearchView itself rather than to a child.
        searchBar = inflate(context, R.layout.view_search_view_bar, this);
        FontUtil.applyCustomFonts(getContext(), searchBar);
        searchContent = (AutoCompleteTextView) findViewById(R.id.auto_complete_search_field);
        clearButton = (AppCompatImageView) findViewById(R.id.click_view_clear_search);
        titleView = (TextView) findViewById(R.id.view_title);
        searchButton = (AppCompatImageView) findViewById(R.id.click_view_search);
        counterView = (TextView) findViewById(R.id.search_counter_view);
        Drawable loupeDrawable = DrawableLoader.getDrawable(getContext(), R.drawable.ic_loupe);
        searchContent.setCompoundDrawablesRelativeWithIntrinsicBounds(loupeDrawable, null, null, null);
    }

    public void registerListeners() {
        clearButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        searchContent.addTextChangedListener(this);
        searchContent.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        LogHelper.logValue("onWindowVisibilityChanged visibility= ", visibility, STWLoggerHelper.LOGGER,
                Pair.create("BaseSearchView", "onVisibilityChanged"), "CONTACT");
        // Both INVISIBLE and GONE count as hidden, and changedView may be an ancestor, so hiding a
        // parent also calls onViewHidden.
        if (visibility != View.VISIBLE) {
            if (searchListener != null) {
                searchListener.onViewHidden();
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every change, including the setText("") calls in hideSearch and
        // showSearchInput, so those also send the listener an empty query.
        performSearch();
        if (maxLength != null) {
            // The counter is hidden for empty input.
            if (s.length() == 0) {
                counterView.setVisibility(View.GONE);
            } else {
                // Shows the characters left, counted on the untrimmed text: with maxLength 20 and
                // 7 characters typed, it reads 13.
                counterView.setText(String.valueOf(maxLength - s.length()));
                counterView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Nothing
    }

    public AutoCompleteTextView getSearchContent() {
        return searchContent;
    }

    public final void performSearch() {
        // Leading and trailing spaces are dropped, so input made only of spaces counts as empty:
        // the clear button hides and the listener receives "".
        String content = searchContent.getText().toString().trim();
        LogHelper.logValue("content = ", content, STWLoggerHelper.LOGGER,
                Pair.create("BaseSearchView", "performSearch"), "CONTACT");
        if (StringUtils.isEmpty(content)) {
            clearButton.setVisibility(GONE);
        } else if (clearButton.getVisibility() == View.GONE) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.bringToFront();
        }

        if (searchListener != null) {
            searchListener.onTextSearchChanged(content);
        }
    }

    public final void hideSearch() {
        // searchBar is this view, so this hides the whole search view.
        searchBar.setVisibility(GONE);
        searchContent.setText("");
        searchContent.clearFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The keyboard is dismissed through the search field's window token.
            manager.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
        }
        if (getVisibility() != View.GONE) {
            setVisibility(GONE);
        }
    }

    public final void hideSearchButton() {
        searchButton.setVisibility(GONE);
    }

    public final void showSearchInput() {
        // Any previous query is cleared and the field is focused before the keyboard is requested.
        searchContent.setText("");
        searchContent.requestFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(searchContent, 0);
        }
        clearButton.setVisibility(View.GONE);
    }

    public final void openSearch() {
        showSearchInput();
        setVisibility(View.VISIBLE);
        // Raises the search view above its siblings in the parent.
        bringToFront();
        searchContent.setVisibility(View.VISIBLE);
    }

    public void setSearchKeyword(String keyword) {
        searchContent.setText(keyword);
    }

    public void setSearchListener(SearchViewListener topBarListener) {
        this.searchListener = topBarListener;
    }

    public void setHintLabel(String label) {
        // A null or empty label keeps the current hint.
        if (!StringUtils.isEmpty(label)) {
            searchContent.setHint(label);
        }
    }

    public void setHintLabelInItalic(Context context, String label) {
        // The text colour and the bar background come from theme attributes, with colour resources
        // as fallback.
        int textColor = ProcessQueryHelper.resolveThemeColor(context, R.attr.dialogTxtColor, R.color.dialogTxtColor);
        searchContent.setTextColor(textColor);
        if (!StringUtils.isEmpty(label)) {
            searchContent.setHint(label);
            // A null typeface with ITALIC switches the field to the default family in italic,
            // replacing any custom font; this happens only when a non-empty hint is set.
            searchContent.setTypeface(null, Typeface.ITALIC);
        }
        int rightDialogBarColor = ProcessQueryHelper.resolveThemeColor(context, R.attr.colorPrimary,
                R.color.colorPrimary);
        RelativeLayout currentRelativeLayout = searchBar.findViewById(R.id.relativeLyt);
        currentRelativeLayout.setBackgroundColor(rightDialogBarColor);
    }

    public void setTitle(String title) {
        // A title is applied only while the title view is visible; text passed while it is hidden
        // is dropped, so call setTitleVisibility(true) first.
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.setText(title);
        }
    }

    public void setTitleVisibility(Boolean visible) {
        // The Boolean is unboxed, so it must not be null.
        if (visible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
        // The counter is only made visible here when text is already present; its number is
        // written on the next text change.
        if (searchContent.length() > 0) {
            counterView.setVisibility(View.VISIBLE);
        }
        InputFilter[] filters = new InputFilter[1];
        // maxLength must be non-null here because the LengthFilter takes an int; this filter array
        // replaces any filters the field had, and the LengthFilter blocks typing or pasting past
        // the limit.
        filters[0] = new InputFilter.LengthFilter(maxLength);
        searchContent.setFilters(filters);
    }
}
