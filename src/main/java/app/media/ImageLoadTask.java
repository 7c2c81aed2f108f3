/*
 * Loads a contact bitmap off the main thread for an ImageView: doInBackground takes the URL from
 * the first parameter, reuses the loader's lruBitmaps entry or loads a local file or a system
 * contact icon, and onPostExecute caches the result and shows it. The view and lifecycle are held
 * weakly so a pending task does not keep them alive.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import app.storage2.AppStorage;
import app.task.BaseAsyncTask;
import core.SdkEnvironment;

public final class ImageLoadTask extends BaseAsyncTask {

    public final WeakReference<ImageView> imageViewRef;
    public final WeakReference<androidx.lifecycle.Lifecycle> lifecycleOwnerRef;
    /**
     * Written in doInBackground and read in onPostExecute as the cache key.
     */
    public String url;

    public ImageLoadTask(ContactImageLoader imageLoader, androidx.lifecycle.Lifecycle lifecycleOwner, ImageView imageView) {
        super(imageLoader, 1);
        this.imageViewRef = new WeakReference<>(imageView);
        this.lifecycleOwnerRef = new WeakReference<>(lifecycleOwner);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] types = (String[])params;
        this.url = types[0];
        Object loader = null;


        // With the loader gone or the lifecycle inactive nothing is loaded and the result stays
        // null.
        if(this.reference.get() != null && ContactImageLoader.isActive(lifecycleOwnerRef.get())) {
            Bitmap bitmap;
            if((bitmap = (Bitmap) ((ContactImageLoader) this.reference.get()).lruBitmaps.get(this.url)) == null){
                Context context = SdkEnvironment.sdkState.context;
                String path = this.url;
                if (!StringUtil.isBlank(path)) {
                    if (AppStorage.isLocalPath(path)) {
                        bitmap = ContactImageLoader.loadBitmapFromPath(path);
                    } else {
                        bitmap = ContactImageLoader.getContactIconFromSystem(context, Uri.parse(path));
                    }
                } else {
                    bitmap = null;
                }
            }

            loader = bitmap;


        }

        return loader;
    }

    @Override
    public final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap)result;
        // A cancelled task discards its bitmap, so nothing is cached or shown.
        if(this.isCancelled()) {
            bitmap = null;
        }

        if(ContactImageLoader.isActive(lifecycleOwnerRef.get()) && this.reference.get() != null && this.imageViewRef != null && bitmap != null) {
            synchronized(((ContactImageLoader) this.reference.get()).lruBitmaps) {
                ((ContactImageLoader) this.reference.get()).lruBitmaps.put(this.url, bitmap);
            }

            ImageView imageView = imageViewRef.get();
            // Only the task the view currently points to may set the image, so a view reused for
            // another URL keeps its newer request's picture.
            if(ContactImageLoader.isActive(lifecycleOwnerRef.get()) && this == ContactImageLoader.getBitmapWorkerTask(imageView)) {
                if(imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }

            }
        }
    }
}
