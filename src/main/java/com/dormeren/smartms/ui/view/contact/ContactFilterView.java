package com.dormeren.smartms.ui.view.contact;

import app.process.util.ProcessQueryHelper;

import logging.LogHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import app.contact.listeners.ContactFilterClickListener;
import app.contact.listeners.ContactFilterSwitchListener;

/**
 * Show the contact filter layout
 *
 */
public class ContactFilterView extends RelativeLayout {

	/** The group contact tab layout. */
	public final CustomFontTextView groupTab;

	/** The single contact tab layout. */
	public final CustomFontTextView singleTab;
	/**
	 * The icons share the selected state of their tabs so the two are drawn together.
	 */
	public final ImageView groupIcon;
	public final ImageView singleIcon;

	/** The selection indicator's layout. */
	public final View selectionIndicator;

	/** The switch listener. */
	public ContactFilterSwitchListener switchListener;
	/**
	 * Create instance of {@link ContactFilterView}
	 *
	 * @param context
	 *            the current context
	 */
	public ContactFilterView(Context context) {
		this(context, null);
	}

	/**
	 * Create instance of {@link ContactFilterView}
	 *
	 * @param context
	 *            the current context
	 * @param attrs
	 *            the attributes
	 */
	public ContactFilterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Create instance of {@link ContactFilterView}.
	 *
	 * @param context
	 *            the current context
	 * @param attrs
	 *            the attributes
	 * @param defStyle
	 *            the default style
	 */
	public ContactFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final View view = inflate(context, R.layout.layout_contact_filter, this);

		groupTab = (CustomFontTextView) view.findViewById(R.id.custom_tab_tabs_list_group);
		singleTab = (CustomFontTextView) view.findViewById(R.id.custom_tab_tabs_list_single);
		selectionIndicator = view.findViewById(R.id.custom_tab_tabs_selection);
		groupIcon = (ImageView) view.findViewById(R.id.custom_tab_icon_list_group);
		singleIcon = (ImageView) view.findViewById(R.id.custom_tab_icon_list_single);

		// Both tabs start unselected, so switchToTab first selects a tab rather than clearing one.
		groupIcon.setSelected(false);
		singleIcon.setSelected(false);
		singleTab.setSelected(false);
		groupTab.setSelected(false);
		// 0 selects the group filter, 1 the single filter
		groupTab.setOnClickListener(new ContactFilterClickListener(this, 0));
		singleTab.setOnClickListener(new ContactFilterClickListener(this, 1));
	}

	/**
	 * Switch the tab to the selected position, or clear the current selection
	 * and display all contacts.
	 *
	 * @param tab index of selected tab
	 */
	public final void switchToTab(int tab) {
		LogHelper.logValue("Switch to tab", tab, STWLoggerHelper.LOGGER,
				Pair.create("ContactFilterView", "switchToTab"), "CONTACT");
		// The click toggles the filter: while either tab is selected, any call clears the
		// selection and ignores the requested index.
		final boolean isSingle = singleTab.isSelected();
		final boolean isGroup = groupTab.isSelected();

		if (isSingle || isGroup) {
			if (isSingle) {
				singleTab.setSelected(false);
				singleIcon.setSelected(false);
				selectionIndicator.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				if (switchListener != null) {
					STWLoggerHelper.LOGGER.i(Pair.create("ContactFilterView",
							"switchToTab"), "CONTACT", "Display all contacts");
					// The listener gets 2, the value used for all contacts, instead of the tab
					// that was clicked.
					switchListener.onFilterSwitched(2);
				}
				else {
					STWLoggerHelper.LOGGER.w(Pair.create("ContactFilterView", "switchToTab"), "CONTACT",
							"mSwitchListener is null");
				}
			}
			else if (isGroup) {
				groupTab.setSelected(false);
				groupIcon.setSelected(false);
				selectionIndicator.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				if (switchListener != null) {
					STWLoggerHelper.LOGGER.i(Pair.create("ContactFilterView",
							"switchToTab"), "CONTACT", "Display all contacts");
					switchListener.onFilterSwitched(2);
				}
				else {
					STWLoggerHelper.LOGGER.w(Pair.create("ContactFilterView", "switchToTab"), "CONTACT",
							"mSwitchListener is null");
				}
			}
		}
		else {
			// Indices other than 0 and 1 select no tab but are still passed on to the listener.
			if (tab == 0) {
				groupTab.setSelected(true);
				groupIcon.setSelected(true);
				STWLoggerHelper.LOGGER.i(Pair.create("ContactFilterView",
						"switchToTab"), "CONTACT", "Switch to group contact filter");
				selectionIndicator.setBackgroundColor(
						ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.colorAccent, R.color.Black));
			}
			else if (tab == 1) {
				singleTab.setSelected(true);
				singleIcon.setSelected(true);
				STWLoggerHelper.LOGGER.i(Pair.create("ContactFilterView",
						"switchToTab"), "CONTACT", "Switch to single contact filter");
				selectionIndicator.setBackgroundColor(
						ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.colorAccent, R.color.Black));
			}

			// The listener gets the raw index, so 0 and 1 here mean group and single, while
			// getFilterMode reports 1 and 2 for them.
			if (switchListener != null) {
				switchListener.onFilterSwitched(tab);
			}
			else {
				STWLoggerHelper.LOGGER.w(Pair.create("ContactFilterView", "switchToTab"), "CONTACT",
						"mSwitchListener is null");
			}
		}

	}

	/**
	 * Obtain the filter mode based on selected option.
	 *
	 * @return 1 when the group filter is selected, 2 when the single filter is
	 *         selected (always in chat mode), 3 otherwise.
	 */
	public int getFilterMode() {
		// In chat mode this getter also forces the single filter on and disables both tabs, so
		// calling it changes the view.
		if (getResources().getBoolean(R.bool.is_chat_mode)) {
			singleTab.setSelected(true);
			singleIcon.setSelected(true);
			groupTab.setSelected(false);
			groupIcon.setSelected(false);
			singleTab.setEnabled(false);
			groupTab.setEnabled(false);
			singleIcon.setEnabled(false);
			groupIcon.setEnabled(false);
			return 2;
		}
		else {
			final boolean isSingle = singleTab.isSelected();
			final boolean isGroup = groupTab.isSelected();

			// Group is checked first. switchToTab never leaves both tabs selected.
			if (isGroup) {
				return 1;
			}
			else if (isSingle) {
				return 2;
			}
			else {
				return 3;
			}
		}

	}

	/**
	 * Set the listener notified when the filter changes.
	 */
	public void setOnSwitchListener(ContactFilterSwitchListener listener) {
		this.switchListener = listener;
	}

}
