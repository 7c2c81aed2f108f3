/*
 * Top banner that shows a pluralized count of selected contacts or conversations and hides itself
 * whenever the count is zero. initView inflates the layout, caches countText and applies a count
 * of 0, so the banner starts hidden; the constructor then applies custom fonts to the whole bar.
 * The three setters share one pattern: zero gives GONE, and any other count sets a visibility and
 * formats the plural text. They differ only in which plural resource they use and whether the
 * caller chooses the visibility.
 */
package com.dormeren.smartms.ui.view.contact;

import app.util.FontUtil;

import logging.LogHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BaseTopBar;

public class ContactSelectedView extends BaseTopBar {

    /**
     * Assigned in initView; setTextColor does nothing while it is still null.
     */
    public TextView countText;

    public ContactSelectedView(Context context) {
        this(context, null);
    }

    public ContactSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.applyCustomFonts(context, this);
    }

    @Override
    public final void initView(Context context) {
        final View itemContainer = View.inflate(context, R.layout.contact_selected_view, this);
        FontUtil.applyCustomFonts(getContext(), itemContainer);

        countText = itemContainer.findViewById(R.id.number_selected_content);
        setSelectedCount(0);
    }

    /**
     * A count of 0 hides the banner whatever visibility is passed. Otherwise the caller's
     * visibility is applied and the conversations plural is formatted, with count both choosing
     * the plural form and filling its placeholder; in English, 3 picks the other form filled with
     * 3.
     */
    public void setSelectedConversationCount(int count, int visibility) {
        LogHelper.logValue("Count of conversation item selected : ", count, STWLoggerHelper.LOGGER,
                Pair.create("ContactSelectedView", "setSelectedConversationCount"), "CONTACT");

        if (count == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(visibility);
            String str = getResources().getQuantityString(R.plurals.select_banner_conversations, count, count);
            countText.setText(str);
        }
    }

    /**
     * Same as the two-argument version but always makes a non-zero count visible; the constructor
     * path uses this with 0 to start hidden.
     */
    public void setSelectedCount(int count) {
        LogHelper.logValue("Count of contact item selected : ", count, STWLoggerHelper.LOGGER,
                Pair.create("ContactSelectedView", "setSelectedCount"), "CONTACT");

        if (count == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            String str = getResources().getQuantityString(R.plurals.select_banner_contact, count, count);
            countText.setText(str);
        }
    }

    /**
     * Lets the caller pick the visibility for a non-zero count, for example INVISIBLE to keep the
     * layout space while suppressing the banner; 0 still forces GONE.
     */
    public void setSelectedCount(int count, int visibility) {
        LogHelper.logValue("Count of contact item selected : ", count, STWLoggerHelper.LOGGER,
                Pair.create("ContactSelectedView", "setSelectedCount"), "CONTACT");

        if (count == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(visibility);
            String str = getResources().getQuantityString(R.plurals.select_banner_contact, count, count);
            countText.setText(str);
        }
    }

    public void setTextColor(int color) {
        if (countText != null) {
            countText.setTextColor(color);
        }
    }

}
