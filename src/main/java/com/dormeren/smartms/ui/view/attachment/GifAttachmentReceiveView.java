/*
 * Displays a received GIF attachment with a size caption, animates it once it is loaded and opens
 * a GIF viewer on tap. initView binds the text, image and progress bar before the base initView
 * runs. updateView writes the size in KB or MB. Then, depending on the attachment status, it
 * either asks ThumbnailManager to load the animated GIF, restarts an already cached gifDrawable,
 * or loads a static image. onImageClick opens the viewer when a local URI exists and shows a
 * not-found toast otherwise.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentThumbnailTask;
import app.attachment5.AttachmentViewMode;
import app.media3.ThumbnailManager;
import app.util.CommonUtil;
import app.util.IntentUtil2;

import logging.LogHelper;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;

import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;

import text.StringFormatter;

public class GifAttachmentReceiveView extends BaseAttachmentTransactionReceiveView
{
	/**
	 * This class only reads this field, to choose between loading the GIF and restarting it. The
	 * load callback passed in updateView is an AttachmentThumbnailTask wrapping this view.
	 */
	public GifDrawable gifDrawable;
	
	
	public GifAttachmentReceiveView(Context context)
	{
		this(context, null);
	}
	
	
	public GifAttachmentReceiveView(Context context, AttachmentViewMode viewMode)
	{
		this(context, null, viewMode);
	}
	
	
	public GifAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode viewMode)
	{
		super(context, attrs, viewMode);
	}
	
	
	@Override
	public final void initView()
	{
		inflate(getContext(), R.layout.view_value_gif_receive_attachment, this);
		attachmentText = findViewById(R.id.view_value_gif_receive_attachment_text);
		attachmentImage = findViewById(R.id.view_value_gif_receive_attachment_image);
		progressBar = findViewById(R.id.view_value_gif_receive_attachment_progress_bar);
		STWLoggerHelper.LOGGER.i(Pair.create("GifAttachmentReceiveView", "initView"), "ATTACHMENT", "Gif Attachment Receive View is displayed");
		// The base initView runs after the three fields are bound, so it sees the inflated views.
		super.initView();
	}
	
	
	@Override
	public final void onImageClick()
	{
		STWLoggerHelper.LOGGER.i(Pair.create("GifAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Gif Attachment is pressed");
		try {
			// A MessageInfectedException from the base handler or from the viewer launch is caught
			// and ends the click silently.
			super.onImageClick();
			if(attachment == null)
			{
				STWLoggerHelper.LOGGER.w(Pair.create("GifAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Gif Attachment is null");
				return;
			}
			Uri attachmentUri = attachment.getAttachmentUri();
			if(null == attachmentUri)
			{
				STWLoggerHelper.LOGGER.d(Pair.create("GifAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "File not exist");
				Toast.makeText(getContext(), R.string.media_file_not_exist, Toast.LENGTH_SHORT).show();
			}
			else
			{
				IntentUtil2.openGifViewer(getContext(), attachmentUri);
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
				Pair.create("GifAttachmentReceiveView", "updateView"),
				"ATTACHMENT",
				"Attachment and/or imageview are null!");
			return;
		}
		long size = attachment.getAttachmentSize();
		// 1.048576E06 is 1024 × 1024, so the size is in binary megabytes: 3,145,728 bytes gives
		// 3.0.
		double fileSizeInMB = (double) size / 1.048576E06;
		
		// Exactly two fraction digits are shown, so 1.5 MB appears as 1.50.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		// Sizes under 1 MB truncate to 0 and are shown in whole KB instead. For example, 524,288
		// bytes is 0.5 MB, so the caption reads 512 KB. A size of 0 also lands here, as 0 KB.
		if((int) fileSizeInMB == 0)
		{
			int fileSizeInKB = (int) (size / 1024L);
			attachmentText.setText(getResources().getString(R.string.activity_chat_attachment_sending_caption_file_size_modified, LogHelper.withPrefix(fileSizeInKB, "")));
			STWLoggerHelper.LOGGER.d(Pair.create("GifAttachmentReceiveView", "updateView"), "ATTACHMENT", StringFormatter.format(fileSizeInKB, "Gif Attachment size is ", " KB"));
		}
		else
		{
			attachmentText.setText(getResources().getString(R.string.activity_chat_attachment_sending_caption_file_size_modified_MB, df.format(fileSizeInMB)));
			STWLoggerHelper.LOGGER.d(Pair.create("GifAttachmentReceiveView", "updateView"), "ATTACHMENT", "Gif Attachment size is " + fileSizeInMB + " MB");
		}
		
		// The animated GIF is loaded only at status 5; any other status gets a static image from
		// loadAttachment.
		if(attachment.getAttachmentStatus() == 5)
		{
			// A non-null drawable is only restarted, which avoids a second load on repeated
			// updates.
			if(gifDrawable == null)
			{
				ThumbnailManager.getInstance().loadGifAttachment(
					getContext(),
					CommonUtil.findLifecycle(getContext()),
					attachmentImage,
					attachment.getAttachmentUri(),
					attachment.getThumbnailUri(),
					new AttachmentThumbnailTask(this, 0));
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
