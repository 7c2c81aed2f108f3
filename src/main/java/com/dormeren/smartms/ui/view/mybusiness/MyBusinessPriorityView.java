/*
 * Priority option block combining a switchable header, a description text and a
 * MyBusinessRadioGroupView of priorities inside an input container. The header gets the container
 * as its input view, so its switch shows or hides the priority choices. The editable flag and the
 * description come from the first two entries of AttrIds.SPINNER_ATTRS or from the setters.
 * Listeners for the switch and for priority changes are passed straight on to the header and the
 * radio group.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import text.StringFormatter;
import app.config3.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.mybusiness.widgets.SwitchListener;
import app.mybusiness.widgets.PriorityChangeListener;

import logging.LogHelper;

public class MyBusinessPriorityView extends LinearLayout {

	public final LinearLayout inputContainer;
	public final MyBusinessOptionsItemHeaderView header;
	public final TextView subTitle;
	public final MyBusinessRadioGroupView radioGroup;
	public int subTitleResId;
	public boolean isEditable;


	public MyBusinessPriorityView(Context context) {
		this(context, null);
	}

	public MyBusinessPriorityView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBusinessPriorityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Read first, so subTitleResId and isEditable are already set when the inflated views are
		// configured below.
		initAttrs(attrs);
		View view = View.inflate(getContext(), R.layout.business_options_item_priority, this);

		header =(MyBusinessOptionsItemHeaderView) view.findViewById(R.id.priority_header_layout);

		subTitle = (TextView) view.findViewById(R.id.description);

		inputContainer = (LinearLayout) view.findViewById(R.id.priority_view);

		radioGroup = (MyBusinessRadioGroupView) view.findViewById(R.id.priority_radio_group);

		if (subTitleResId > 0) {
			subTitle.setText(subTitleResId);
		}

		if (isEditable) {
			radioGroup.setEnabled(true);
		} else {
			// header.setEnabled(false) checks the switch but never touches an input view, so the
			// container is made visible here to match. The radio group is disabled, so the
			// priority shows but can't be changed.
			header.setEnabled(false);
			inputContainer.setVisibility(View.VISIBLE);
			radioGroup.setEnabled(false);
		}


		// Set last, so from here on the header's switch drives the container's visibility.
		header.setInputView(inputContainer);
	}

	private void initAttrs(AttributeSet attrs) {
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.SPINNER_ATTRS);
		// Index 1 is the description resource, -1 if absent. Index 0 is the editable flag, which
		// defaults to true.
		subTitleResId = typedArray.getResourceId(1, -1);
		isEditable = typedArray.getBoolean(0, true);
		StringFormatter.appendAndLog(new StringBuilder("mIsEditable = "), isEditable, STWLoggerHelper.LOGGER, Pair.create("MyBusinessPriorityView", "initAttribute"), "MY_BUSINESS");
		typedArray.recycle();
	}

	public int getPeriority() {
		return radioGroup.getChecked();
	}

	public int getSubTitleResId() {
		return subTitleResId;
	}

	/**
	 * Applies the same rules as the constructor. Passing true only re-enables the radio group.
	 */
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
		if (this.isEditable) {
			radioGroup.setEnabled(true);
		} else {
			header.setEnabled(false);
			inputContainer.setVisibility(View.VISIBLE);
			radioGroup.setEnabled(false);
		}
	}

	public void setOnEnableListener(SwitchListener listener) {
		header.setMyBusinessOptionsItemHeaderListener(listener);
	}

	public void setOnPriorityChangeListener(PriorityChangeListener listener) {
		radioGroup.setOnPriorityChangeListener(listener);
	}


	public void setPriority(int priority){
		radioGroup.checkButton(priority);
	}

	public void setToggleButtonChecked(boolean isChecked){
		this.header.setChecked(isChecked);
	}

	public void setmSubTitleResId(int subTitleResId) {
		this.subTitleResId = subTitleResId;
		this.subTitle.setText(subTitleResId);
	}
}
