/*
 * Search field for the contact list that also shows how many contacts are selected. initSearchView
 * inflates the layout, fills the searchContent, clearButton, count and clear-container fields,
 * shows a search icon at the start of the field and sets the count text to 0. registerListeners
 * uses those fields, so it has to run after initSearchView. Typed text comes back through this
 * view as the text watcher, the clear button through a ViewClickDispatcher, and keyboard actions
 * through a SearchEditorActionListener.
 */
package com.dormeren.smartms.ui.view.contact;

import app.res.DrawableLoader;

import app.util.FontUtil;

import logging.LogHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeren.smartms.ui.view.SearchEditorActionListener;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BaseSearchView;

import app.contact.listeners.ViewClickDispatcher;

public class ContactSearchView extends BaseSearchView {

    public static final int DEFAULT_VALUE = 0;
    public TextView selectedCountView;
    public LinearLayout clearContainer;

    public ContactSearchView(Context context) {
        this(context, null);
    }

    public ContactSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void registerListeners() {
        // This view is registered as the text watcher, so each edit of the field reaches its
        // text-change callbacks.
        searchContent.addTextChangedListener(this);
        clearButton.setOnClickListener(new ViewClickDispatcher(this, 0));
        clearContainer.setOnClickListener(null);
        searchContent.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    @Override
    public final void initSearchView(Context context) {
        searchBar = View.inflate(context, R.layout.contact_search_view, this);
        FontUtil.applyCustomFonts(getContext(), searchBar);

        searchContent = findViewById(R.id.search_contact);
        clearButton = findViewById(R.id.search_contact_clear_button);
        selectedCountView = findViewById(R.id.contact_selected_view);
        clearContainer = findViewById(R.id.contact_clear_container);
        selectedCountView.setText("0");

        Drawable d = DrawableLoader.getDrawable(getContext(), R.drawable.ic_group_search_active);
        searchContent.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
    }

    /**
     * A positive count shows the counter. Zero or a negative count makes it INVISIBLE rather than
     * GONE, so it keeps its layout space and the field does not shift. The text is updated in both
     * cases, for example 4 displays "4".
     */
    public void setSelectedCount(int selectedCount) {
        LogHelper.logValue("Count of contacts selected : ", selectedCount, STWLoggerHelper.LOGGER,
                Pair.create("ContactSearchView", "setSelectedCount"), "CONTACT");

        if (selectedCount > 0) {
            selectedCountView.setVisibility(VISIBLE);
        } else {
            selectedCountView.setVisibility(INVISIBLE);
        }
        selectedCountView.setText(String.valueOf(selectedCount));
    }

}
