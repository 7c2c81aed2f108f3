/*
 * Preview of a file attachment that shows its file name and an icon chosen by MIME type. initView
 * inflates the layout and finds the icon, name and thumbnail views. updateView casts the current
 * attachment to FileAttachment, sets the name, and looks the MIME type up in
 * MimeIcons.iconByMimeType, falling back to a default icon when the type is not a key.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.MimeIcons;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.FileAttachment;

public class FileAttachmentPreView extends BaseAttachmentPreview{

	public AppCompatTextView nameView;

	public FileAttachmentPreView(Context context, AttachmentViewMode listener) {
		this(context, null, listener);
	}
	public FileAttachmentPreView(Context context) {
		// Resolves to the two-argument constructor, so the listener is null.
		this(context,null);
	}
	public FileAttachmentPreView(Context context, AttributeSet attrs, AttachmentViewMode listener) {
		super(context, attrs, listener);
	}

	@Override
	public final void initView() {
		inflate(getContext(), 2131558532, this);

		attachmentImage = (AppCompatImageView)findViewById(2131362194);
		nameView = (AppCompatTextView)findViewById(2131362195);
		thumbnailView = (AppCompatImageView)findViewById(2131362193);
		STWLoggerHelper.LOGGER.i(Pair.create("FileAttachmentPreView", "initView"), "ATTACHMENT", "File Attachment Preview is displayed");

	}

	@Override
	public final void updateView() {
		FileAttachment currentAttachement = (FileAttachment) attachment;
		nameView.setText(currentAttachement.getFileName());
		// The map value is cast to Integer and used as a drawable resource id. A MIME type that is
		// missing from the map takes the default icon below.
		if(MimeIcons.iconByMimeType.containsKey(currentAttachement.getMimeType())){
			attachmentImage.setImageResource((Integer) MimeIcons.iconByMimeType.get(currentAttachement.getMimeType()));
		}else{
			attachmentImage.setImageResource(2131231730);
		}
	}

}
