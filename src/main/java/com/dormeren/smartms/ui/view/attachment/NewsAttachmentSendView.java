/*
 * Shows a sent news item as a card with a title, a description line and a thumbnail, and opens the
 * article URL in another app on tap. initView binds the views from attachment_news_send.
 * initListeners wires a long press on the title and a tap on the image. updateView fills the
 * texts, sets the title's tap listener and retries the thumbnail download whenever no local uri
 * exists. The inherited attachment must be a NewsAttachment.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.DateUtils2;
import app.util.CommonUtil;
import com.dormeren.smartms.scheduling.util.W3CDateFormat;
import app.util.StringUtils;

import app.messaging2.NewsSendThumbnailCallback;

import app.ui.longpress.ViewLongClickListener;

import app.attachment5.AttachmentViewMode;
import app.attachment5.NewsSendClickListener;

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

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.NewsAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class NewsAttachmentSendView extends BaseAttachmentNonTransactionView {
    public CustomFontTextView titleView;
    public CustomFontTextView descriptionView;
    public LinearLayout container;
    public static final int defaultValue = 0;


    public NewsAttachmentSendView(Context context) {
        this(context, null);
    }

    public NewsAttachmentSendView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public NewsAttachmentSendView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.attachment_news_send, this);
        attachmentImage = (AppCompatImageView) findViewById(R.id.news_send_image);
        container = findViewById(R.id.news_send_attachment_view);
        titleView = findViewById(R.id.news_send_title);
        descriptionView = findViewById(R.id.news_send_description);
        LOGGER.i(Pair.create("NewsAttachmentSendView", "initView"), "ATTACHMENT", "News Attachment Send View is displayed");
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The title's tap listener is set in updateView; the image gets NewsSendClickListener with
        // 0 and the title gets it with 1.
        titleView.setOnLongClickListener(new ViewLongClickListener(3, this));
        attachmentImage.setOnClickListener(new NewsSendClickListener(this, 0));
    }

    @Override
    public final void onImageClick() {
        LOGGER.d(Pair.create("NewsAttachmentSendView", "onImageClick"), "ATTACHMENT", "News Attachment Image button is pressed");
        try {
            // A MessageInfectedException from the parent skips opening the URL and is swallowed by
            // the first catch.
            super.onImageClick();

            String URL = ((NewsAttachment) attachment).getUrl();
            // ACTION_VIEW hands the URL to whichever installed app handles it. When none does,
            // startActivity throws ActivityNotFoundException, which is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            getContext().startActivity(intent);
        } catch (MessageInfectedException ignored) {
        } catch (ActivityNotFoundException e) {
            LOGGER.i(Pair.create("NewsAttachmentSendView", "onImageClick"), "ATTACHMENT", "No application can open the news URL");
        }
    }


    @Override
    public final void updateView() {

        NewsAttachment attachmentNews = (NewsAttachment) attachment;
        DateFormat dateParser = new W3CDateFormat(W3CDateFormat.Pattern.AUTO);
        // The container is made visible on each update.
        container.setVisibility(VISIBLE);
        // The title listener is replaced with a new instance on every update.
        titleView.setOnClickListener(new NewsSendClickListener(this, 1));
        titleView.setText(attachmentNews.getTitle());
        LOGGER.d(Pair.create("NewsAttachmentSendView", "updateView"), "ATTACHMENT", "News Attachment Send title :" + attachmentNews.getTitle());
        Date date = null;
        try {
            // Unlike the receive view, the date is parsed without an empty check. A ParseException
            // is ignored and date stays null, so the log line shows "null" and the description
            // drops its date part.
            date = dateParser.parse(attachmentNews.getDate());
            LOGGER.d(Pair.create("NewsAttachmentSendView", "updateView"), "ATTACHMENT", "News Attachment Send date :" + (date));
        } catch (ParseException ignored) {
        }
        // Same three-part format as the other news views: " - date", then " - source - ", then the
        // description, rendered as HTML.
        descriptionView.setText(Html.fromHtml(getContext().getString(R.string.attachment_news_description, StringUtils.isNullOrEmpty(DateUtils2.formatWithPattern("yyyy-MM-dd", date)) ? "" : " - " + DateUtils2.formatWithPattern("yyyy-MM-dd", date), StringUtils.isNullOrEmpty(attachmentNews.getSource()) ? "" : " - " + attachmentNews.getSource() + " - ", attachmentNews.getDescription())));
        Uri uri = attachmentNews.getThumbnailUri();
        ThumbnailManager.getInstance().loadAttachment(getContext(), CommonUtil.INSTANCE.findLifecycle(getContext()), uri, null, attachmentImage);
        // Unlike the receive view, the download is retried whenever the uri is null, with no
        // preview URL check.
        if (uri == null)
            STWAttachmentManager.getInstance().retryDownloadAttachmentThumbnail(getContext(), attachmentNews.getAttachmentId(), new NewsSendThumbnailCallback(this));

    }
}
