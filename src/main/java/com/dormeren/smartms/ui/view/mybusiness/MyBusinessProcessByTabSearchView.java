/*
 * Provides a search bar on top of the BaseTopBar base class, made of a text field, a clear button
 * and the soft keyboard. inflateContent must have run inside the base constructor, because this
 * constructor uses searchContent, clearButton and container right after super returns. Every text
 * change reaches onSearchTextChanged, which forwards the trimmed text as top-bar action 6 while
 * the bar is visible. show and the clear button empty the field and raise the keyboard; hide
 * empties the field and dismisses the keyboard before delegating to the base class.
 */
package com.dormeren.smartms.ui.view.mybusiness;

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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BaseTopBar;
import com.teamontherun.R;

import app.processform.SearchEditorActionListener;
import app.util.StringUtils;
import app.util.FontUtil;

public class MyBusinessProcessByTabSearchView extends BaseTopBar {
    public AutoCompleteTextView searchContent;
    public AppCompatImageView   clearButton;
    public RelativeLayout       container;

    /**
     * inflate with a root returns the root, so this field holds this view itself, and changing its
     * visibility changes this view's visibility.
     */
    public View                 contentView;

    /**
     * Assigned only after super returns, so inflateContent, which runs during the base
     * constructor, uses its own parameter and getContext() instead.
     */
    public Context        context;

    /**
     * These listeners are field initializers, so they exist only after super returns; for that
     * reason they are attached in the constructor rather than in inflateContent.
     */
    public SearchClickListener clickListener = new SearchClickListener();

    public TextWatcher    textWatcher        = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onSearchTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public MyBusinessProcessByTabSearchView(@NonNull Context context) {
        this(context, null);
    }

    public MyBusinessProcessByTabSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        FontUtil.applyCustomFonts(context, this);
        searchContent.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(clickListener);
        // Even a null listener makes the container clickable, so taps on it are consumed instead
        // of reaching views behind it.
        container.setOnClickListener(null);
        searchContent.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    /**
     * Hides the view before emptying the field, so the text change from setText is not forwarded
     * to the top-bar listener.
     */
    @Override
    public void hide() {
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessByTabSearchView", "collapseSoftInputMethod"), "MY_BUSINESS_PROCESS", "MyBusinessProcessbyTabSearch view is hidden");
        contentView.setVisibility(View.GONE);
        searchContent.setText("");
        searchContent.clearFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
        }
        super.hide();
    }

    @Override
    public void inflateContent(@NonNull Context context) {
        contentView = inflate(context, R.layout.view_my_business_process_by_tab_search, this);
        FontUtil.applyCustomFonts(getContext(), contentView);

        searchContent = findViewById(R.id.process_by_tab_search_content);
        clearButton = findViewById(R.id.process_by_tab_search_clear);
        container = findViewById(R.id.container_process_by_tab_search);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_toolbar_icon);
        searchContent.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void show() {
        // The reset runs before the view is made visible, so its emptied text is only forwarded if
        // the bar was already showing.
        resetSearchState();
        super.show();
        contentView.setVisibility(View.VISIBLE);
        searchContent.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchContent, 0);
        }
    }

    /**
     * Ignores changes while hidden. Non-blank text shows the clear button and brings it above the
     * field; blank text hides it. The trimmed text is forwarded even when empty, so input made
     * only of spaces sends "".
     */
    public void onSearchTextChanged() {
        if (getVisibility() != View.VISIBLE) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessByTabSearchView", "onTextChanged"), "MY_BUSINESS_PROCESS", " search view is not visible ");
            return;
        }

        String word = searchContent.getText().toString().trim();

        if (StringUtils.isEmpty(word)) {
            clearButton.setVisibility(View.GONE);
            if (word == null) {
                return;
            }
        } else if (clearButton.getVisibility() == View.GONE) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.bringToFront();
        }

        // action 6 carries the search text
        if (topBarListener != null) {
            topBarListener.onTopBarAction(6, word);
        }
    }

    /**
     * Dispatches by view id and acts only on the clear button.
     */
    public class SearchClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.process_by_tab_search_clear) {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessByTabSearchView", "SearchClickListener"), "MY_BUSINESS_PROCESS", "Clear Process search button is pressed");
                resetSearchState();
            }
        }
    }

    /**
     * Unlike hide, keeps the field focused and the keyboard up. When the bar is visible, emptying
     * the text also sends an empty search to the top-bar listener through the watcher.
     */
    public void resetSearchState() {
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessByTabSearchView", "resetViews"), "MY_BUSINESS_PROCESS", "MyBusinessProcessbyTabSearch view is showing");
        searchContent.setText("");
        searchContent.requestFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchContent, 0);
        }
        clearButton.setVisibility(View.GONE);
    }

    public AutoCompleteTextView getSearchContentTextView() {
        return searchContent;
    }
}
