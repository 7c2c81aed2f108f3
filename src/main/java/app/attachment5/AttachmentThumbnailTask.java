/*
 * Handles the result of an image load for one of three kinds of view, chosen by the type given at
 * construction: 0 for a received GIF attachment view, 1 for a sent GIF attachment view, and any
 * other value for a link list item. For the GIF types, onLoaded takes a Pair of GifDrawable and
 * Bitmap, sizes the image view and shows the drawable; for links it takes a Bitmap. onLoadFailed
 * shows a fixed image or starts another thumbnail load through ThumbnailManager. The view passed
 * in must be of the class its type selects, or the casts throw.
 */
package app.attachment5;

import app.media3.ThumbnailManager;
import app.util.CommonUtil;
import app.util.ScreenMetrics;

import android.graphics.Bitmap;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.media3.LoadCallback;
import com.dormeren.smartms.ui.view.attachment.GifAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.GifAttachmentSendView;
import com.dormeren.smartms.ui.view.conversationMedia.LinksItemView;

import pl.droidsonroids.gif.GifDrawable;

public final class AttachmentThumbnailTask extends LoadCallback {
    /**
     * Chooses the branch in both callbacks; it must match the runtime class of view.
     */
    public final int type;
    public final ViewGroup view;

    public AttachmentThumbnailTask(ViewGroup viewGroup, int i) {
        super();
        this.type = i;
        this.view = viewGroup;
    }

    @Override
    public final void onLoadFailed() {
        // Runs when nothing was loaded. GIF views fall back to a fixed image when there is no
        // attachment or thumbnail URI; otherwise the thumbnail is loaded into the view's image.
        switch (this.type) {
            case 0:
                GifAttachmentReceiveView gifAttachmentReceiveView = (GifAttachmentReceiveView) this.view;
                if (gifAttachmentReceiveView.attachment == null || gifAttachmentReceiveView.attachment.getThumbnailUri() == null) {
                    gifAttachmentReceiveView.attachmentImage.setImageResource(2131231728);
                    return;
                } else {
                    // Reached only when both the attachment and its thumbnail URI are non-null;
                    // the URI is read again for this call.
                    ThumbnailManager.getInstance().loadAttachment(gifAttachmentReceiveView.getContext(), CommonUtil.findLifecycleOfView(gifAttachmentReceiveView), null, gifAttachmentReceiveView.attachment.getThumbnailUri(), gifAttachmentReceiveView.attachmentImage);
                    return;
                }
            case 1:
                GifAttachmentSendView gifAttachmentSendView = (GifAttachmentSendView) this.view;
                if (gifAttachmentSendView.attachment == null || gifAttachmentSendView.attachment.getThumbnailUri() == null) {
                    gifAttachmentSendView.attachmentImage.setImageResource(2131231728);
                    return;
                } else {
                    // Same fallback as the received case, but it uses the send view's attachment
                    // and image.
                    ThumbnailManager.getInstance().loadAttachment(gifAttachmentSendView.getContext(), CommonUtil.findLifecycleOfView(gifAttachmentSendView), null, gifAttachmentSendView.attachment.getThumbnailUri(), gifAttachmentSendView.attachmentImage);
                    return;
                }
            default:
                LinksItemView linksItemView = (LinksItemView) this.view;
                // Link items get a placeholder background and image; a later load's onLoaded replaces them with the
                // loaded bitmap.
                linksItemView.imageView.setBackgroundResource(2131230899);
                linksItemView.imageView.setImageResource(2131231198);
                return;
        }
    }

    @Override
    public final void onLoaded(Object obj) {
        switch (this.type) {
            case 0:
                // For GIF types the loaded value is a Pair: first the GifDrawable to play, second
                // an optional Bitmap whose size sets the image's size.
                Pair pair = (Pair) obj;
                GifAttachmentReceiveView gifAttachmentReceiveView = (GifAttachmentReceiveView) this.view;
                // If the view has no image child, nothing is changed and the drawable is not
                // stored.
                if (gifAttachmentReceiveView.attachmentImage != null) {
                    // The drawable is stored on the view before the recycle check, so a null or
                    // recycled drawable still replaces the view's previous one.
                    gifAttachmentReceiveView.gifDrawable = (GifDrawable) pair.first;
                    Bitmap bitmap = (Bitmap) pair.second;
                    if (!(gifAttachmentReceiveView.gifDrawable == null || gifAttachmentReceiveView.gifDrawable.isRecycled())) {
                        if (bitmap != null) {
                            // With a bitmap, the image is laid out at the bitmap's pixel size; for
                            // example, a 480x270 bitmap gives a 480x270 box.
                            gifAttachmentReceiveView.attachmentImage.setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                        } else {
                            // Without a bitmap, the width is the full screen width from
                            // ScreenMetrics. The height is the GIF's intrinsic height read as dp
                            // (unit 1 is TypedValue.COMPLEX_UNIT_DIP) and converted to pixels; for
                            // example, 120 at density 2.0 gives 240 px.
                            gifAttachmentReceiveView.attachmentImage.setLayoutParams(new FrameLayout.LayoutParams(ScreenMetrics.getInstance(gifAttachmentReceiveView.getContext()).width, (int) TypedValue.applyDimension(1, (float) gifAttachmentReceiveView.gifDrawable.getIntrinsicHeight(), gifAttachmentReceiveView.getContext().getResources().getDisplayMetrics())));
                        }
                        // CENTER_CROP fills the chosen box and trims whichever side of the
                        // drawable overflows it.
                        gifAttachmentReceiveView.attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        gifAttachmentReceiveView.attachmentImage.setImageDrawable(gifAttachmentReceiveView.gifDrawable);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Pair pair2 = (Pair) obj;
                GifAttachmentSendView gifAttachmentSendView = (GifAttachmentSendView) this.view;
                if (gifAttachmentSendView.attachmentImage != null) {
                    // Same storing, recycle check and sizing as the received case, applied to the
                    // send view.
                    gifAttachmentSendView.gifDrawable = (GifDrawable) pair2.first;
                    Bitmap bitmap2 = (Bitmap) pair2.second;
                    if (!(gifAttachmentSendView.gifDrawable == null || gifAttachmentSendView.gifDrawable.isRecycled())) {
                        if (bitmap2 != null) {
                            gifAttachmentSendView.attachmentImage.setLayoutParams(new FrameLayout.LayoutParams(bitmap2.getWidth(), bitmap2.getHeight()));
                        } else {
                            gifAttachmentSendView.attachmentImage.setLayoutParams(new FrameLayout.LayoutParams(ScreenMetrics.getInstance(gifAttachmentSendView.getContext()).width, (int) TypedValue.applyDimension(1, (float) gifAttachmentSendView.gifDrawable.getIntrinsicHeight(), gifAttachmentSendView.getContext().getResources().getDisplayMetrics())));
                        }
                        gifAttachmentSendView.attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        gifAttachmentSendView.attachmentImage.setImageDrawable(gifAttachmentSendView.gifDrawable);
                        return;
                    }
                    return;
                }
                return;
            default:
                // For link items the loaded value is a plain Bitmap, shown as is.
                Bitmap bitmap3 = (Bitmap) obj;
                LinksItemView linksItemView = (LinksItemView) this.view;
                linksItemView.imageView.setImageBitmap(bitmap3);
                // Clears the placeholder background an earlier onLoadFailed set, so only the bitmap shows.
                linksItemView.imageView.setBackgroundColor(0);
                return;
        }
    }
}
