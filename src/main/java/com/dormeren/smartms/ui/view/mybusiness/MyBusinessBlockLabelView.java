/*
 * Shows one labelled block cell for a table: a text label plus a secondary custom-font view, both
 * inflated from block_label_view. setEditable sets the label's colors, and whether the secondary
 * view shows, from an index and a selection flag. The setLayoutParams overload places the cell by
 * column and span, so the view is meant to sit inside a TableRow.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import app.resources.ColorResolver;

import app.process.util.ProcessQueryHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class MyBusinessBlockLabelView extends LinearLayout {

	public final TextView label;
	public final CustomFontTextView secondaryView;

	public MyBusinessBlockLabelView(Context context) {
		this(context, null);
	}

	public MyBusinessBlockLabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBusinessBlockLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = View.inflate(getContext(), com.dormeren.smartms.R.layout.block_label_view, this);
		label = (TextView) view.findViewById(com.dormeren.smartms.R.id.label);
		secondaryView = (CustomFontTextView) view.findViewById(com.dormeren.smartms.R.id.secondary_view);
	}

	public void setBlockLabel(String text) {
		label.setText(text);
	}
	
	/**
	 * Index 1 styles a selected block with the secondary view hidden and the theme secondary-text
	 * color on white, and an unselected block with the secondary view shown and white-smoke text
	 * on grey. Index 2 uses the flag only for the secondary view's visibility and is always
	 * white-smoke on grey. Index 3 is white-smoke on grey with the secondary view hidden. Any
	 * other index, such as 0, looks the same as a selected index 1.
	 */
	public void setEditable(int index, boolean isBlockSelected) {
		switch (index) {
		case 1:
			if (isBlockSelected) {
				secondaryView.setVisibility(View.GONE);
				label.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.custom_attr_color_secondary_text, R.color.secondary_text_color));
				label.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.all_white_color));
			} else {
				secondaryView.setVisibility(View.VISIBLE);
				label.setTextColor(ColorResolver.getColor(getContext(), R.color.all_white_smoke_color));
				label.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.all_grey_color));
			}
			
			
			break;
		case 2:
			if (isBlockSelected) {
				secondaryView.setVisibility(View.GONE);
			} else {
				secondaryView.setVisibility(View.VISIBLE);
			}
			label.setTextColor(ColorResolver.getColor(getContext(), R.color.all_white_smoke_color));
			label.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.all_grey_color));

			break;

		case 3:
			secondaryView.setVisibility(View.GONE);
			label.setTextColor(ColorResolver.getColor(getContext(), R.color.all_white_smoke_color));
			label.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.all_grey_color));
			
			break;


		default:
			secondaryView.setVisibility(View.GONE);
			label.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.custom_attr_color_secondary_text,R.color.secondary_text_color));
			label.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.all_white_color));
			break;
		}
	}

	/**
	 * Builds fresh TableRow params, which drops any earlier width, height or weight. For example,
	 * column 1 with span 2 makes the cell cover columns 1 and 2 of its row.
	 */
	public void setLayoutParams(int columnIndex, int span){
		TableRow.LayoutParams par = new TableRow.LayoutParams();
		par.column = columnIndex;
		par.span = span;
		setLayoutParams(par);
	}
	
}
