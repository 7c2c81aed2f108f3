/*
 * Shows a received news item as a card with a title, a description line and a thumbnail, and opens
 * the article URL in another app on tap. initView binds the views from attachment_news_receive.
 * initListeners wires a long press on the title and a tap on the image. updateView fills the
 * texts, sets the title's tap listener, and requests the thumbnail only when a preview URL exists.
 * The inherited attachment must be a NewsAttachment.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.DateUtils2;
import app.util.CommonUtil;
import com.dormeren.smartms.scheduling.util.W3CDateFormat;
import app.util.StringUtils;

import app.messaging2.NewsReceiveThumbnailCallback;

import app.ui.longpress.ViewLongClickListener;

import app.attachment5.AttachmentViewMode;
import app.attachment5.NewsReceiveClickListener;

import app.media3.ThumbnailManager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.NewsAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class NewsAttachmentReceiveView extends BaseAttachmentNonTransactionView {
    public CustomFontTextView titleView;
    public CustomFontTextView descriptionView;
    public LinearLayout container;
    public static final int defaultValue = 0;

    public NewsAttachmentReceiveView(Context context) {
        this(context, null);
    }

    public NewsAttachmentReceiveView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public NewsAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }


    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.attachment_news_receive, this);
        attachmentImage = findViewById(R.id.news_receive_image);
        container = findViewById(R.id.news_attachment_view);
        titleView = findViewById(R.id.news_receive_title);
        descriptionView = findViewById(R.id.news_receive_description);
        LOGGER.i(Pair.create("NewsAttachmentReceiveView", "initView"), "ATTACHMENT", "News Attachment Receive View is displayed");
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The title's tap listener is not set here; updateView sets it on every call.
        titleView.setOnLongClickListener(new ViewLongClickListener(2, this));
        // The same listener class gets 0 here for the image and 1 for the title in updateView.
        attachmentImage.setOnClickListener(new NewsReceiveClickListener(this, 0));
    }

    @Override
    public final void onImageClick() {
        LOGGER.i(Pair.create("NewsAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "New Attachment Image button is pressed");
        try {
            // A MessageInfectedException from the parent skips the intent and is swallowed
            // silently.
            super.onImageClick();

            String URL = ((NewsAttachment) attachment).getUrl();
            // The article URL goes straight to an ACTION_VIEW intent; when no app can handle it,
            // the error is logged below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            getContext().startActivity(intent);
        } catch (MessageInfectedException ignored) {
        } catch (ActivityNotFoundException e) {
            LOGGER.i(Pair.create("NewsAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "No application can open the news URL");
        }
    }

    @Override
    public final void updateView() {

        NewsAttachment attachmentNews = (NewsAttachment) attachment;
        // The container is made visible on each update, whatever state the layout left it in.
        container.setVisibility(VISIBLE);
        // A new listener is created and replaces the previous one on each update.
        titleView.setOnClickListener(new NewsReceiveClickListener(this, 1));
        titleView.setText(attachmentNews.getTitle());
        LOGGER.d(Pair.create("NewsAttachmentReceiveView", "updateView"), "ATTACHMENT", "News Attachment Receive title :" + attachmentNews.getTitle());
        DateFormat dateParser = new W3CDateFormat(W3CDateFormat.Pattern.AUTO);
        Date date = null;
        try {
            // A null or empty date skips parsing, and a ParseException is ignored. Either way date
            // stays null and the description has no date part.
            if (!StringUtils.isNullOrEmpty(attachmentNews.getDate())) {
                date = dateParser.parse(attachmentNews.getDate());
                LOGGER.d(Pair.create("NewsAttachmentReceiveView", "updateView"), "ATTACHMENT", "News Attachment Receive date :" + date.toString());
            }
        } catch (ParseException ignored) {
        }
        // The description uses the same three-part format as the news preview: date part, " -
        // source - " part, then the description, rendered through Html.fromHtml.
        descriptionView.setText(Html.fromHtml(getContext().getString(R.string.attachment_news_description, StringUtils.isNullOrEmpty(DateUtils2.formatWithPattern("yyyy-MM-dd", date)) ? "" : " - " + DateUtils2.formatWithPattern("yyyy-MM-dd", date), StringUtils.isNullOrEmpty(attachmentNews.getSource()) ? "" : " - " + attachmentNews.getSource() + " - ", attachmentNews.getDescription())));
        Uri uri = attachmentNews.getThumbnailUri();
        ThumbnailManager.getInstance().loadAttachment(getContext(), CommonUtil.INSTANCE.findLifecycle(getContext()), uri, null, attachmentImage);
        // With no thumbnail and no preview URL there is nothing to fetch, so no download is
        // retried.
        if (uri == null && !StringUtils.isNullOrEmpty(attachmentNews.getPreviewUrl()))
            STWAttachmentManager.getInstance().retryDownloadAttachmentThumbnail(getContext(), attachmentNews.getAttachmentId(), new NewsReceiveThumbnailCallback(this));
    }
}
