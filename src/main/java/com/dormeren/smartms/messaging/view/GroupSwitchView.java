/*
 * Lets the user choose between a broadcast-list mode and a group-conversation mode and, in group
 * mode, type a group name. The constructor inflates the layout and caches the child views before
 * wiring the click and text listeners, and every other method relies on those references being
 * set. Tapping either switch first updates the title, explanation, selected states and name input
 * through switchToGroupConversation, then notifies the optional OnSwitchListener. The mode lives
 * only in the group switch's selected flag and the name only in the input field, whose edits are
 * forwarded to the optional GroupNameListener.
 */
package com.dormeren.smartms.messaging.view;

import logging.LogHelper;
import com.dormeren.smartms.R;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.CommonUtil;
import app.util.FontUtil;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import text.StringFormatter;

/**
 * The view to switch between broadcast list and group conversation modes
 */
public class GroupSwitchView extends LinearLayout {

	/**
	 * First element of every log pair built here; the constructor also uses it as the second
	 * element.
	 */
	private static final String CLASS_NAME = "GroupSwitchView";
	private CustomFontTextView mConversationTitle;
	private CustomFontTextView mExplanationText;
	/**
	 * Their selected flags encode the mode, and switchToGroupConversation always sets exactly one
	 * of the two.
	 */
	private RelativeLayout mSingleSwitch, mGroupSwitch;
	private AppCompatEditText mConversationTitleInput;
	private LinearLayout mSwitchContainer;
	/**
	 * Both listeners may be null; each call site checks before invoking them.
	 */
	private OnSwitchListener mSwitchListener;
	private GroupNameListener mGroupNameListener;

	public GroupSwitchView(Context context) {
		this(context, null);
	}

	public GroupSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		STWLoggerHelper.LOGGER.d(create(CLASS_NAME, CLASS_NAME), "CUSTOM_VIEW", CLASS_NAME + " is instantiated");
		// initView must run first because initEvent attaches listeners to the views that initView
		// looks up.
		initView(context);
		initEvent();
	}

	private void initEvent() {
		mSingleSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LOGGER.i(create(CLASS_NAME, "initEvent"), "CUSTOM_VIEW", "OneToMany button is pressed");
				// The view is updated before the listener runs, so a listener that calls
				// isGroupMode already sees the new mode.
				switchToGroupConversation(false);
				if (getSwitchListener() != null) {
					getSwitchListener().onSwitch(false);
				}
			}
		});

		mGroupSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LOGGER.i(create(CLASS_NAME, "initEvent"), "CUSTOM_VIEW", "Group button is pressed");
				switchToGroupConversation(true);
				if (getSwitchListener() != null) {
					getSwitchListener().onSwitch(true);
				}
			}
		});

		mConversationTitleInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (getGroupNameListener() != null) {
					getGroupNameListener().onGroupNameChanged(charSequence);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	private void initView(Context context) {
		// Because this view is passed as the root, the inflated children attach to it and the
		// returned view is this view, so the lookups below search its children.
		final View groupSwitcher = inflate(context, R.layout.view_group_switcher, this);
		FontUtil.applyCustomFonts(context, groupSwitcher);

		mConversationTitle = groupSwitcher.findViewById(R.id.conversationTitle);
		mExplanationText = groupSwitcher.findViewById(R.id.explanation_text);
		mConversationTitleInput = groupSwitcher.findViewById(R.id.conversationTitleInput);
		mSingleSwitch = groupSwitcher.findViewById(R.id.single_switch);
		mGroupSwitch = groupSwitcher.findViewById(R.id.group_switch);
		mSwitchContainer = groupSwitcher.findViewById(R.id.switch_container);
	}

	public String getGroupName() {
		// Returns null when the editable is null; otherwise surrounding whitespace is trimmed,
		// e.g. "  Team " gives "Team" and an all-space entry gives an empty string.
		final Editable text = mConversationTitleInput.getText();
		if (text == null) {
			return null;
		}
		return text.toString().trim();
	}

	public GroupNameListener getGroupNameListener() {
		return mGroupNameListener;
	}

	public OnSwitchListener getSwitchListener() {
		return mSwitchListener;
	}

	public boolean isGroupMode() {
		// Reads the flag set by switchToGroupConversation or a tap on either switch.
		return mGroupSwitch.isSelected();
	}

	public void setConversationTitle(String text) {
		mConversationTitle.setText(text);
	}

	public void setExplanationText(String text) {
		// Setting text also forces the explanation visible, undoing an earlier
		// showExplanationText(false).
		mExplanationText.setVisibility(View.VISIBLE);
		mExplanationText.setText(text);
	}

	public void setGroupName(String name) {
		mConversationTitleInput.setText(name);
	}

	public void setGroupNameListener(GroupNameListener groupNameListener) {
		mGroupNameListener = groupNameListener;
	}

	public void setOnGroupNameListener(GroupNameListener groupNameListener) {
		mGroupNameListener = groupNameListener;
	}

	public void setOnSwitchListener(OnSwitchListener switchListener) {
		mSwitchListener = switchListener;
	}

	public void showConversationInput(boolean status) {
		LogHelper.logValue("Toggle conversation title input visibility to ", status, LOGGER,
				create(CLASS_NAME, "showSwitcher"), "CUSTOM_VIEW");
		// GONE lets the hidden input take no space in the layout.
		mConversationTitleInput.setVisibility(status ? VISIBLE : GONE);
		if (status) {
			mConversationTitleInput.requestFocus();
		}
		else {
			// When hiding, focus is cleared and the keyboard dismissed so it does not stay open
			// for an invisible field.
			mConversationTitleInput.clearFocus();
			CommonUtil.hideKeyboardForView(getContext(), mConversationTitleInput);
		}
	}

	public void showExplanationText(boolean status) {
		mExplanationText.setVisibility(status ? VISIBLE : GONE);
	}

	public void showSwitcher(boolean status) {
		LogHelper.logValue("Toggle Switcher button visibility to ", status, LOGGER,
				create(CLASS_NAME, "showSwitcher"), "CUSTOM_VIEW");
		// Hides this whole view, whereas showSwitcherButton hides only the button container and
		// leaves the title and explanation shown.
		setVisibility(status ? VISIBLE : GONE);
	}

	public void showSwitcherButton(boolean status) {
		LogHelper.logValue("Toggle OneToMany and Group buttons visibility to ", status, LOGGER,
				create(CLASS_NAME, "showSwitcherButton"), "CUSTOM_VIEW");
		mSwitchContainer.setVisibility(status ? VISIBLE : GONE);
	}

	/**
	 * Sets the mode directly without notifying OnSwitchListener, unlike a tap, so callers can
	 * apply an initial mode silently.
	 */
	public void switchToGroupConversation(boolean status) {
		if (status) {
			LOGGER.i(create(CLASS_NAME, "switchToGroupConversation"), "CUSTOM_VIEW",
					"Switch to Group conversation mode");
			setConversationTitle(getContext().getString(R.string.title_create_group));
			setExplanationText(getContext().getString(R.string.explanation_text_switch_view_group));
			mSingleSwitch.setSelected(false);
			mGroupSwitch.setSelected(true);
			showConversationInput(true);
		}
		else {
			LOGGER.i(create(CLASS_NAME, "switchToGroupConversation"), "CUSTOM_VIEW",
					"Switch to Broadcast list mode");
			setConversationTitle(getContext().getString(R.string.title_create_broadcast));
			setExplanationText(getContext().getString(R.string.explanation_text_switch_view_broadcast));
			mSingleSwitch.setSelected(true);
			mGroupSwitch.setSelected(false);
			showConversationInput(false);
		}
	}

	public interface GroupNameListener {
		/**
		 * Receives the raw, untrimmed text on each change, unlike getGroupName.
		 */
		void onGroupNameChanged(CharSequence text);

		void onLeftEditGroupName();
	}

	public interface OnSwitchListener {
		/**
		 * true means group mode and false broadcast list, delivered after the view has already
		 * switched.
		 */
		void onSwitch(boolean isGroup);
	}

}
