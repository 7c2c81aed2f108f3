/*
 * Finds the icon, text, title, date and progress views, sets a fixed calendar icon and then hands
 * over to the parent initView. Listeners send long-clicks on the title to one handler, and plain
 * clicks on the title and the icon to the same handler class with different int arguments.
 * onImageClick runs the shared infection check. It then opens the event details when the
 * attachment status is 5 or its transfer type is 0, and shows a toast if there is no URI.
 * updateView always shows the formatted start date.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.res.DrawableLoader;

import app.util.DateUtils2;
import app.util.IntentUtil2;

import logging.LogHelper;

import app.attachment5.AttachmentViewMode;
import app.attachment5.CalendarSendLongClickListener;
import app.attachment5.CalendarSendClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.Date;

/**
 * View used for a sent Calendar Event (displays the message and the attached
 * event).
 */
public class CalendarAttachmentSendView extends BaseAttachmentTransactionSendView {
	public TextView titleView;
	public TextView dateView;

	public CalendarAttachmentSendView(Context context, AttachmentViewMode listener) {
		this(context, null, listener);
	}
	public CalendarAttachmentSendView(Context context) {
		// Resolves to the two-argument constructor, so the listener is null.
		this(context, null);
	}
	public CalendarAttachmentSendView(Context context, AttributeSet attrs, AttachmentViewMode listener) {
		super(context, attrs, listener);
	}


	/**
	 * @see BaseAttachmentView#initView()
	 */
	@Override
	public final void initView() {
		// The returned view is not kept; the lookups below search this view directly.
		inflate(getContext(), 2131558558, this);
		attachmentImage = (AppCompatImageView)findViewById(2131362201);
		attachmentText =(CustomFontTextView)findViewById(2131362241);
		titleView = (TextView)findViewById(2131362240);
		dateView = (TextView)findViewById(2131362239);
		progressBar = (ProgressBar)findViewById(2131362228);
		attachmentImage.setImageDrawable(DrawableLoader.getDrawable
				(getContext(), 2131231727));
		STWLoggerHelper.LOGGER.i(Pair.create("CalendarAttachmentSendView", "initView"), "ATTACHMENT", "Calendar Attachment Send View is displayed");
		// Runs after the shared fields such as attachmentText and progressBar are assigned.
		super.initView();

	}


	/**
	 * @see BaseAttachmentView#initListeners()
	 */
	@Override
	public final void initListeners() {
		// The parent listeners are set first, then the title and icon handlers.
		super.initListeners();
		titleView.setOnLongClickListener(new CalendarSendLongClickListener(this));
		// The two CalendarSendClickListener uses differ only by their int argument: 0 for the
		// title and 1 for the icon.
		titleView.setOnClickListener(new CalendarSendClickListener(this, 0));
		attachmentImage.setOnClickListener(new CalendarSendClickListener(this, 1));
	}


	/*
	 * @see BaseAttachmentView#updateView
	 */
	@Override
	public final void updateView() {
		CalendarAttachment currentAttachment = (CalendarAttachment) attachment;
		titleView.setText(currentAttachment.getCalendarEventItem().getTitle());
		// The start timestamp is read as epoch milliseconds.
		Date attachmentDate = new Date(currentAttachment.getCalendarEventItem().getStartDatetimeStamp());
		String datetime =DateUtils2.formatDateTime(getContext(),attachmentDate, true);
		dateView.setText(datetime);
		LogHelper.logValue("Update view for Calendar Send with data", datetime, STWLoggerHelper.LOGGER, Pair.create("CalendarAttachmentSendView", "updateView"), "ATTACHMENT");
	}
	/**
	 * @see com.dormeren.smartms.ui.view.attachment.BaseAttachmentView#onImageClick()
	 */
	@Override
	public final void onImageClick() {
		try {
		STWLoggerHelper.LOGGER.i(Pair.create("CalendarAttachmentSendView", "onImageClick"), "ATTACHMENT", "Calendar Title is  pressed");
		// May throw MessageInfectedException, which skips the rest of the method. The log line
		// above is written before the check.
		super.onImageClick();
		CalendarAttachment currentAttachment = (CalendarAttachment) attachment;

		// Either condition lets the event open. For example, status 5 with transfer type 1 opens
		// it, while status 3 with transfer type 1 takes the else branch.
		if (currentAttachment.getAttachmentStatus() == 5 || currentAttachment.getTransferType() == 0) {
			if(currentAttachment.getAttachmentUri()==null){
				Toast.makeText(getContext(),2132017258,Toast.LENGTH_SHORT).show();
			} else {
				IntentUtil2.openCalendarDetail(getContext(), currentAttachment);
			}
		} else {
			BaseMessage message = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), currentAttachment.getAttachmentId());
			if (message.getBoxType()== 2) {
				currentAttachment.getTransferType();
			}
		} 
		} catch (MessageInfectedException e) {
			// the click is ignored for an infected message
		}
	}
}
