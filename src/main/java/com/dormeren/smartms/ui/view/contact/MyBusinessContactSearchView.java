/*
 * Search bar for business contacts built on BaseTopBar. inflateLayout attaches the layout to this
 * view and keeps its children. The constructor wires a text watcher, a clear-button handler and an
 * editor-action listener to them. Trimmed input goes to the base class's fragmentListener with 0
 * as the first argument. showSearch and collapseSearch focus or clear the field and raise or lower
 * the keyboard around the base behaviour. Unlike ContactSearchToolBarView, there is no back
 * button, and the context comes from getContext().
 */
package com.dormeren.smartms.ui.view.contact;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BaseTopBar;
import com.teamontherun.R;

import shared.common.core.ui.view.listener.MyBusinessEditorActionListener;
import app.util.StringUtils;
import app.util.FontUtil;

public class MyBusinessContactSearchView extends BaseTopBar {

    //Layout variable
    public View contentView;
    /**
     * Set by inflateLayout and read by every other method, so none of them can run before
     * inflation.
     */
    public AutoCompleteTextView searchContent;
    public AppCompatImageView clearButton;
    public TextView selectedCountView;
    public LinearLayout searchContainer;

    //Search variable
    @NonNull
    public MyBusinessClickHandler clickHandler = new MyBusinessClickHandler();
    /**
     * Every text change, including setText("") in resetAndShow and collapseSearch, ends in
     * onSearchTextChanged, so clearing the field sends an empty query.
     */
    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onSearchTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The child views are read right after super(...), so they must be set by then. The field
     * initializers for clickHandler and textWatcher run after super returns.
     */
    public MyBusinessContactSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        FontUtil.applyCustomFonts(context, this);
        searchContent.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(clickHandler);
        // A null listener still marks the container clickable, so background taps stop here with
        // no action.
        searchContainer.setOnClickListener(null);
        searchContent.setOnEditorActionListener(new MyBusinessEditorActionListener(this));
    }

    public MyBusinessContactSearchView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void collapseSearch() {
        // Order: hide the bar, clear text and focus, lower the keyboard, then let the base class
        // collapse.
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessContactSearchView", "collapseSoftInputMethod"), "CONTACT", "Search contact is hidden");
        // contentView is this bar itself, since inflate returns the root it attaches to.
        contentView.setVisibility(GONE);
        searchContent.setText("");
        searchContent.clearFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The window token identifies whose keyboard to hide. If the service lookup returns null,
        // the keyboard step is skipped.
        InputMethodManager systemService = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null)
            systemService.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
        super.collapseSearch();
    }

    @Override
    public void inflateLayout(@NonNull Context context) {
        // Attaches my_business_contact_search to this view and returns this view.
        contentView = inflate(context, R.layout.my_business_contact_search, this);
        FontUtil.applyCustomFonts(getContext(), contentView);
        searchContent = (AutoCompleteTextView) findViewById(R.id.contact_search_content);
        clearButton = (AppCompatImageView) findViewById(R.id.contact_search_clear);
        selectedCountView = (TextView) findViewById(R.id.contact_search_selected_count);
        searchContainer = (LinearLayout) findViewById(R.id.container_contact_search);
        // The badge starts at "0" until setSelectedCount is called.
        selectedCountView.setText(String.valueOf(0));
        Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_toolbar_icon);
        searchContent.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null);
    }


    @Override
    public void showSearch() {
        // The field is reset and the keyboard requested before the base show runs.
        resetAndShow();
        super.showSearch();
    }

    public void onSearchTextChanged() {
        // Example: " bob" becomes "bob", which shows the clear button if it was GONE and sends
        // "bob". "  " becomes "", which hides it and still sends "".
        String text = searchContent.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            clearButton.setVisibility(GONE);
            if (text == null) return;
        } else {
            // bringToFront runs only on the change from GONE to VISIBLE.
            if (clearButton.getVisibility() == GONE) {
                clearButton.setVisibility(VISIBLE);
                clearButton.bringToFront();
            }
        }
        if (fragmentListener != null) {
            fragmentListener.onSearchQueryChanged(0, text);
        }

    }

    /**
     * Called on show and by the clear button. It leaves the field empty and focused, with the
     * keyboard requested and the clear button hidden.
     */
    public void resetAndShow() {
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessContactSearchView", "resetViews"), "CONTACT", "Search contact is showing");
        searchContent.setText("");
        searchContent.requestFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager systemService = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null)
            systemService.showSoftInput(searchContent, 0);
        clearButton.setVisibility(GONE);
    }

    /**
     * Gives callers direct access to the input field, for example to attach suggestions to it.
     */
    @NonNull
    public AutoCompleteTextView getSearchContent() {
        return searchContent;
    }


    public void setHintLabel(@Nullable String label) {
        // An empty label, as judged by StringUtils.isEmpty, leaves the existing hint in place.
        if (!StringUtils.isEmpty(label))
            searchContent.setHint(label);
    }

    public void setSelectedCount(int count) {
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessContactSearchView", "setSelectedCount"), "CONTACT", "Count of contacts selected : " + count);
        // Counts of zero or less make the badge INVISIBLE, so it keeps its space in the layout.
        // The text is written either way, so 0 sets "0".
        if (count > 0)
            selectedCountView.setVisibility(VISIBLE);
        else
            selectedCountView.setVisibility(INVISIBLE);
        selectedCountView.setText(String.valueOf(count));
    }

    /**
     * Reacts only to the clear button's id. Clicks from any other view are ignored.
     */
    public class MyBusinessClickHandler implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.contact_search_clear) {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessContactSearchView", "onAttachmentClick"), "CONTACT", "Clear contact search button is pressed");
                resetAndShow();
            }
        }
    }
}
