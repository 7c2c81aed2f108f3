package app.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class CropImageOptions {

    /**
     * The shape of the cropper window
     */
    public CropShape cropShape;

    /**
     * The thickness of the line the crop window edges and the outer area will be drawn into
     */
    public float borderStrokeWidth;

    public float cornerLength;

    /**
     * guidelines state the mode of guidelines line drawing
     */
    public CropGuidelines guidelines;

    /**
     * image scale type to use when initial setting the cropping rectangle
     */
    public CropScaleType scaleType;

    public boolean showCropOverlay;

    /**
     * if to show the guideline lines in the middle of the crop rectangle
     */
    public boolean showGuidelines;

    /**
     * if to allow rotation during cropping
     */
    public boolean allowRotation;

    /**
     * is flipping enabled
     */
    public boolean allowFlip;

    /**
     * the max zoom allowed during cropping
     */
    public int maxZoom;

    public float minCropResultRatio;

    public boolean fixAspectRatio;

    public int aspectRatioX;

    public int aspectRatioY;

    public float borderCornerThickness;

    public int guidelineColor;

    public float guidelineStrokeWidth;

    public float cornerOffset;

    public float handleSize;

    public int cropFrameColor;

    public float borderLineThickness;

    public int borderColor;

    public int overlayColor;

    /**
     * minimum cropping window width
     */
    public int minCropWidth;

    /**
     * minimum cropping window height
     */
    public int minCropHeight;

    /**
     * minimum cropping result window width when saving
     */
    public int minCropResultWidth;

    /**
     * minimum cropping window height when saving
     */
    public int minCropResultHeight;

    /**
     * maximum cropping result window width when saving
     */
    public int maxCropResultWidth;

    /**
     * maximum cropping window height when saving
     */
    public int maxCropResultHeight;

    /**
     * The quality(0-100) of the cropped image
     */
    public final int outputQuality;

    public boolean autoZoomEnabled;

    public boolean multiTouchEnabled;

    public CropImageOptions() {

        // Uses the system display metrics, not the activity's, so dp sizes follow the device
        // default density.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        cropShape = CropShape.RECTANGLE;
        // dp values become pixels; 3 dp at density 2.0 gives 6 px.
        borderStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        guidelines = CropGuidelines.ON_TOUCH;
        scaleType = CropScaleType.FIT_CENTER;
        showCropOverlay = true;
        showGuidelines = true;
        allowRotation = true;
        allowFlip = false;
        maxZoom = 4;
        minCropResultRatio = 0.1f;
        fixAspectRatio = false;
        aspectRatioX = 1;
        aspectRatioY = 1;
        borderCornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        // An alpha of 170 out of 255 makes the white about 67 percent opaque.
        guidelineColor = Color.argb(170, 255, 255, 255);
        guidelineStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        cornerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        handleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
        cropFrameColor = Color.WHITE;
        borderLineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        borderColor = Color.argb(170, 255, 255, 255);
        // An alpha of 119 out of 255 makes the black about 47 percent opaque.
        overlayColor = Color.argb(119, 0, 0, 0);
        // Truncated to whole pixels; 42 dp at density 1.5 gives 63 px.
        minCropWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, dm);
        minCropHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, dm);
        minCropResultWidth = 40;
        minCropResultHeight = 40;
        maxCropResultWidth = 99999;
        maxCropResultHeight = 99999;
        Uri saveUri = Uri.EMPTY;
        Bitmap.CompressFormat saveCompressFormat = Bitmap.CompressFormat.JPEG;
        // outputQuality is final, so 90 is the only value this class holds.
        outputQuality = 90;
        autoZoomEnabled = false;
        multiTouchEnabled = false;
    }
}
