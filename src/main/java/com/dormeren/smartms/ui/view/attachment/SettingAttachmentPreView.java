/*
 * Previews a settings-file attachment as a title beside a fixed preference icon. initView binds
 * the views from attachment_setting_preview, and updateView fills them from the inherited
 * attachment, which must be a SettingAttachment.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.StringUtils;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.data.item.SettingAttachment;
import com.dormeren.smartms.messaging.util.MessageUtil;

public class SettingAttachmentPreView extends BaseAttachmentPreview {
    public AppCompatTextView titleView;

    public SettingAttachmentPreView(Context context) {
        this(context, null);
    }

    public SettingAttachmentPreView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public SettingAttachmentPreView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.attachment_setting_preview, this);
        attachmentImage = findViewById(R.id.settings_image);
        thumbnailView = findViewById(R.id.settings_thumbnail);
        titleView = findViewById(R.id.settings_title);
        LOGGER.i(Pair.create("SettingAttachmentPreview", "initView"), "ATTACHMENT", "Setting Attachment Preview is displayed");
    }

    @Override
    public final void updateView() {
        SettingAttachment attachmentSetting = (SettingAttachment) attachment;
        String text = attachmentSetting.getTitle();
        // The title is passed through fixSettingsFileNAme only when it has text; a null or empty
        // title is set unchanged.
        if (!StringUtils.isNullOrEmpty(text)) {
            text = MessageUtil.INSTANCE.fixSettingsFileNAme(getContext(), text);
        }
        titleView.setText(text);
        // A fixed drawable is used instead of a loaded thumbnail; thumbnailView is bound in
        // initView but not set here.
        attachmentImage.setImageResource(R.drawable.ic_preference_circle);
    }
}
