/*
 * Shows a received calendar event attachment with its title, its start date, a fixed calendar icon
 * and a progress bar. initView finds the child views, sets the icon and then calls the parent
 * initView. initListeners calls the parent first, then attaches long-click and click handlers to
 * the title and a navigation handler to the icon. onImageClick runs the base class check first. It
 * then opens the event details only when the attachment has a URI, and otherwise shows a short
 * toast.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.res.DrawableLoader;

import app.callbacks.NavigationClickListener;

import app.util.DateUtils2;
import app.util.FontUtil;
import app.util.IntentUtil2;

import logging.LogHelper;

import app.attachment5.AttachmentViewMode;
import app.attachment5.CalendarReceiveLongClickListener;
import app.attachment5.CalendarTitleClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.Date;

public class CalendarAttachmentReceiveView extends BaseAttachmentTransactionReceiveView {

	public TextView titleView;
	public TextView dateView;
	public CalendarAttachmentReceiveView(Context context, AttachmentViewMode listener) {
		this(context, null, listener);
	}
	public CalendarAttachmentReceiveView(Context context) {
		// Resolves to the two-argument constructor, so the listener is null.
		this(context, null);
	}
	public CalendarAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode listener) {
		super(context, attrs, listener);
	}

	/**
	 * @see BaseAttachmentView#initView()
	 */
	@Override
	public final void initView() {
		View inflatedView = inflate(getContext(), 2131558555, this);
		// Fonts are applied here to the inflated tree, and the base constructor applies them again
		// to this view after initView returns.
		FontUtil.applyCustomFonts(getContext(), inflatedView);
		attachmentText = (CustomFontTextView)findViewById(2131362189);
		attachmentImage = (AppCompatImageView)findViewById(2131362201);
		dateView = (TextView)findViewById(2131362239);
		titleView = (TextView)findViewById(2131362240);
		progressBar = (ProgressBar)findViewById(2131362228);
		// The icon is set once here; updateView never changes it.
		attachmentImage.setImageDrawable(DrawableLoader.getDrawable
				(getContext(), 2131231727));
		STWLoggerHelper.LOGGER.i(Pair.create("CalendarAttachmentReceiveView", "initView"), "ATTACHMENT", "Calendar Attachment Receive View is displayed");
		// The parent's initView runs last, after this class has assigned the shared fields such as
		// attachmentText and progressBar.
		super.initView();
	}





	/**
	 * @see BaseAttachmentView#initListeners()
	 */
	@Override
	public final void initListeners() {
		// The parent listeners are set first, then this class adds its own on the title and the
		// icon.
		super.initListeners();
		titleView.setOnLongClickListener(new CalendarReceiveLongClickListener(this));
		titleView.setOnClickListener(new CalendarTitleClickListener(this));
		attachmentImage.setOnClickListener(new NavigationClickListener(this, 18));
	}
	/**
	 * @see com.dormeren.smartms.ui.view.attachment.BaseAttachmentView#onImageClick()
	 */
	@Override
	public final void onImageClick() {
		try {
			// Throws MessageInfectedException for a rejected message, which skips the rest of the
			// method.
			super.onImageClick();
		CalendarAttachment currentAttachment = (CalendarAttachment) attachment;
		STWLoggerHelper.LOGGER.i(Pair.create("CalendarAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Image Calendar is  pressed");

		if(currentAttachment!=null) {
			// Without a URI there is nothing to open, so a short toast is shown instead.
			if(currentAttachment.getAttachmentUri()==null){
				STWLoggerHelper.LOGGER.d(Pair.create("CalendarAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "File doesn't exist");
				Toast.makeText(getContext(),2132017258,Toast.LENGTH_SHORT).show();
			} else {
			IntentUtil2.openCalendarDetail(getContext(), currentAttachment);
			}
		} else {
			STWLoggerHelper.LOGGER.w(Pair.create("CalendarAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "attachment is null!");
		}
		} catch (MessageInfectedException e) {
			// the click is ignored for an infected message
		}
	}

	/**
	 * @see BaseAttachmentView#updateView()
	 */
	@Override
	public final void updateView() {

		// The cast assumes the attachment is a CalendarAttachment.
		CalendarAttachment currentAttachment = (CalendarAttachment) attachment;
		titleView.setText(currentAttachment.getCalendarEventItem().getTitle());
		Date attachmentDate;

		// A start timestamp of -1 hides the date row. It is made visible again on later
		// updates with a date.
		if (currentAttachment.getCalendarEventItem().getStartDatetimeStamp() == -1) {
			// -1 means that no date is defined
			STWLoggerHelper.LOGGER.d(Pair.create("CalendarAttachmentReceiveView", "updateView"), "ATTACHMENT", "Dismiss Date Text : Date not defined");
			dateView.setVisibility(GONE);
		} else {
			// The start timestamp is taken as epoch milliseconds.
			attachmentDate = new Date(currentAttachment.getCalendarEventItem().getStartDatetimeStamp());
			String datetime = DateUtils2.formatDateTime(getContext(),attachmentDate, true);
			LogHelper.logValue("Update View Date Text : ", datetime, STWLoggerHelper.LOGGER, Pair.create("CalendarAttachmentReceiveView", "updateView"), "ATTACHMENT");
			dateView.setText(datetime);
			dateView.setVisibility(VISIBLE);
		}
	}
}
