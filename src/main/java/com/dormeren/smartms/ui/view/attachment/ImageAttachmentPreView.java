/*
 * Shows a static preview of an image attachment. initView inflates the preview layout and binds
 * the image view and a thumbnail view. updateView passes the attachment URI and thumbnail URI to
 * ThumbnailManager, which loads the image into the bound image view, tied to the lifecycle found
 * from the context.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;
import app.media3.ThumbnailManager;
import app.util.CommonUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public class ImageAttachmentPreView extends BaseAttachmentPreview
{
	public ImageAttachmentPreView(Context context)
	{
		this(context, null);
	}
	
	
	public ImageAttachmentPreView(Context context, AttachmentViewMode viewMode)
	{
		this(context, null, viewMode);
	}
	
	
	public ImageAttachmentPreView(Context context, AttributeSet attrs, AttachmentViewMode viewMode)
	{
		super(context, attrs, viewMode);
	}
	
	
	@Override
	public final void initView()
	{
		inflate(getContext(), R.layout.view_value_image_attachment_preview, this);
		attachmentImage = findViewById(R.id.view_value_image_receive_attachment_image);
		thumbnailView = findViewById(R.id.view_value_gif_attachment_stop_animation);
		STWLoggerHelper.LOGGER.i(Pair.create("ImageAttachmentPreView", "initView"), "ATTACHMENT", "Image Attachment Preview is displayed");
	}
	
	
	@Override
	public final void updateView()
	{
		// Nothing is loaded until an attachment is set and initView has bound the image view.
		if(attachment == null || attachmentImage == null) return;
		ThumbnailManager.getInstance().loadAttachment(
			getContext(),
			CommonUtil.findLifecycle(getContext()),
			attachment.getAttachmentUri(),
			attachment.getThumbnailUri(),
			attachmentImage);
	}
}
