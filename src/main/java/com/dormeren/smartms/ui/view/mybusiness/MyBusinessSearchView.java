/*
 * Search bar whose constructor wires a text watcher, a click handler and an editor-action listener
 * to the views that initViews inflates and looks up. Every text change runs onSearchTextChanged,
 * which trims the input, toggles the clear button and reports the pattern to topBarListener with
 * the id 4. showSearch uses resetViews to empty the field, focus it and raise the keyboard.
 * hideSearch hides the bar, empties the field and lowers the keyboard. The clear and back buttons
 * share one ClickHandler, which tells them apart by view id.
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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BaseTopBar;
import com.teamontherun.R;

import app.base.common.ui.view.mybusiness.SearchActionListener;
import app.util.StringUtils;
import app.util.FontUtil;

public class MyBusinessSearchView extends BaseTopBar {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Set only after super returns, so it is still null during the super constructor; initViews
     * uses getContext() instead.
     */
    public Context context;

    /**
     * Field initializers such as this one and textWatcher run after the super constructor returns,
     * so both are ready when the constructor body wires them.
     */
    public ClickHandler clickHandler = new ClickHandler();

    public View contentView;
    public AppCompatImageView backButton;
    public AutoCompleteTextView searchContent;
    public AppCompatImageView clearButton;
    public LinearLayout container;


    @Override
    public void hideSearch() {
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessSearchView", "collapseSoftInputMethod"), "MY_BUSINESS_PROCESS",
                "MyBusinessSearch view is hidden");
        // contentView is this bar itself, because View.inflate with a root returns that root.
        // Hiding it first means the setText below reaches onSearchTextChanged while the bar is not
        // visible, so clearing the text is not reported as an empty pattern.
        contentView.setVisibility(GONE);
        searchContent.setText("");
        searchContent.clearFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
        }
        super.hideSearch();
    }

    public MyBusinessSearchView(@NonNull Context context) {
        this(context, null);
    }

    public MyBusinessSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The lines below need the four view fields to be set by the time this returns; initViews
        // is the method in this class that assigns them.
        super(context, attrs);
        this.context = context;
        FontUtil.applyCustomFonts(context, this);
        searchContent.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(clickHandler);
        backButton.setOnClickListener(clickHandler);
        // Passing null still marks the container clickable in the platform View, so taps on it are
        // consumed rather than passed to views behind it.
        container.setOnClickListener(null);
        searchContent.setOnEditorActionListener(new SearchActionListener(MyBusinessSearchView.this));
    }

    @Override
    public void initViews(@NonNull Context context) {
        // Inflating with this as root attaches the layout to the bar and returns the bar itself.
        contentView = View.inflate(context, R.layout.view_my_business_search, this);
        FontUtil.applyCustomFonts(getContext(), contentView);

        backButton = findViewById(R.id.view_my_business_search_back);
        searchContent = findViewById(R.id.view_my_business_search_content);
        clearButton = findViewById(R.id.view_my_business_search_clear_content);
        container = findViewById(R.id.view_my_business_search_container);

        final Drawable iconSearchDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_toolbar_icon_primary);
        // Puts the search icon at the start edge, which is the right side in right-to-left
        // layouts.
        searchContent.setCompoundDrawablesRelativeWithIntrinsicBounds(iconSearchDrawable, null, null, null);
    }

    @Override
    public void showSearch() {
        // Resetting first leaves the field empty and focused before the base class shows the bar.
        // If the bar is still not visible at this point, the cleared text is not reported to the
        // listener.
        resetViews();
        super.showSearch();
    }


    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only onTextChanged does work, so the check runs once per edit. This includes the
            // edits made by setText in resetViews and hideSearch.
            onSearchTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    public void onSearchTextChanged() {
        // Changes made while the bar is not visible are logged and dropped, which keeps the clear
        // in hideSearch from reaching the listener.
        if (getVisibility() != VISIBLE) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessSearchView", "onTextChanged"), "MY_BUSINESS_PROCESS",
                    " search view is not visible ");
            return;
        }
        // Trimming makes whitespace alone count as empty. "  ab " reports "ab" and shows the clear
        // button, while "   " hides it and reports "".
        String searchPattern = searchContent.getText().toString().trim();
        if (StringUtils.isEmpty(searchPattern)) {
            clearButton.setVisibility(GONE);
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessSearchView", "onTextChanged"), "MY_BUSINESS_PROCESS", " mybusiness searchview content = " + searchPattern);
            // The button is brought to the front only when it changes from GONE to VISIBLE, so
            // typing more characters does not reorder the children each time.
            if (clearButton.getVisibility() == GONE) {
                clearButton.setVisibility(VISIBLE);
                clearButton.bringToFront();
            }
        }
        // 4 identifies this search bar to the top bar listener
        if (topBarListener != null) {
            topBarListener.onSearchPatternChanged(4, searchPattern);
        }
    }

    public void resetViews() {
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessSearchView", "resetViews"), "MY_BUSINESS_PROCESS",
                "MyBusinessSearch view is showing");
        searchContent.setText("");
        searchContent.requestFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus was requested just above, so the keyboard request has a focused target.
            imm.showSoftInput(searchContent, 0);
        }
        // onSearchTextChanged also hides the button for empty text, but it returns early while the
        // bar is hidden, so the button is hidden here directly.
        clearButton.setVisibility(GONE);
    }

    public AutoCompleteTextView getSearchContentTextView() {
        return searchContent;
    }

    public void setHintLabel(@Nullable final String searchLabel) {
        // A null or empty label keeps whatever hint the field already has.
        if (!StringUtils.isEmpty(searchLabel)) {
            searchContent.setHint(searchLabel);
        }
    }

    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_my_business_search_back) {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessSearchView", "onAttachmentClick"), "MY_BUSINESS_PROCESS", "Back search button is pressed");
                if (topBarListener != null) {
                    // The back press is only reported to the listener with id 4; this view does
                    // not hide itself here.
                    topBarListener.onTopBarBackPressed(4);
                }
            } else if (v.getId() == R.id.view_my_business_search_clear_content) {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessSearchView", "onAttachmentClick"), "MY_BUSINESS_PROCESS", "Clear Process search button is pressed");
                // Clearing goes through resetViews, so the field keeps focus and the keyboard
                // stays up. If the bar is visible, the empty pattern is reported to the listener.
                resetViews();
            }
        }
    }
}
