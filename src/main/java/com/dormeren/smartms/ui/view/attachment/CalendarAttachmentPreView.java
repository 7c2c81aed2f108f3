/*
 * Preview of a calendar attachment that shows the event's title and its formatted start date.
 * initView runs during base construction: it inflates the layout, applies custom fonts, and finds
 * the image, thumbnail, title and date views. updateView casts the current attachment to
 * CalendarAttachment and fills in the title and the date. The single-argument constructor passes a
 * null listener.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.DateUtils2;
import app.util.FontUtil;

import logging.LogHelper;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment;

import java.util.Date;

public class CalendarAttachmentPreView extends BaseAttachmentPreview {
	public AppCompatTextView titleView;
	public AppCompatTextView dateView;

	public CalendarAttachmentPreView(Context context, AttachmentViewMode listener) {
		this(context, null, listener);
	}
	public CalendarAttachmentPreView(Context context) {
		// Resolves to the two-argument constructor, so the listener is null.
		this(context, null);
	}
	public CalendarAttachmentPreView(Context context, AttributeSet attrs, AttachmentViewMode listener) {
		super(context, attrs, listener);
	}

	/**
	 * @see BaseAttachmentView#initView()
	 */
	@Override
	public final void initView() {
		View inflatedView = inflate(getContext(), 2131558537, this);
		FontUtil.applyCustomFonts(getContext(), inflatedView);
		attachmentImage = (AppCompatImageView)findViewById(2131362182);
		thumbnailView = (AppCompatImageView)findViewById(2131362180);
		titleView = (AppCompatTextView)findViewById(2131362181);
		dateView = (AppCompatTextView)findViewById(2131362179);
		STWLoggerHelper.LOGGER.i(Pair.create("CalendarAttachmentPreView", "initView"), "ATTACHMENT", "Calendar Preview is displayed");

	}

	/**
	 * @see BaseAttachmentView#updateView()
	 */
	@Override
	public final void updateView() {
		// The attachment must be a non-null CalendarAttachment, or this cast and the reads below
		// fail.
		CalendarAttachment currentAttachment = (CalendarAttachment) attachment;
		titleView.setText(currentAttachment.getCalendarEventItem().getTitle());
		// The start timestamp is read as epoch milliseconds, as the Date constructor expects.
		Date attachmentDate = new Date(currentAttachment.getCalendarEventItem().getStartDatetimeStamp());
		String datetime = DateUtils2.formatDateTime(getContext(),attachmentDate,true);
		LogHelper.logValue("Calendar Preview details , date :", datetime, STWLoggerHelper.LOGGER, Pair.create("CalendarAttachmentPreView", "updateView"), "ATTACHMENT");
		dateView.setText(datetime);
	}

}
