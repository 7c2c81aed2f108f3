/*
 * Displays a sent GIF attachment with a size caption, animates it once it is loaded and opens a
 * GIF viewer on tap. Layout binding, the KB/MB caption and the choice between loading the animated
 * GIF, restarting a cached gifDrawable or loading a static image follow the same steps as the GIF
 * receive view. The difference is that AttachmentThumbnailTask is built with 1 instead of 0. Image
 * taps go through a ClickDispatcher built around this view. onImageClick either opens the viewer
 * directly or looks up the owning message by attachment id.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentThumbnailTask;
import app.attachment5.AttachmentViewMode;
import app.media3.ThumbnailManager;
import app.util.CommonUtil;
import app.util.IntentUtil2;

import form.widget.ClickDispatcher;

import logging.LogHelper;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;

import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;

import text.StringFormatter;

public class GifAttachmentSendView extends BaseAttachmentTransactionSendView
{
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Only read in this class, to decide between starting a load and restarting an existing
	 * animation.
	 */
	public GifDrawable gifDrawable;
	
	
	public GifAttachmentSendView(Context context)
	{
		this(context, null);
	}
	
	
	public GifAttachmentSendView(Context context, AttachmentViewMode viewMode)
	{
		this(context, null, viewMode);
	}
	
	
	public GifAttachmentSendView(Context context, AttributeSet attrs, AttachmentViewMode viewMode)
	{
		super(context, attrs, viewMode);
	}
	
	
	@Override
	public final void initListeners()
	{
		super.initListeners();
		// Skips registering a listener when initView has not bound the image view.
		if(attachmentImage == null)
		{
			return;
		}
		// The image's click is delegated to a ClickDispatcher created with this view and 22.
		attachmentImage.setOnClickListener(new ClickDispatcher(this, 22));
	}
	
	
	@Override
	public final void initView()
	{
		inflate(getContext(), R.layout.view_value_gif_send_attachment, this);
		attachmentImage = findViewById(R.id.view_value_gif_receive_attachment_image);
		attachmentText = findViewById(R.id.view_value_gif_send_attachment_text);
		progressBar = findViewById(R.id.view_value_gif_receive_attachment_progress_bar);
		STWLoggerHelper.LOGGER.i(Pair.create("GifAttachmentSendView", "initView"), "ATTACHMENT", "Gif Attachment Send View is displayed");
		// The base initView runs only after the image, text and progress-bar fields are assigned.
		super.initView();
	}
	
	
	@Override
	public final void onImageClick()
	{
		try {
			// The base handler runs before the attachment is read. A MessageInfectedException from
			// any step ends the click with no message.
			super.onImageClick();
			STWLoggerHelper.LOGGER.i(Pair.create("GifAttachmentSendView", "onImageClick"), "ATTACHMENT", "Gif button is pressed");
			Uri attachmentUri = attachment.getAttachmentUri();
			// Either condition opens the GIF viewer straight from the URI. Unlike the file send
			// view, no MIME type is resolved.
			if(
				attachment.getAttachmentStatus() == 5
					|| attachment.getTransferType() == 0)
			{
				if(null == attachmentUri)
				{
					STWLoggerHelper.LOGGER.d(Pair.create("GifAttachmentSendView", "onImageClick"), "ATTACHMENT", "File doesn't exist");
					Toast.makeText(getContext(), R.string.media_file_not_exist, Toast.LENGTH_SHORT).show();
				}
				else
				{
					IntentUtil2.openGifViewer(getContext(), attachmentUri);
				}
			}
			else
			{
				// Otherwise the owning message is fetched by attachment id, and its box type is
				// compared with 2.
				BaseMessage message = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), (attachment.getAttachmentId()));
				if(message.getBoxType() == 2)
				{
					attachment.getTransferType();
				}
			}
		} catch(MessageInfectedException ignored) {
		}
	}
	
	
	@Override
	public final void updateView()
	{
		BaseAttachment baseAttachment = attachment;
		if(baseAttachment == null || attachmentImage == null)
		{
			STWLoggerHelper.LOGGER.w(
				Pair.create("GifAttachmentSendView", "updateView"),
				"ATTACHMENT",
				"Attachment and/or imageview are null!");
			return;
		}
		long size = attachment.getAttachmentSize();
		// Dividing by 1,048,576 gives binary megabytes: 1,572,864 bytes gives 1.5, shown as 1.50
		// by the formatter below.
		double fileSizeInMB = (double) size / 1.048576E06;
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		// Truncation to int sends anything under 1 MB to the KB branch. For example, 204,800 bytes
		// gives 0.195 MB, which shows as 200 KB through integer division.
		if((int) fileSizeInMB == 0)
		{
			int fileSizeInKB = (int) (size / 1024L);
			attachmentText.setText(getResources().getString(R.string.activity_chat_attachment_sending_caption_file_size_modified, LogHelper.withPrefix(fileSizeInKB, "")));
			STWLoggerHelper.LOGGER.d(Pair.create("GifAttachmentSendView", "updateView"), "ATTACHMENT", StringFormatter.format(fileSizeInKB, "Gif Attachment size is ", " KB"));
		}
		else
		{
			attachmentText.setText(getResources().getString(R.string.activity_chat_attachment_sending_caption_file_size_modified_MB, df.format(fileSizeInMB)));
			STWLoggerHelper.LOGGER.d(Pair.create("GifAttachmentSendView", "updateView"), "ATTACHMENT", "Gif Attachment size is " + fileSizeInMB + " MB");
		}
		
		// Status 5 gets the animated load or a restart; other statuses get a static image.
		if(attachment.getAttachmentStatus() == 5)
		{
			if(gifDrawable == null)
			{
				// The drawable is loaded into attachmentImage, with an AttachmentThumbnailTask on
				// this view as the callback.
				ThumbnailManager.getInstance().loadGifAttachment(
					getContext(),
					CommonUtil.findLifecycle(getContext()),
					attachmentImage,
					attachment.getAttachmentUri(),
					attachment.getThumbnailUri(),
					new AttachmentThumbnailTask(this, 1));
			}
			else
			{
				gifDrawable.start();
			}
		}
		else
		{
			ThumbnailManager.getInstance().loadAttachment(
				getContext(),
				CommonUtil.findLifecycle(getContext()),
				attachment.getAttachmentUri(),
				attachment.getThumbnailUri(),
				attachmentImage);
		}
	}
}
