/*
 * Provides a search bar for the rules screen, built on BaseTopBar, whose text changes are reported
 * as a source code plus the trimmed query. Every keystroke goes through textWatcher to
 * onSearchTextChanged, which toggles the clear button and calls searchListener.onSearchChanged.
 * Calls are ignored while the view is not visible. show resets the field, focuses it and asks for
 * the soft keyboard. collapse hides the view before clearing the text, so that clearing sends no
 * search callback. The constructor depends on initViews having assigned the view fields during
 * super().
 */
package com.dormeren.smartms.ui.view.myrules;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BaseTopBar;
import com.teamontherun.R;

import app.callbacks.BackClickListener;
import app.shared.core.ui.view.myrules.ClearContentClickListener;
import app.processform.SearchEditorActionListener;
import app.util.StringUtils;
import app.util.FontUtil;

public class MyRulesSearchView extends BaseTopBar {

    public static final int SOURCE_NONE = 0;

    /**
     * Forwarded unchanged as the first argument of onSearchChanged; setSource replaces this
     * default of 7, and this initializer runs only after super() returns.
     */
    public int source = 7;

    /**
     * These fields have no initializers, so values assigned to them inside super() through
     * initViews are not overwritten afterwards.
     */
    public View rootView;
    public AppCompatImageView backButton;
    public AutoCompleteTextView contentTextView;
    public AppCompatImageView clearButton ;
    public LinearLayout container;

    public MyRulesSearchView(@NonNull Context context) {
        this(context, null);
    }

    public MyRulesSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The lines below dereference contentTextView, clearButton, backButton and container, so
        // the base constructor must already have filled them, and the shown code does that only in
        // initViews.
        super(context, attrs);
        FontUtil.applyCustomFonts(context, this);
        // textWatcher is a field initializer, which runs after super() returns, so it is non-null
        // here.
        contentTextView.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(new ClearContentClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        // Passing null still marks the container clickable in Android, so taps on the container
        // are consumed without any action.
        container.setOnClickListener(null);
        contentTextView.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    @Override
    public void initViews(@NonNull Context context) {
        // With a non-null root, View.inflate attaches the layout to this view and returns this
        // view, so rootView is the bar itself.
        rootView = View.inflate(context, R.layout.view_my_rules_search, this);
        FontUtil.applyCustomFonts(getContext(), rootView);
        backButton = findViewById(R.id.view_my_rules_search_back);
        contentTextView = findViewById(R.id.view_my_rules_search_content);
        clearButton = findViewById(R.id.view_my_rules_search_clear_content);
        container = findViewById(R.id.view_my_rules_search_container);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_toolbar_icon_primary);
        // The relative variant puts the search icon at the start edge, which is the right side in
        // right-to-left layouts.
        contentTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    public void resetViews() {
        STWLoggerHelper.LOGGER.i(Pair.create(MyRulesSearchView.class.getSimpleName(), "resetViews"), "MY_RULES", "MyRulesSearch view is showing");
        // Clearing the text fires textWatcher, so while the bar is visible the listener gets an
        // empty query.
        contentTextView.setText("");
        contentTextView.requestFocus();
        contentTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(contentTextView, 0);
        }
        // Hidden directly because onSearchTextChanged returns early when the bar is not visible,
        // and then it would leave the button as it was.
        clearButton.setVisibility(View.GONE);
    }

    @Override
    public void collapse() {
        STWLoggerHelper.LOGGER.i(Pair.create(MyRulesSearchView.class.getSimpleName(), "collapseSoftInputMethod"), "MY_RULES", "MyRulesSearch view is hidden");
        // Hiding first matters: the setText below then reaches onSearchTextChanged while the bar
        // is not visible, so no empty query is sent.
        rootView.setVisibility(View.GONE);
        contentTextView.setText("");
        contentTextView.clearFocus();
        contentTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding needs the field's window token, not the view itself.
            imm.hideSoftInputFromWindow(contentTextView.getWindowToken(), 0);
        }
        super.collapse();
    }

    @Override
    public void show() {
        // resetViews may run while the bar is still hidden, so focus and the keyboard request are
        // repeated once super.show has run.
        resetViews();
        super.show();
        contentTextView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(contentTextView, 0);
        }
    }

    public AutoCompleteTextView getSearchContentTextView() {
        return contentTextView;
    }

    public void onSearchTextChanged() {
        // Skips changes made while hidden, such as the clear done by collapse.
        if (this.getVisibility() != VISIBLE) {
            STWLoggerHelper.LOGGER.i(Pair.create(MyRulesSearchView.class.getSimpleName(), "onTextChanged"), "MY_RULES", " search view is not visible ");
            return;
        }
        // The query is trimmed; for example "  abc " gives "abc", which shows the clear button and
        // is reported as (source, "abc").
        String content = contentTextView.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            clearButton.setVisibility(View.GONE);
            if (content == null) return;
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create(MyRulesSearchView.class.getSimpleName(), "onTextChanged"), "MY_RULES", " my rules search view content = " + content);
            // The button is changed only when it is GONE, so bringToFront runs once each time text
            // appears and not on every keystroke.
            if (clearButton.getVisibility() == View.GONE) {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.bringToFront();
            }
        }
        // searchListener is not declared here and may be null; an empty query is forwarded as
        // well, so the listener sees when the field is cleared.
        if (searchListener != null) {
            searchListener.onSearchChanged(source, content);
        }
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return this.source;
    }

    public void setHintLabel(@Nullable String label) {
        // A null or empty label leaves the current hint in place.
        if (!StringUtils.isEmpty(label)) {
            contentTextView.setHint(label);
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            //No implementation
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            onSearchTextChanged();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //No implementation
        }
    };
}
