/*
 * Shows an outgoing settings-file attachment in a message bubble and lets the user import it from
 * there. initView inflates the layout and binds the title, size, image and progress views before
 * calling the base. initListeners puts a SettingSendClickListener with mode 1 on the image, and
 * updateView adds one with mode 0 on the title while filling in the name and formatted size.
 * onImageClick passes the file to SettingImportExportHelper when the attachment's status or
 * transfer type allows it, and shows a toast when data is missing or the import fails.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.FileUtil;
import app.util.SettingImportExportHelper;
import app.util.StringUtils;

import kotlinx.coroutines.CoroutineScope;

import app.attachment5.AttachmentViewMode;
import app.attachment5.SettingSendClickListener;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.SettingAttachment;
import com.dormeren.smartms.messaging.util.MessageUtil;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class SettingAttachmentSendView extends BaseAttachmentTransactionSendView {
    /**
     * Assigned in initView from the inflated layout; updateView writes the displayed file name and
     * size into them, so initView must run first.
     */
    public CustomFontTextView titleView, sizeView;

    public SettingAttachmentSendView(final Context context, final AttachmentViewMode isLocal) {
        this(context, null, isLocal);
    }

    public SettingAttachmentSendView(final Context context) {
        this(context, null);
    }

    public SettingAttachmentSendView(final Context context, final AttributeSet attrs,
                                     final AttachmentViewMode isLocal) {
        super(context, attrs, isLocal);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The image click goes through the listener with mode 1; the title gets mode 0 in
        // updateView.
        attachmentImage.setOnClickListener(new SettingSendClickListener(this, 1));
    }

    @Override
    public final void initView() {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById calls below search only inside this attachment.
        View.inflate(getContext(), 2131558558, this);
        attachmentImage = findViewById(2131362201);
        attachmentText = findViewById(2131362241);
        sizeView = findViewById(2131362239);
        titleView = findViewById(2131362240);
        progressBar = findViewById(2131362228);
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAttachmentSendView", "initView"), "ATTACHMENT", "SettingAttachment Send is displayed");
        // The base initView is called only after every shared field above has been assigned.
        super.initView();
    }

    @Override
    public final void updateView() {
        SettingAttachment settingAttachment = (SettingAttachment) attachment;
        // Set again on every update; setOnClickListener replaces the earlier listener, so repeated
        // updates don't stack listeners.
        titleView.setOnClickListener(new SettingSendClickListener(this, 0));
        String fileName = settingAttachment.getTitle();
        // An empty or missing title is shown as is; only a non-empty one goes through MessageUtil
        // to get the displayed name.
        if (StringUtils.isEmpty(fileName)) {
            titleView.setText(fileName);
        } else {
            fileName = MessageUtil.INSTANCE.fixSettingsFileNAme(getContext(), fileName);
            titleView.setText(fileName);
        }
        // The raw byte count of the attachment is turned into a readable size string by
        // FileUtil.formatFileSize.
        String size = FileUtil.formatFileSize(attachment.getAttachmentSize());
        sizeView.setText(size);
        attachmentImage.setImageResource(2131231736);
    }

    @Override
    public final void onImageClick() {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAttachmentSendView", "onImageClick"), "ATTACHMENT", "Setting Attachment Send title is pressed");
        try {
            // The base check runs first; if it throws MessageInfectedException, the catch below
            // returns with no log and no toast.
            super.onImageClick();
            if (attachment == null) return;
            Uri attachmentUri = attachment.getAttachmentUri();
            int status = attachment.getAttachmentStatus();
            String title = ((SettingAttachment) attachment).getTitle();
            // Import is attempted only when the status is 5 or the transfer type is 0; any other
            // pair of values takes the else branch.
            if (status == 5 || attachment.getTransferType() == 0) {
                // Without a content URI the import is not started, and a short toast is shown
                // instead.
                if (attachmentUri == null) {
                    Toast.makeText(getContext(), 2132017258, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The attachment id, not the URI, is what gets handed to the import as the
                // settings file path.
                String filePath = attachment.getAttachmentId();
                if (!StringUtils.isEmpty(filePath)) {
                    String settingPath = filePath;
                    CoroutineScope scope = SettingImportExportHelper.scope;
                    // Receives the context, that path and the attachment title; an empty path
                    // skips this call and shows a different toast.
                    SettingImportExportHelper.INSTANCE.importSettings(getContext(), settingPath, title);
                } else {
                    Toast.makeText(getContext(), 2132017257, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Looks up the owning message by attachment id; if the lookup returns null or
                // throws, the generic catch below logs a warning and shows a toast.
                if (STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId())
                        .getBoxType() == 2) {
                    attachment.getTransferType();
                }
            }
        } catch (MessageInfectedException e) {
            return;
        } catch (Exception e) {
            // Any other exception, including a runtime failure inside the import call, ends here:
            // its message is logged at warning level and a short toast is shown.
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAttachmentSendView", "onImageClick"), "ATTACHMENT", "Press on Setting file send view : Exception = " + e.getMessage());
            Toast.makeText(getContext(), 2132017259, Toast.LENGTH_SHORT).show();
        }
    }

}
