/*
 * Binds one file attachment to a document row: an icon looked up by mime type, the file name, a
 * formatted size and an extension label. Only attachment types 9 and 14 fill the views. Any other
 * type only stores the attachment. The extension comes from the mime type when one is present.
 * Otherwise it is cut from getExtension when the attachment has a URI, or from the file name when
 * it has none.
 */
package com.dormeren.smartms.ui.view.conversationMedia;

import app.util.FileUtil;
import app.util.MimeIcons;
import util.MimeTypeTable;
import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;

import java.io.File;

public class DocsItemView extends BaseMediaItemView  {

    public TextView fileNameView;
    public TextView extensionView;
    public TextView sizeView;

    public DocsItemView(Context context) {
        super(context);
    }

    public DocsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initView() {
        View root = View.inflate(getContext(), R.layout.item_list_pending_other, this);
        checkBox = root.findViewById(R.id.checkbox);
        container = root.findViewById(R.id.layout_container);
        imageView = root.findViewById(R.id.image);
        fileNameView = root.findViewById(R.id.text_filename);
        extensionView = root.findViewById(R.id.text_extension);
        sizeView = root.findViewById(R.id.text_size);
        // The file-row background is set once, when the view is inflated, not on every bind.
        container.setBackgroundResource(R.drawable.background_attachment_file);
    }

    @Override
    public void setAttachment(BaseAttachment attachment) {
        if (attachment == null) {
            // A null attachment leaves the row and the stored attachment unchanged.
            STWLoggerHelper.LOGGER.w(Pair.create("MediaItemView", "setAttachment"), "MESSAGE", "attachment is null");
            return;
        }
        this.attachment = attachment;
        switch (attachment.getAttachmentType()) {
            case 9:
            case 14:
                if (MimeIcons.iconByMimeType.containsKey(attachment.getMimeType())) {
                    // The map values are drawable resource ids. A mime type missing from the map
                    // falls back to the generic icon.
                    imageView.setImageResource((Integer) MimeIcons.iconByMimeType.get(attachment.getMimeType()));
                } else {
                    imageView.setImageResource(R.drawable.ic_other);
                }
                fileNameView.setText(attachment.getFileName());
                sizeView.setText(FileUtil.formatFileSize(attachment.getAttachmentSize()));
                if (!StringUtils.isEmpty(attachment.getMimeType())) {
                    String mimeType = attachment.getMimeType();
                    String extension;
                    if (mimeType != null && !mimeType.isEmpty()) {
                        // The app's own mime table is tried first. Android's MimeTypeMap is used
                        // only when that gives null or an empty string. If both miss, the label is
                        // set to null.
                        extension = (String) MimeTypeTable.extensionsByMimeType.get(mimeType);
                        if (extension == null || extension.isEmpty()) {
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        }
                    } else {
                        extension = null;
                    }
                    extensionView.setText(extension);
                } else {
                    // The label is cleared first, so a row reused from an earlier attachment never
                    // keeps an old extension when none can be found below.
                    extensionView.setText(null);
                    if (attachment.getAttachmentUri() != null) {
                        // load media and manage media extension
                        String attachmentExtension = attachment.getExtension();
                        if (!StringUtils.isEmpty(attachmentExtension) && attachmentExtension.contains(".")) {
                            // Takes the text after the last dot. For example, "archive.tar.gz"
                            // gives "gz". A value without a dot leaves the label empty.
                            extensionView.setText(attachmentExtension.substring(attachmentExtension.lastIndexOf(".") + 1));
                        }
                    } else {
                        // load media and manage media filename
                        if (!StringUtils.isEmpty(attachment.getFileName())) {
                            // The directory part is removed before the dot search, so a dot in a
                            // folder name is ignored. For example, "/data/v1.2/notes" gives
                            // "notes", which has no dot, so no extension is shown.
                            // "/data/report.pdf" gives "pdf".
                            String attachmentName = attachment.getFileName().substring(attachment.getFileName().lastIndexOf(File.separator) + 1);
                            if (attachmentName.contains(".")) {
                                extensionView.setText(attachmentName.substring(attachmentName.lastIndexOf(".") + 1));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

}
