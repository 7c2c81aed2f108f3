/*
 * Shows one selectable filter choice as a row with a radio button, a title, a subtitle and a
 * priority icon. setFilterItem binds a FilterDate model to these views and keeps the model's
 * value. getValue then hands that value to whoever reads the chosen row.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.mybusiness.widgets.FilterDate;

public class MyBusinessFilterItemView extends RelativeLayout {

	public final RadioButton radioButton;
	public final TextView title;
	public final TextView subTitle;
	public final AppCompatImageView priorityIcon;
	/**
	 * Payload of the option, copied from the bound model. It stays null until setFilterItem has
	 * run with a non-null model.
	 */
	public Object value;

	public MyBusinessFilterItemView(Context context) {
		this(context, null);
	}

	public MyBusinessFilterItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBusinessFilterItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = View.inflate(getContext(), com.dormeren.smartms.R.layout.mybusiness_filter_item_layout, this);

		radioButton = (RadioButton) view.findViewById(com.dormeren.smartms.R.id.radio_button);

		title = (TextView) view.findViewById(com.dormeren.smartms.R.id.title);
		subTitle = (TextView) view.findViewById(com.dormeren.smartms.R.id.sub_title);
		priorityIcon = (AppCompatImageView) view.findViewById(com.dormeren.smartms.R.id.priority_icon);


	}

	public Object getValue() {
		return this.value;
	}


	/**
	 * setCheck and setChecked do the same thing: they only set the radio button's state.
	 */
	public void setCheck(boolean isChecked) {
		radioButton.setChecked(isChecked);
	}

	public void setChecked(boolean isChecked) {
		radioButton.setChecked(isChecked);
	}

	public void setFilterItem(FilterDate filterDateModel) {
		// A null model is logged as a warning, and the row's texts, check state and value stay as
		// they were.
		if(filterDateModel == null){
			STWLoggerHelper.LOGGER.w(new Pair<>("MyBusinessFilterItemView", "setFilterItem"), "MY_BUSINESS", "filterModel == null");
			return;
		}

		setTitle(filterDateModel.labelId);
		// The empty string hides the subtitle view, so a FilterDate row shows only its title.
		setSubTitle("");
		// labelColorId is used as the icon's image resource, and 0 hides the icon.
		setPriorityIcon(filterDateModel.labelColorId);
		setCheck(filterDateModel.isChecked);
		this.value = filterDateModel.value;
	}

	public void setPriorityIcon(int priorityIconResId){
		// Zero means no image: the icon is hidden, then given resource 0, which leaves it without
		// a drawable.
		if(priorityIconResId == 0){
			priorityIcon.setVisibility(GONE);
		}
		priorityIcon.setImageResource(priorityIconResId);
	}

	public void setSubTitle(int subTitleResId){
		subTitle.setText(subTitleResId);
	}

	public void setSubTitle(String subtitle){
		// An empty subtitle hides the view before its text is set.
		if(StringUtils.isEmpty(subtitle)){
			subTitle.setVisibility(GONE);
		}
		subTitle.setText(subtitle);
	}

	public void setTitle(int titleResId){
		title.setText(titleResId);
	}

	public void setTitle(String title){
		this.title.setText(title);
	}

	public void setVisibilityPriorityIcon(int visibility){
		priorityIcon.setVisibility(visibility);
	}

}
