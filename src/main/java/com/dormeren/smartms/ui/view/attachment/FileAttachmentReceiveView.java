/*
 * Shows a received file attachment with its name, formatted size, MIME icon and a progress bar,
 * and gives the name a navigation click handler. initView does the child lookups and then calls
 * the parent initView; initListeners lets the parent set its listeners first. onImageClick runs
 * the shared infection check and then needs both an attachment and a URI. It takes the MIME type
 * from the attachment, or else from the content resolver, and opens the file with it. Any other
 * exception in that path is logged and reported with a short toast.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.callbacks.NavigationClickListener;

import app.util.FileUtil;
import app.util.MimeIcons;
import app.util.IntentUtil2;
import app.util.StringUtils;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.FileAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class FileAttachmentReceiveView extends BaseAttachmentTransactionReceiveView  {

	public CustomFontTextView nameView;
	public CustomFontTextView sizeView;

	public FileAttachmentReceiveView(Context context, AttachmentViewMode listener) {
		this(context, null, listener);
	}
	public FileAttachmentReceiveView(Context context) {
		// Resolves to the two-argument constructor, so the listener is null.
		this(context, null);
	}
	public FileAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode listener) {
		super(context, attrs, listener);
	}


	@Override
	public final void initView() {
		// Uses the same layout resource as the calendar receive view; the ids used there for date
		// and title hold the size and name here.
		inflate(getContext(), 2131558555, this);
		attachmentText =(CustomFontTextView)findViewById(2131362189);
		sizeView = (CustomFontTextView)findViewById(2131362239);
		attachmentImage = (AppCompatImageView)findViewById(2131362201);
		nameView = (CustomFontTextView)findViewById(2131362240);
		progressBar = (ProgressBar)findViewById(2131362228);
		STWLoggerHelper.LOGGER.i(Pair.create("FileAttachmentReceiveView", "initView"), "ATTACHMENT", "File Attachment Receive is displayed");
		super.initView();
	}

	@Override
	public final void initListeners() {
		super.initListeners();

		nameView.setOnClickListener(new NavigationClickListener(this, 19));
	}
	/**
	 * @see com.dormeren.smartms.ui.view.attachment.BaseAttachmentView#onImageClick()
	 */
	@Override
	public final void onImageClick() {
		STWLoggerHelper.LOGGER.i(Pair.create("FileAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "File Attachment Preview Title is pressed");

		try {
		// Throws MessageInfectedException for a rejected message. Its catch comes first, so that
		// case shows no toast.
		super.onImageClick();
		if(attachment == null) {
			STWLoggerHelper.LOGGER.w(Pair.create("FileAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "mAttachment is null");
			return;
		}
		Uri fileUri = attachment.getAttachmentUri();
		if(fileUri==null){
			Toast.makeText(getContext(),2132017258,Toast.LENGTH_SHORT).show();
		} else {

			String mimeType = attachment.getMimeType();
			STWLoggerHelper.LOGGER.i(Pair.create("FileAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "File Attachment Preview mimeType :" + mimeType);
			// An empty MIME type falls back to what the content resolver reports for the URI.
			if (StringUtils.isEmpty(mimeType)) {
				mimeType = getContext().getContentResolver().getType(fileUri);
			}

			// If neither source gives a type, the file is not opened and no toast is shown.
			if (StringUtils.isEmpty(mimeType)) {
				STWLoggerHelper.LOGGER.w(Pair.create("FileAttachmentReceiveView", "onImageClick"), "SETTINGS|SETTINGS_USER", "the mimeType is empty");
				return;
			}
			IntentUtil2.openFile(getContext(), fileUri, mimeType);
		}
		}catch (MessageInfectedException mie){
			// the click is ignored for an infected message
		} catch (Exception e) {
			// Any other exception thrown in the block above is logged and shown to the user as a
			// short toast.
			STWLoggerHelper.LOGGER.w(Pair.create("FileAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Click on attachment file received view : Exception = " + e.getMessage());
			Toast.makeText(getContext(), 2132017257, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void updateView() {
		FileAttachment currentAttachement = (FileAttachment) attachment;
		nameView.setText(currentAttachement.getFileName());
		sizeView.setText(FileUtil.formatFileSize(currentAttachement.getAttachmentSize()));
		// Uses the same icon lookup as the preview: a MIME type that is not in the map gets the
		// default icon.
		if(MimeIcons.iconByMimeType.containsKey(currentAttachement.getMimeType())){
			attachmentImage.setImageResource((Integer) MimeIcons.iconByMimeType.get(currentAttachement.getMimeType()));
		}else{
			attachmentImage.setImageResource(2131231730);
		}
	}

}
