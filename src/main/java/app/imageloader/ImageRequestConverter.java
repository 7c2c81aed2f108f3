package app.imageloader;

import D2.b_2;
import D2.i_2;
import D2.j_2;

import E2.e_2;
import E2.g_2;
import E2.h_2;

import H2.d_2;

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

import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate;
import com.dormeren.smartms.lib.core.data.provider.CloseableReferenceFactory;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import rm.H_2;

/** Converts an ImageLoadRequest into the image loader's own request. */
public final class ImageRequestConverter {

    public static final ImageRequestConverter INSTANCE = new ImageRequestConverter();

    /** The one converter (same as INSTANCE), under the names callers use. */
    public static final ImageRequestConverter instance = INSTANCE;

    public static ImageRequestConverter getInstance() {
        return INSTANCE;
    }

    public static b_2 toCachePolicy(ImageCachePolicy policy) {
        int ordinal = policy.ordinal();
        // Ordinal 0 maps to ENABLED, 1 to READ_ONLY, 2 to WRITE_ONLY and 3 to DISABLED; anything
        // above 3 throws.
        if (ordinal != 0) {
            if (ordinal > 3) {
                throw new NoWhenBranchMatchedException();
            }
            return ordinal != 1 ? ordinal != 2 ? b_2.DISABLED : b_2.WRITE_ONLY : b_2.READ_ONLY;
        }
        return b_2.ENABLED;
    }

    /** The request converted by the shared converter (static form of toRequest). */
    public static CloseableReferenceFactory load(ImageLoadRequest request) {
        return INSTANCE.toRequest(request);
    }

    /** Builds the request, hands it to the image loader and wraps the returned handle. */
    public final CloseableReferenceFactory toRequest(ImageLoadRequest request) {
        Context context = request.context;
        i_2 builder = new i_2(context);
        builder.c = request.data;
        Drawable placeholder = request.placeholderDrawable;
        if (placeholder != null) {
            // A drawable placeholder wins over a resource id; the id is reset to 0 so only one
            // source stays set.
            builder.E = placeholder;
            builder.D = 0;
        } else {
            Integer placeholderRes = request.placeholderRes;
            if (placeholderRes != null) {
                builder.D = placeholderRes;
                builder.E = null;
            }
        }
        Drawable errorDrawable = request.errorDrawable;
        // Same precedence as the placeholder: the error drawable overrides the error resource id.
        if (errorDrawable != null) {
            builder.G = errorDrawable;
            builder.F = 0;
        } else {
            Integer errorRes = request.errorRes;
            if (errorRes != null) {
                builder.F = errorRes;
                builder.G = null;
            }
        }
        ImageView imageView = request.imageView;
        if (imageView != null) {
            builder.b(imageView);
        }
        ImageLoadCallback callback = request.listener;
        if (callback != null) {
            builder.d = new ProviderDelegate(callback);
            // These three fields are cleared whenever the listener or the size changes.
            builder.M = null;
            builder.N = null;
            builder.O = null;
        }
        Bitmap.Config bitmapConfig = request.bitmapConfig;
        if (bitmapConfig != null) {
            builder.h = bitmapConfig;
        }
        ImageCachePolicy memoryPolicy = request.memoryCachePolicy;
        if (memoryPolicy != null) {
            builder.v = toCachePolicy(memoryPolicy);
        }
        ImageCachePolicy diskPolicy = request.diskCachePolicy;
        if (diskPolicy != null) {
            builder.u = toCachePolicy(diskPolicy);
        }
        List<ImageTransform> transformations = request.transformations;
        ArrayList metroImageTransformations = new ArrayList();
        for (ImageTransform transformation : transformations) {
            G2.b_2 coilNot;
            // Blur transformations are dropped here and never reach the loader; rounded corners
            // become a new G2.b_2, and any other type throws.
            if (transformation instanceof BlurTransformation) {
                coilNot = null;
            } else {
                if (!(transformation instanceof RoundedCornersTransformation)) {
                    throw new NoWhenBranchMatchedException();
                }
                coilNot = new G2.b_2();
            }
            if (coilNot != null) {
                metroImageTransformations.add(coilNot);
            }
        }
        builder.m = H_2.b0(metroImageTransformations);

        // A circle crop becomes a radius of 100; without it the radius is 0 and the d_2.a default
        // is used.
        int radius = request.circleCrop ? 100 : 0;
        builder.n = radius > 0 ? new H2.a_2(radius) : d_2.a;
        builder.r = request.crossfade;
        int scaleOrdinal = request.scaleType.ordinal();
        // Only two scale types are handled: ordinal 0 gives FILL and 1 gives FIT.
        if (scaleOrdinal > 1) {
            throw new NoWhenBranchMatchedException();
        }
        builder.L = scaleOrdinal != 0 ? g_2.FIT : g_2.FILL;

        Number width = request.width;
        // An explicit size is applied only when both width and height are set; a lone width is
        // ignored.
        if (width != null) {
            int widthValue = width.intValue();
            Number height = request.height;
            if (height != null) {
                int heightValue = height.intValue();
                E2.a_2 widthDimension = new E2.a_2(widthValue);
                E2.a_2 heightDimension = new E2.a_2(heightValue);
                h_2 size = new h_2(widthDimension, heightDimension);
                builder.K = new e_2(size);
                builder.M = null;
                builder.N = null;
                builder.O = null;
            }
        }
        j_2 imageRequest = builder.a();
        // The built request is enqueued on the loader for this context, and the returned handle is
        // wrapped so the caller can dispose it.
        D2.e_2 disposable = ((t2.k_2) t2.a_2.a(context)).b(imageRequest);
        return new CloseableReferenceFactory(disposable, 13);
    }
}
