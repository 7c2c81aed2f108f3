/*
 * Header row for an option block: a title plus a switch that shows or hides a separate input view.
 * The title resource comes from the first entry of AttrIds.RATING_ATTRS in the XML attributes, or
 * later from setTitleTextView. The switch reports changes through a CheckableChangeListener built
 * with this view. setChecked and updateInputVisibility keep the input view's visibility in step
 * with the switch. The owning view supplies the input view and the SwitchListener after
 * construction.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import logging.LogHelper;
import app.config3.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.CheckableChangeListener;

import text.StringFormatter;

import app.mybusiness.widgets.SwitchListener;

public class MyBusinessOptionsItemHeaderView extends LinearLayout {

	public final CustomFontTextView titleTextView;
	public final SwitchCompat toggle;
	public int titleResId;
	public View inputView;
	public SwitchListener listener;

	public MyBusinessOptionsItemHeaderView(Context context) {
		this(context, null);
	}

	public MyBusinessOptionsItemHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBusinessOptionsItemHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes must be read before the title check below. An absent title attribute leaves
		// -1, which the > 0 test skips, so the layout's own text remains.
		initAttribute(attrs);
		STWLoggerHelper.LOGGER.d(new Pair<>("MyBusinessOptionsSwitchView", "initView"), "MY_BUSINESS",
				"initView()");
		final View view = View.inflate(getContext(), com.dormeren.smartms.R.layout.business_options_item_header, this);
		titleTextView = (CustomFontTextView) view.findViewById(com.dormeren.smartms.R.id.title_text);
		toggle = (SwitchCompat) view.findViewById(R.id.toggle);


		if(titleResId > 0){
			titleTextView.setText(titleResId);
		}

		// initEvent needs the toggle, so it runs only after the views are found.
		initEvent();
	}


	private void initAttribute(AttributeSet attrs) {
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.RATING_ATTRS);
		titleResId = typedArray.getResourceId(0, -1);
		StringFormatter.appendAndLog(new StringBuilder("mIsEditable = "), titleResId, STWLoggerHelper.LOGGER, new Pair<>("MyBusinessOptionsSwitchView", "initAttribute"), "MY_BUSINESS");
		typedArray.recycle();
	}

	private void initEvent() {
		STWLoggerHelper.LOGGER.d(new Pair<>("MyBusinessOptionsSwitchView", "initEvent"), "MY_BUSINESS", "initEvent()");
		// Each call installs a new CheckableChangeListener, which replaces whatever listener the
		// switch had before.
		toggle.setOnCheckedChangeListener(new CheckableChangeListener(1, this));
	}

	public final void updateInputVisibility(boolean isChecked) {
		LogHelper.logValue("isChecked : ", isChecked, STWLoggerHelper.LOGGER, Pair.create("MyBusinessOptionsSwitchView", "handleToggleChecked"),  "MY_BUSINESSWIDGET");
		// Without an input view, the switch changes only its own state.
		if (inputView == null) {
			return;
		}
		if (isChecked) {
			inputView.setVisibility(View.VISIBLE);
		} else {
			inputView.setVisibility(View.GONE);
		}
	}

	public SwitchListener getListener() {
		return listener;
	}

	public String getTitle() {return getContext().getString(titleResId);}

	public int getTitleResId() {
		return titleResId;
	}


	public void setChecked(boolean isChecked){
		toggle.setChecked(isChecked);
		updateInputVisibility(isChecked);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);

		// Disabling forces the switch on before locking it, so a disabled header always reads as
		// checked. Enabling leaves the checked state as it is.
		if (isEnabled) {
			toggle.setEnabled(true);
		} else {
			toggle.setChecked(true);
			toggle.setEnabled(false);
		}


	}

	public void setInputView(View inputView) {
		this.inputView = inputView;
	}

	public void setMyBusinessOptionsItemHeaderListener(SwitchListener listener) {
		this.listener = listener;
		// initEvent runs again so the switch gets a fresh CheckableChangeListener after the new
		// listener is stored.
		initEvent();
	}

	public void setTitleTextView(int titleResId) {
		this.titleResId = titleResId;
		this.titleTextView.setText(titleResId);
	}

	/**
	 * Changes only the switch and does not call updateInputVisibility itself, unlike setChecked.
	 */
	public void setToggelCheked(boolean isCheked){
		toggle.setChecked(isCheked);
	}
}
