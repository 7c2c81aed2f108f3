package app.imageloader;

import app.imagecache.ImageCachePolicy;

import app.imagerequest.ImageLoadCallback;
import app.imagerequest.ImageLoadRequest;

import app.transform.BlurTransformation;
import app.transform.ImageTransform;
import app.transform.RoundedCornersTransformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import coil.Coil;
import coil.request.CachePolicy;
import coil.request.Disposable;
import coil.request.ImageRequest;
import coil.size.Scale;
import coil.target.Target;
import coil.transform.Transformation;
import coil.transition.CrossfadeTransition;
import coil.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/** Converts an ImageLoadRequest into the image loader's own request. */
public final class ImageRequestConverter {

    public static final ImageRequestConverter INSTANCE = new ImageRequestConverter();

    /** The one converter (same as INSTANCE), under the names callers use. */
    public static final ImageRequestConverter instance = INSTANCE;

    public static ImageRequestConverter getInstance() {
        return INSTANCE;
    }

    public static CachePolicy toCachePolicy(ImageCachePolicy policy) {
        int ordinal = policy.ordinal();
        // Ordinal 0 maps to ENABLED, 1 to READ_ONLY, 2 to WRITE_ONLY and 3 to DISABLED; anything
        // above 3 throws.
        if (ordinal != 0) {
            if (ordinal > 3) {
                throw new NoWhenBranchMatchedException();
            }
            return ordinal != 1 ? ordinal != 2 ? CachePolicy.DISABLED : CachePolicy.WRITE_ONLY : CachePolicy.READ_ONLY;
        }
        return CachePolicy.ENABLED;
    }

    /** The request converted by the shared converter (static form of toRequest). */
    public static Disposable load(ImageLoadRequest request) {
        return INSTANCE.toRequest(request);
    }

    /** Builds the request, hands it to the image loader and returns the handle that disposes of it. */
    public final Disposable toRequest(ImageLoadRequest request) {
        Context context = request.context;
        ImageRequest.Builder builder = new ImageRequest.Builder(context);
        builder.data(request.data);
        Drawable placeholder = request.placeholderDrawable;
        if (placeholder != null) {
            // A drawable placeholder wins over a resource id.
            builder.placeholder(placeholder);
        } else {
            Integer placeholderRes = request.placeholderRes;
            if (placeholderRes != null) {
                builder.placeholder(placeholderRes);
            }
        }
        Drawable errorDrawable = request.errorDrawable;
        // Same precedence as the placeholder: the error drawable overrides the error resource id.
        if (errorDrawable != null) {
            builder.error(errorDrawable);
        } else {
            Integer errorRes = request.errorRes;
            if (errorRes != null) {
                builder.error(errorRes);
            }
        }
        ImageView imageView = request.target;
        if (imageView != null) {
            builder.target(imageView);
        }
        ImageLoadCallback callback = request.loaderListener;
        if (callback != null) {
            // The callback takes the image in place of a view.
            builder.target(new Target() {
                @Override
                public void onStart(Drawable placeholder) {
                    callback.onStart(placeholder);
                }

                @Override
                public void onError(Drawable error) {
                    callback.onError(error);
                }

                @Override
                public void onSuccess(Drawable result) {
                    callback.onSuccess(result);
                }
            });
        }
        Bitmap.Config bitmapConfig = request.bitmapConfig;
        if (bitmapConfig != null) {
            builder.bitmapConfig(bitmapConfig);
        }
        ImageCachePolicy memoryPolicy = request.memoryCachePolicy;
        if (memoryPolicy != null) {
            builder.memoryCachePolicy(toCachePolicy(memoryPolicy));
        }
        ImageCachePolicy diskPolicy = request.diskCachePolicy;
        if (diskPolicy != null) {
            builder.diskCachePolicy(toCachePolicy(diskPolicy));
        }
        List<ImageTransform> transformations = request.transformations;
        List<Transformation> loaderTransformations = new ArrayList<>();
        for (ImageTransform transformation : transformations) {
            // Blur transformations are dropped here and never reach the loader; rounded corners
            // (radius 7) become the loader's rounded corners, and any other type throws.
            if (transformation instanceof BlurTransformation) {
                continue;
            }
            if (!(transformation instanceof RoundedCornersTransformation)) {
                throw new NoWhenBranchMatchedException();
            }
            loaderTransformations.add(new coil.transform.RoundedCornersTransformation(7.0f));
        }
        builder.transformations(loaderTransformations);

        // A crossfade lasts 100 ms; without it there is no transition.
        int duration = request.crossfade ? 100 : 0;
        builder.transitionFactory(duration > 0 ? new CrossfadeTransition.Factory(duration, false) : Transition.Factory.NONE);
        builder.allowHardware(request.allowHardware);
        switch (request.scaleMode) {
            case FIT:
                builder.scale(Scale.FIT);
                break;
            case FILL:
                builder.scale(Scale.FILL);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        Number width = request.width;
        // An explicit size is applied only when both width and height are set; a lone width is
        // ignored.
        if (width != null) {
            Number height = request.height;
            if (height != null) {
                builder.size(width.intValue(), height.intValue());
            }
        }
        ImageRequest imageRequest = builder.build();
        // The built request is enqueued on the loader for this context; the handle lets the
        // caller dispose of it.
        return Coil.imageLoader(context).enqueue(imageRequest);
    }
}
