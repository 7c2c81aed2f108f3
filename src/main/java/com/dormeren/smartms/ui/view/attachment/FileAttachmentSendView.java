/*
 * Renders a sent file attachment as a type icon, a file name and a formatted size, and opens the
 * file when the icon or the name is tapped. initView inflates the layout and binds the shared
 * image, text and progress-bar fields, then hands over to the base initView. updateView fills the
 * name, size and icon from the attachment, which it reads as a FileAttachment. onImageClick works
 * out a MIME type and launches a viewer through IntentUtil2. Both tap targets use a
 * TransactionAttachmentOpenListener built around this view.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.TransactionAttachmentOpenListener;
import app.attachment5.AttachmentViewMode;
import app.util.FileUtil;
import app.util.MimeIcons;
import app.util.IntentUtil2;
import app.util.StringUtils;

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
import com.dormeren.smartms.lib.core.data.item.FileAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.HashMap;

public class FileAttachmentSendView extends BaseAttachmentTransactionSendView
{
	/**
	 * Bound in initView and written by updateView, so updateView needs initView to have run first.
	 */
	public CustomFontTextView fileSizeView;
	public CustomFontTextView fileNameView;
	
	
	public FileAttachmentSendView(Context context)
	{
		this(context, null);
	}
	
	
	public FileAttachmentSendView(Context context, AttachmentViewMode viewMode)
	{
		this(context, null, viewMode);
	}
	
	
	public FileAttachmentSendView(Context context, AttributeSet attrs, AttachmentViewMode viewMode)
	{
		super(context, attrs, viewMode);
	}
	
	
	@Override
	public final void initListeners()
	{
		super.initListeners();
		// attachmentImage is assigned only in this class's initView; the listener wraps this view,
		// so icon taps are handled through it.
		attachmentImage.setOnClickListener(new TransactionAttachmentOpenListener(this));
	}
	
	
	@Override
	public final void initView()
	{
		// View.inflate with this view as root attaches the layout's children here, so the
		// findViewById calls below search those children.
		inflate(getContext(), R.layout.view_value_file_send_attachment, this);
		attachmentImage = findViewById(R.id.view_chat_file_send_attachment_image);
		attachmentText = findViewById(R.id.view_chat_file_send_attachment_text);
		
		fileSizeView = findViewById(R.id.view_chat_file_send_attachment_file_size);
		fileNameView = findViewById(R.id.view_chat_file_send_attachment_file_name);
		progressBar = findViewById(R.id.view_chat_file_send_attachment_progress_bar);
		
		STWLoggerHelper.LOGGER.i(Pair.create("FileAttachmentSendView", "initView"), "ATTACHMENT", "File Attachment Send is displayed");
		
		// The base initView runs only after every inherited field is bound, so anything it does
		// with attachmentImage, attachmentText or progressBar sees the inflated views.
		super.initView();
	}
	
	
	@Override
	public final void onImageClick()
	{
		STWLoggerHelper.LOGGER.i(Pair.create("FileAttachmentSendView", "onImageClick"), "ATTACHMENT", "File Attachment Send title is pressed");
		try {
			// The base handler runs first. A MessageInfectedException from it or from any later
			// step lands in the empty catch and ends the click with no message.
			super.onImageClick();
			if(attachment == null)
			{
				STWLoggerHelper.LOGGER.w(Pair.create("FileAttachmentSendView", "onImageClick"), "ATTACHMENT", "mAttachment is null");
				return;
			}
			Uri attachmentUri = attachment.getAttachmentUri();
			// Either condition takes the local-open path below; every other attachment goes to the
			// message lookup in the else branch.
			if(
				attachment.getAttachmentStatus() == 5
					|| attachment.getTransferType() == 0)
			{
				if(attachmentUri == null)
				{
					Toast.makeText(getContext(), R.string.media_file_not_exist, Toast.LENGTH_SHORT).show();
				}
				else
				{
					String mimeType = attachment.getMimeType();
					// When the attachment has no MIME type, the ContentResolver's type for the URI
					// is used. If both are empty, only a warning is logged and nothing is opened.
					if(StringUtils.isEmpty(mimeType)) mimeType = getContext().getContentResolver().getType(attachmentUri);
					if(StringUtils.isEmpty(mimeType))
					{
						STWLoggerHelper.LOGGER.w(
							Pair.create("FileAttachmentSendView", "onImageClick"),
							"SETTINGS|SETTINGS_USER",
							"the mimeType is empty");
					}
					else
					{
						IntentUtil2.openFile(getContext(), attachmentUri, mimeType);
					}
				}
			}
			else
			{
				// An empty attachment id skips the lookup and leaves message null, so the box-type
				// test below is false.
				BaseMessage message = StringUtils.isEmpty(attachment.getAttachmentId())
					? null
					: STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
				if(message != null && message.getBoxType() == 2)
				{
					attachment.getTransferType();
				}
			}
		} catch(MessageInfectedException ignored) {
		} catch(Exception e) {
			STWLoggerHelper.LOGGER.w(
				Pair.create("FileAttachmentSendView", "onImageClick"),
				"ATTACHMENT",
				"Press on attachment file send view : Exception = " + e.getMessage());
			Toast.makeText(getContext(), R.string.activity_chat_alert_message_open_file_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public final void updateView()
	{
		BaseAttachment baseAttachment = attachment;
		// Name, size and MIME type are read from the FileAttachment subtype of the bound
		// attachment.
		FileAttachment fileAttachment = (FileAttachment) baseAttachment;
		// The name text gets the same open listener as the icon, and a new listener is created on
		// every update.
		fileNameView.setOnClickListener(new TransactionAttachmentOpenListener(this));
		fileNameView.setText(fileAttachment.getFileName());
		// FileUtil.formatFileSize turns the raw byte count from getAttachmentSize into the caption
		// text.
		fileSizeView.setText(FileUtil.formatFileSize(fileAttachment.getAttachmentSize()));
		HashMap<String, Integer> iconByMimeType = MimeIcons.iconByMimeType;
		// The icon is chosen by looking up the exact MIME string. Any type not in
		// MimeIcons.iconByMimeType gets R.drawable.logo_256.
		if(iconByMimeType.containsKey(fileAttachment.getMimeType()))
		{
			attachmentImage.setImageResource(iconByMimeType.get(fileAttachment.getMimeType()));
		}
		else
		{
			attachmentImage.setImageResource(R.drawable.logo_256);
		}
	}
}
