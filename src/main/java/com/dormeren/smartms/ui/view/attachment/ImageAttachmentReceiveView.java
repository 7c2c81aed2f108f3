/*
 * Displays a received image attachment with a size caption, and opens a media preview on tap. The
 * full image is loaded once the status allows it, and only the thumbnail before that. initView
 * binds the image, text and progress bar, then runs the base initView. updateView builds the KB/MB
 * caption and chooses which URIs to give ThumbnailManager. onImageClick checks for a local URI
 * before opening the preview through IntentUtil2.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;
import app.media3.ThumbnailManager;
import app.util.CommonUtil;
import app.util.IntentUtil2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.text.DecimalFormat;

import text.StringFormatter;

public class ImageAttachmentReceiveView extends BaseAttachmentTransactionReceiveView
{
	public ImageAttachmentReceiveView(Context context)
	{
		this(context, null);
	}
	
	
	public ImageAttachmentReceiveView(Context context, AttachmentViewMode viewMode)
	{
		this(context, null, viewMode);
	}
	
	
	public ImageAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode viewMode)
	{
		super(context, attrs, viewMode);
	}
	
	
	@Override
	public final void initView()
	{
		inflate(getContext(), R.layout.view_value_image_receive_attachment, this);
		attachmentImage = findViewById(R.id.view_value_image_receive_attachment_image);
		attachmentText = findViewById(R.id.view_value_image_receive_attachment_text);
		progressBar = findViewById(R.id.view_value_image_receive_attachment_progress_bar);
		STWLoggerHelper.LOGGER.i(Pair.create("ImageAttachmentReceiveView", "initView"), "ATTACHMENT", "Image Attachment Receive View is displayed");
		// The base initView runs after the fields it may use are bound.
		super.initView();
	}
	
	
	@Override
	public final void onImageClick()
	{
		STWLoggerHelper.LOGGER.i(Pair.create("ImageAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Image button is pressed");
		try {
			// A MessageInfectedException from the base handler or from the preview launch ends the
			// click silently.
			super.onImageClick();
			if(attachment == null)
			{
				STWLoggerHelper.LOGGER.w(Pair.create("ImageAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "attachment is null");
				return;
			}
			if(null == attachment.getAttachmentUri())
			{
				STWLoggerHelper.LOGGER.d(Pair.create("ImageAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "File doesn't exist");
				Toast.makeText(getContext(), R.string.media_file_not_exist, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The whole attachment object is passed to the preview, not just its URI.
				IntentUtil2.openMediaPreviewAttachment(getContext(), attachment, 0);
			}
		} catch(MessageInfectedException ignored) {
		}
	}
	
	
	@Override
	public final void updateView()
	{
		// Only a missing attachment stops the update; attachmentText and attachmentImage are used
		// as initView bound them.
		if(attachment == null) return;
		long size = attachment.getAttachmentSize();
		// Bytes over 1,048,576 gives megabytes: 1,572,864 bytes gives 1.5, which the formatter
		// shows as 1.50.
		double fileSizeInMB = (double) size / 1.048576E06;
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		// Under 1 MB the caption switches to whole KB via integer division: 102,400 bytes gives
		// 100 KB, and 1,000 bytes gives 0 KB.
		if((int) fileSizeInMB == 0)
		{
			int fileSizeInKB = (int) (size / 1024L);
			// The KB count is passed as a plain decimal string.
			attachmentText.setText(getResources().getString(R.string.activity_chat_attachment_sending_caption_file_size_modified, String.valueOf(fileSizeInKB)));
			STWLoggerHelper.LOGGER.d(Pair.create("ImageAttachmentReceiveView", "updateView"), "ATTACHMENT", StringFormatter.format(fileSizeInKB, "Image Attachment size is ", " KB"));
		}
		else
		{
			attachmentText.setText(getResources().getString(R.string.activity_chat_attachment_sending_caption_file_size_modified_MB, df.format(fileSizeInMB)));
			STWLoggerHelper.LOGGER.d(Pair.create("ImageAttachmentReceiveView", "updateView"), "ATTACHMENT", "Image Attachment size is " + fileSizeInMB + " MB");
		}
		
		// Status 5 loads from the attachment URI together with the thumbnail URI.
		if(attachment.getAttachmentStatus() == 5)
		{
			ThumbnailManager.getInstance().loadAttachment(
				getContext(),
				CommonUtil.findLifecycle(getContext()),
				attachment.getAttachmentUri(),
				attachment.getThumbnailUri(),
				attachmentImage);
		}
		else
		{
			// Any other status passes null as the attachment URI, so the loader gets only the
			// thumbnail URI.
			ThumbnailManager.getInstance().loadAttachment(
				getContext(),
				CommonUtil.findLifecycle(getContext()),
				null,
				attachment.getThumbnailUri(),
				attachmentImage);
		}
	}
}
