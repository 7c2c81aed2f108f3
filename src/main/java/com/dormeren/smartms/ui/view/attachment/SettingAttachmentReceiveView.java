/*
 * Shows a received settings-file attachment with its title, file size and a preference icon, and
 * imports the settings when the title is tapped. initView binds its own views and the inherited
 * text, image and progress bar before handing over to the parent. initListeners sends title taps
 * to a SettingReceiveClickListener. onImageClick checks that the file is present and has an id,
 * then runs the import, turning failures into toasts. updateView fills the title, size and icon
 * from the inherited SettingAttachment.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.FileUtil;
import app.util.SettingImportExportHelper;
import app.util.StringUtils;

import app.attachment5.AttachmentViewMode;
import app.attachment5.SettingReceiveClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.data.item.SettingAttachment;
import com.dormeren.smartms.messaging.util.MessageUtil;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class SettingAttachmentReceiveView extends BaseAttachmentTransactionReceiveView {
    public CustomFontTextView titleView;
    public CustomFontTextView sizeView;

    public SettingAttachmentReceiveView(Context context) {
        this(context, null);
    }

    public SettingAttachmentReceiveView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public SettingAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.attachment_setting_receive, this);
        attachmentText = findViewById(R.id.text);
        sizeView = findViewById(R.id.size);
        attachmentImage = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        progressBar = findViewById(R.id.progress_bar);
        LOGGER.i(Pair.create("SettingAttachmentReceiveView", "initView"), "ATTACHMENT", "Setting Attachment Receive is displayed");
        // The parent's initView runs after the inherited fields are assigned, so it sees them
        // bound rather than null.
        super.initView();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        titleView.setOnClickListener(new SettingReceiveClickListener(this));
    }

    @Override
    public final void onImageClick() {
        LOGGER.i(Pair.create("SettingAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Setting Attachment Preview Title is pressed");
        // With no attachment bound there is nothing to import, so only a warning is logged.
        if (attachment == null) {
            LOGGER.w(Pair.create("SettingAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Attachment is null");
            return;
        }
        try {
            super.onImageClick();
            // A null attachment uri means the file is not available locally; the user gets the
            // no-internet toast and nothing is imported.
            if (attachment.getAttachmentUri() == null) {
                Toast.makeText(getContext(), R.string.no_internet_to_download_settings_message, Toast.LENGTH_SHORT).show();
            } else {
                // The attachment id, not the uri, is passed to the import. An empty id shows the
                // import error toast instead.
                String uri = attachment.getAttachmentId();
                if (StringUtils.isNullOrEmpty(uri)) {
                    Toast.makeText(getContext(), R.string.error_importing_setting, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The raw title is passed, not the fixSettingsFileNAme form used for display.
                SettingImportExportHelper.INSTANCE.importSettings(getContext(), uri, ((SettingAttachment) attachment).getTitle());
            }
        } catch (MessageInfectedException ignored) {
        } catch (Exception e) {
            LOGGER.w(Pair.create("SettingAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Click on Setting attachment received view : Exception = " + e.getMessage());
            Toast.makeText(getContext(), R.string.error_importing_setting, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void updateView() {
        SettingAttachment attachmentSetting = (SettingAttachment) attachment;
        String text = attachmentSetting.getTitle();
        if (!StringUtils.isNullOrEmpty(text)) {
            text = MessageUtil.INSTANCE.fixSettingsFileNAme(getContext(), text);
        }
        titleView.setText(text);
        // The label shows the attachment size formatted by formatFileSize.
        sizeView.setText(FileUtil.formatFileSize(attachmentSetting.getAttachmentSize()));
        // The icon is a fixed drawable whether or not the file has been downloaded.
        attachmentImage.setImageResource(R.drawable.ic_preference_circle);
    }
}
