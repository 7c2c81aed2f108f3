/*
 * Renders a compact preview of a news attachment: a title, a description line and a thumbnail.
 * initView binds the views from attachment_news_preview. updateView treats the inherited
 * attachment as a NewsAttachment, fills the texts, and requests a thumbnail download when no local
 * thumbnail uri exists.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.DateUtils2;
import app.util.CommonUtil;
import com.dormeren.smartms.scheduling.util.W3CDateFormat;
import app.util.StringUtils;

import app.messaging2.NewsPreviewThumbnailCallback;

import app.attachment5.AttachmentViewMode;

import app.media3.ThumbnailManager;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.NewsAttachment;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class NewsAttachmentPreView extends BaseAttachmentPreview {
    public AppCompatTextView titleView;
    public AppCompatTextView descriptionView;

    public NewsAttachmentPreView(Context context) {
        this(context, null);
    }

    public NewsAttachmentPreView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public NewsAttachmentPreView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.attachment_news_preview, this);
        attachmentImage = findViewById(R.id.news_image);
        thumbnailView = findViewById(R.id.news_preview_thumbnail);
        titleView = findViewById(R.id.news_title);
        descriptionView = findViewById(R.id.news_description);
        LOGGER.i(Pair.create("NewsAttachmentPreView", "initView"), "ATTACHMENT", "News Attachment PreView is displayed");
    }

    @Override
    public final void updateView() {
        NewsAttachment msg = (NewsAttachment) attachment;
        titleView.setText(msg.getTitle());
        LOGGER.d(Pair.create("NewsAttachmentPreView", "updateView"), "ATTACHMENT", "News Attachment PreView title :" + msg.getTitle());
        // The W3C parser in AUTO mode reads the attachment's date string. A ParseException is
        // logged as a warning and leaves date null.
        DateFormat dateParser = new W3CDateFormat(W3CDateFormat.Pattern.AUTO);
        Date date = null;
        try {
            date = dateParser.parse(msg.getDate());
            LOGGER.d(Pair.create("NewsAttachmentPreView", "updateView"), "ATTACHMENT", "News Attachment PreView date :" + date.toString());
        } catch (ParseException e) {
            LOGGER.w(Pair.create("NewsAttachmentPreView", "updateView"), "ATTACHMENT", "Cannot parse date!");
        }
        // Three values fill the string resource. The first is " - " plus the yyyy-MM-dd date, or
        // empty when the formatted date is null or empty. The second is " - S - " for a source S,
        // or empty without one. The third is the description. Html.fromHtml renders any markup in
        // the result.
        descriptionView.setText(Html.fromHtml(getContext().getString(R.string.attachment_news_description, StringUtils.isNullOrEmpty(DateUtils2.formatWithPattern("yyyy-MM-dd", date)) ? "" : " - " + DateUtils2.formatWithPattern("yyyy-MM-dd", date), StringUtils.isNullOrEmpty(msg.getSource()) ? "" : " - " + msg.getSource() + " - ", msg.getDescription())));
        Uri uri = msg.getThumbnailUri();
        // The null argument means no separate placeholder is given; with a null uri the image
        // stays unloaded until the retry below brings a thumbnail.
        ThumbnailManager.getInstance().loadAttachment(getContext(), CommonUtil.INSTANCE.findLifecycle(getContext()), uri, null, attachmentImage);
        // NewsPreviewThumbnailCallback keeps a reference to this view so the result can be applied
        // to it.
        if (uri == null)
            STWAttachmentManager.getInstance().retryDownloadAttachmentThumbnail(getContext(), msg.getAttachmentId(), new NewsPreviewThumbnailCallback(this));
    }
}
