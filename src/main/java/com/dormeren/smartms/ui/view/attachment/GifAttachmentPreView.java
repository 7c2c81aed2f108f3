/*
 * Previews a GIF attachment by decoding it into a GifDrawable, reading first from the attachment
 * URI and otherwise from the thumbnail path. initView binds the image view and a second thumbnail
 * view from the layout. updateView decodes once and caches the result in gifDrawable, and later
 * calls only restart the cached animation. If decoding fails with an IOException, the thumbnail
 * URI is passed to ThumbnailManager with a BooleanFilterContinuation built around this view.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;
import attachment.BooleanFilterContinuation;
import app.media3.ThumbnailManager;
import app.util.CommonUtil;
import app.util.StringUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;

public class GifAttachmentPreView extends BaseAttachmentPreview
{
	/**
	 * Cache shared across updateView calls. Null means nothing is decoded yet; once set, an update
	 * only calls start() on it.
	 */
	public GifDrawable gifDrawable;
	
	
	public GifAttachmentPreView(Context context)
	{
		this(context, null);
	}
	
	
	public GifAttachmentPreView(Context context, AttachmentViewMode viewMode)
	{
		this(context, null, viewMode);
	}
	
	
	public GifAttachmentPreView(Context context, AttributeSet attrs, AttachmentViewMode viewMode)
	{
		super(context, attrs, viewMode);
	}
	
	
	@Override
	public final void initView()
	{
		inflate(getContext(), R.layout.view_value_gif_attachment_preview, this);
		attachmentImage = findViewById(R.id.view_value_gif_receive_attachment_image);
		thumbnailView = findViewById(R.id.view_value_gif_attachment_stop_animation);
		STWLoggerHelper.LOGGER.i(Pair.create("GifAttachmentPreView", "initView"), "ATTACHMENT", "Gif Attachment Preview is displayed");
	}
	
	
	@Override
	public final void updateView()
	{
		BaseAttachment baseAttachment = attachment;
		// Returns early with a warning when there is no attachment or when initView has not bound
		// the image view.
		if(baseAttachment == null || attachmentImage == null)
		{
			STWLoggerHelper.LOGGER.w(Pair.create("GifAttachmentPreView", "updateView"), "ATTACHMENT", "Attachment and/or mImageView are null!");
			return;
		}
		// When both a URI and a thumbnail path exist, only the URI is used.
		if(attachment.getAttachmentUri() != null)
		{
			// Decode the GIF from the attachment URI
			try {
				if(gifDrawable == null)
				{
					ContentResolver resolver = getContext().getContentResolver();
					InputStream inputStream = resolver.openInputStream(attachment.getAttachmentUri());
					// A null stream from the resolver leaves gifDrawable null and the image
					// unchanged, so the next update tries again.
					if(inputStream != null)
					{
						// GifDrawable's InputStream constructor needs a stream that supports
						// mark/reset, which is why the content stream is wrapped in a
						// BufferedInputStream.
						BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
						try {
							gifDrawable = new GifDrawable(bufferedStream);
						} catch (IOException | RuntimeException e) {
							bufferedStream.close();
							throw e;
						}
						// The drawable is attached only if it has not been recycled.
						if(!gifDrawable.isRecycled()) attachmentImage.setImageDrawable(gifDrawable);
					}
				}
				else
				{
					gifDrawable.start();
				}
			} catch(IOException e) {
				STWLoggerHelper.LOGGER.w(
					Pair.create("GifAttachmentPreView", "updateView"),
					"ATTACHMENT",
					"error occured when read file byte array");
				// The fallback loads the thumbnail URI even though decoding used the attachment
				// URI. The continuation gets 0 here and 1 in the thumbnail-path branch.
				ThumbnailManager.getInstance().loadAttachmentForCallback(
					getContext(),
					CommonUtil.findLifecycle(getContext()),
					attachment.getThumbnailUri(),
					new BooleanFilterContinuation(this, 0));
			}
		}
		else if(!StringUtils.isEmpty(attachment.getThumbnailPath()))
		{
			// Otherwise decode it from the thumbnail path
			try {
				if(gifDrawable == null)
				{
					// Decodes straight from the file path string, with no stream handling.
					gifDrawable = new GifDrawable(attachment.getThumbnailPath());
					if(!gifDrawable.isRecycled()) attachmentImage.setImageDrawable(gifDrawable);
				}
				else
				{
					gifDrawable.start();
				}
			} catch(IOException e) {
				STWLoggerHelper.LOGGER.w(
					Pair.create("GifAttachmentPreView", "updateView"),
					"ATTACHMENT",
					"error occurred when read file byte array");
				if(!StringUtils.isEmpty(attachment.getThumbnailPath()))
					ThumbnailManager.getInstance().loadAttachmentForCallback(
						getContext(),
						CommonUtil.findLifecycle(getContext()),
						attachment.getThumbnailUri(),
						new BooleanFilterContinuation(this, 1));
			}
		}
	}
}
