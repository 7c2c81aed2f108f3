/*
 * Binds a link attachment to a row. The link icon is shown first as a placeholder. For attachment
 * type 12, a thumbnail is then requested and the title and URL text are filled in from
 * LinkAttachment. The thumbnail is taken from ThumbnailManager's bitmap cache when present, or
 * else loaded by a BitmapLoadTask on TaskExecutor. Either way the result reaches the row through
 * an AttachmentThumbnailTask callback built on this view.
 */
package com.dormeren.smartms.ui.view.conversationMedia;

import app.util.CommonUtil;

import app.timer.TaskExecutor;

import app.attachment5.AttachmentThumbnailTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;

import app.media3.BitmapLoadTask;
import app.media3.ThumbnailManager;

public class LinksItemView extends BaseMediaItemView {

    public TextView titleView;
    public TextView linkView;

    public LinksItemView(Context context) {
        super(context);
    }

    public LinksItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinksItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initView() {
        View root = View.inflate(getContext(), R.layout.item_link, this);
        checkBox = root.findViewById(R.id.checkbox);
        imageView = root.findViewById(R.id.image);
        titleView = root.findViewById(R.id.text_title);
        linkView = root.findViewById(R.id.text_link);
    }

    @Override
    public void setAttachment(BaseAttachment attachment) {
        if (attachment == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MediaItemView", "setAttachment"), "MESSAGE", "attachment is null");
            return;
        }
        this.attachment = attachment;
        // The placeholder background and icon are set on every bind, before the type check. A
        // reused row therefore never keeps the previous attachment's thumbnail while a new one
        // loads or fails.
        imageView.setBackgroundResource(R.drawable.background_link_image);
        imageView.setImageResource(R.drawable.ic_link);
        switch (attachment.getAttachmentType()) {
            case 12:
                STWLoggerHelper.LOGGER.w(Pair.create("MediaItemView", "setAttachment path"), "MESSAGE", "ThumbnailPath:" + attachment.getThumbnailPath());
                // 5 dp is converted to pixels and passed to the load task as its size argument. At
                // a density of 2.0 this gives 10 px.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
                ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
                Context context = getContext();
                Lifecycle lifecycle = CommonUtil.findLifecycle(getContext());
                Uri thumbnailUri = attachment.getThumbnailUri();
                AttachmentThumbnailTask callback = new AttachmentThumbnailTask(this, 2);
                // Without a thumbnail URI, the callback's failure path runs immediately and
                // nothing is loaded.
                if (thumbnailUri == null) {
                    STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "loadMediaAttachment"), "APPLICATION", "URIs argument are null");
                    callback.onLoadFailed();
                } else if (ThumbnailManager.isLifecycleActive(lifecycle)) {
                    // use the cached thumbnail if present, otherwise load it in background
                    Bitmap bitmap = (Bitmap) thumbnailManager.bitmapCache.getCachedObject(thumbnailUri.getPath());
                    if (bitmap != null) {
                        callback.onLoaded(bitmap);
                    } else if (ThumbnailManager.isLifecycleActive(lifecycle)) {
                        // The background load is queued only while the lifecycle is active. When
                        // it is not, the row keeps the placeholder icon.
                        TaskExecutor.execute(new BitmapLoadTask(context, thumbnailManager, lifecycle, thumbnailUri, size, callback));
                    }
                }
                // Title and link text are set whatever happens to the thumbnail. Type 12
                // attachments must be LinkAttachment instances for these casts to succeed.
                titleView.setText(((LinkAttachment) attachment).getTitle());
                linkView.setText(((LinkAttachment) attachment).getLink());
                break;
        }
    }

}
