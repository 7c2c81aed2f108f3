/*
 * Abstract table layout whose constructors all chain to the three-argument one, which calls the
 * subclass's initView during construction, so the content exists before any subclass constructor
 * body runs.
 */
package com.dormeren.smartms.ui.view.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public abstract class BaseFooterAttachments extends TableLayout {

	public BaseFooterAttachments(Context context) {
		this(context, null);
	}

	public BaseFooterAttachments(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseFooterAttachments(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initView(context);
	}
	public abstract void initView(Context context);

}
