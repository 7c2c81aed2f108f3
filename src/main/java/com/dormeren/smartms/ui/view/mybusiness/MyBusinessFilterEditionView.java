/*
 * Abstract base for filter editing panels. Each subclass writes its current selection into a
 * FilterSelectionListener through fillFilterParams and reports whether it did. The base only keeps
 * a title string resource id, set and read through its accessors.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import app.mybusiness2.FilterSelectionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class MyBusinessFilterEditionView extends LinearLayout {

	public int titleResId;
	
	public abstract boolean fillFilterParams(int filterType, FilterSelectionListener callback);
	
	public MyBusinessFilterEditionView(Context context) {
		super(context);
	}
	
	public MyBusinessFilterEditionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public int getTitleResId() {
		return titleResId;
	}

	public MyBusinessFilterEditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	

}
