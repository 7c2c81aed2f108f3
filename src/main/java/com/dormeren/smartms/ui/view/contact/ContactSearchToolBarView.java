/*
 * Contact search bar built on BaseTopBar. inflateLayout attaches the layout to this view and keeps
 * references to its children. The constructor wires a text watcher, a shared click handler and an
 * editor-action listener to those children. Each edit is trimmed and sent to the base class's
 * fragmentListener as a query. showSearch clears the field, focuses it and raises the keyboard,
 * while collapseSearch hides the bar, clears the field and lowers the keyboard. setSelectedCount
 * shows how many contacts are picked.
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

import shared.common.core.ui.view.listener.ToolBarEditorActionListener;
import app.util.StringUtils;
import app.util.FontUtil;

public class ContactSearchToolBarView extends BaseTopBar {

    /**
     * Set only after super(...) returns, so collapseSearch and resetAndShow, which use it to reach
     * the input method service, expect construction to be finished.
     */
    @NonNull
    public Context context;
    /**
     * Count written into selectedCountView at inflation, before setSelectedCount is first called.
     */
    public static final int DEFAULT_VALUE = 0;

    //Layout variable
    public View contentView;
    @NonNull
    public AutoCompleteTextView searchContent;
    public AppCompatImageView clearButton;
    public AppCompatImageView backButton;
    public TextView selectedCountView;
    public LinearLayout searchContainer;

    //Search variable
    @NonNull
    public ContactSearchClickHandler clickHandler = new ContactSearchClickHandler();
    /**
     * Only onTextChanged does work. It fires on every change, including the setText("") calls in
     * resetAndShow and collapseSearch, so clearing the field also sends an empty query to the
     * listener.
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
     * The child view fields are read right after super(...), so they must already hold views by
     * then. The clickHandler and textWatcher initializers run once super returns, so both are
     * ready here.
     */
    public ContactSearchToolBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        FontUtil.applyCustomFonts(context, this);
        searchContent.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(clickHandler);
        backButton.setOnClickListener(clickHandler);
        // A null listener still makes the container clickable, so taps on the bar's background
        // stop here and do nothing.
        searchContainer.setOnClickListener(null);
        searchContent.setOnEditorActionListener(new ToolBarEditorActionListener(this));
    }

    public ContactSearchToolBarView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void collapseSearch() {
        // Steps run in this order: hide the bar, clear the text, drop focus and lower the
        // keyboard, then run the base collapse last.
        STWLoggerHelper.LOGGER.i(Pair.create("ContactSearchToolBarView", "collapseSoftInputMethod"), "CONTACT", "Search contact is hidden");
        // contentView is this view itself, because inflate returns the root it attaches to, so the
        // whole bar is hidden.
        contentView.setVisibility(GONE);
        searchContent.setText("");
        searchContent.clearFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager systemService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null)
            systemService.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
        super.collapseSearch();
    }

    @Override
    public void inflateLayout(@NonNull Context context) {
        // With this view as root, the layout is attached here and the returned view is this bar.
        contentView = inflate(context, R.layout.contact_search_toolbar, this);
        FontUtil.applyCustomFonts(getContext(), contentView);
        // The casts throw ClassCastException if the layout holds different widget types under
        // these ids.
        searchContent = (AutoCompleteTextView) findViewById(R.id.contact_search_content);
        clearButton = (AppCompatImageView) findViewById(R.id.contact_search_clear);
        backButton = (AppCompatImageView) findViewById(R.id.contact_search_back);
        selectedCountView = (TextView) findViewById(R.id.contact_search_selected_count);
        searchContainer = (LinearLayout) findViewById(R.id.container_contact_search);
        selectedCountView.setText(String.valueOf(DEFAULT_VALUE));
        Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_toolbar_icon_primary);
        searchContent.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    @Override
    public void showSearch() {
        // The field is reset and the keyboard requested before the base class shows the bar.
        resetAndShow();
        super.showSearch();
    }

    public void onSearchTextChanged() {
        // Example: "  ann " becomes "ann", which shows the clear button and sends "ann". "   "
        // becomes "", which hides the button but still sends "".
        String text = searchContent.getText().toString().trim();
        STWLoggerHelper.LOGGER.i(Pair.create("ContactSearchToolBarView", "onTextChanged"), "CONTACT", "Inputted text: " + text);
        if (StringUtils.isEmpty(text)) {
            clearButton.setVisibility(GONE);
            if (text == null) return;
        } else {
            // The visibility check makes bringToFront run only when the button comes back from
            // GONE, not on every keystroke.
            if (clearButton.getVisibility() == GONE) {
                clearButton.setVisibility(VISIBLE);
                clearButton.bringToFront();
            }
        }
        if (fragmentListener != null)
            fragmentListener.onSearchQueryChanged(1, text);

    }

    /**
     * Used on first show and by the clear button. It empties the field, focuses it and asks for
     * the keyboard with no flags, then hides the clear button.
     */
    public void resetAndShow() {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactSearchToolBarView", "resetViews"), "CONTACT", "Search contact is showing");
        searchContent.setText("");
        searchContent.requestFocus();
        searchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        InputMethodManager systemService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null)
            systemService.showSoftInput(searchContent, 0);
        clearButton.setVisibility(GONE);
    }

    public void setHintLabel(@Nullable String label) {
        // When StringUtils.isEmpty reports the label empty, the current hint stays.
        if (!StringUtils.isEmpty(label))
            searchContent.setHint(label);
    }

    /**
     * Shared by the clear and back buttons and dispatched by view id. Back only tells the listener
     * with 1 and leaves collapsing to whoever handles onSearchClosed.
     */
    public class ContactSearchClickHandler implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.contact_search_clear) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactSearchToolBarView", "onClick"), "CONTACT", "Clear contact search button is pressed");
                resetAndShow();
            } else if (view.getId() == R.id.contact_search_back) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactSearchToolBarView", "onClick"), "CONTACT", "Back contact search button is pressed");
                if (fragmentListener != null)
                    fragmentListener.onSearchClosed(1);
            }
        }
    }

    public void setSelectedCount(int count) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactSearchToolBarView", "setSelectedCount"), "CONTACT", "Count of contacts selected : " + count);
        // With count 3 the badge shows "3". With 0 or less it turns INVISIBLE, keeping its layout
        // space, but its text is still set.
        if (count > 0)
            selectedCountView.setVisibility(VISIBLE);
        else selectedCountView.setVisibility(INVISIBLE);
        selectedCountView.setText(String.valueOf(count));
    }

}
