/*
 * Static bitmap helpers. Resources and drawables become bitmaps through getBitmapFromResource,
 * getBitmapFromDrawable and drawableToBitmap, and URIs are decoded. Bitmaps are reshaped by
 * thumbnail cropping, scaling, rotating, and masking to circles or rounded corners. The masking
 * methods clear a new ARGB_8888 canvas, paint an opaque shape and draw the source over it with
 * SRC_IN, so only pixels inside the shape survive. readExifOrientation returns the raw EXIF code,
 * while getImageOrientation returns degrees, the form rotateBitmap takes. compressBitmap encodes
 * JPEG into memory and lowers the quality while the output is over a size bound.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Pair;
import android.util.TypedValue;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.template.security.SecureFile;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.res.DrawableLoader;
import androidx.exifinterface.media.ExifInterface;
import app.media.CountingOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BitmapUtil {

	public static float unsetValue = -100;

	/**
	 * The width is always the screen-metrics thumbnail width. The height follows the source aspect
	 * ratio but is clamped to the metrics' minimum and maximum, and extractThumbnail then scales
	 * and center-crops to exactly that size. Example: a 1000x500 source at width 300 gives height
	 * 150; with a minimum of 200 the height becomes 200 and the sides are cropped. A null bitmap
	 * returns null.
	 */
	public static Bitmap createThumbnail(Context context, Bitmap bitmap) {

		int width;
		int normalizedWidth;
		int maxSize;
		int minSize;

		if (bitmap == null)
			return null;

		normalizedWidth = ScreenMetrics.getInstance(context).thumbnailWidth;
		maxSize = ScreenMetrics.getInstance(context).thumbnailMaxHeight;
		minSize = ScreenMetrics.getInstance(context).thumbnailMinHeight;


		// Casting to double first makes 500/1000 give 0.5 rather than integer 0.
		double ratio = (double) bitmap.getHeight() / bitmap.getWidth();

		width = normalizedWidth;
		double height = ((double) width * ratio);

		if (height > maxSize) {
			height = maxSize;
		} else if (height < minSize) {
			height = minSize;
		}

		// create thumbnail
		Bitmap resultBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, (int) height);
		if(resultBitmap != null) {
			STWLoggerHelper.LOGGER.d(android.util.Pair.create("BitmapUtil", "getAttachmentBitmapThumbnail"), "APPLICATION", "scaler - output - dst-width: " + resultBitmap.getWidth() + ", dst-height: " + resultBitmap.getHeight());
		}
		return resultBitmap;
	}

	/** The bitmap of a resource id scaled to fit a square of the given size. */
	public static Bitmap getResizedBitmap(Context context, int resourceId, int size) {
		// If the resource yields a null bitmap, scaleToBounds passes the null through.
		return scaleToBounds(getBitmapFromResource(resourceId, context), size, size);
	}

	/**
	 * Get the bitmap of a resource id. The resource can either be a PNG or an XML.
	 */
	public static Bitmap getBitmapFromResource(int resourceId, Context context) {
		try {
			// Any exception on the drawable path falls back to inflating the id as a
			// VectorDrawableCompat. That includes the IllegalArgumentException for unsupported
			// types and the NullPointerException that getBitmapFromDrawable raises on a null
			// drawable.
			return getBitmapFromDrawable(DrawableLoader.getDrawable(context, resourceId));
		} catch (Exception ignore) {
			return drawableToBitmap(VectorDrawableCompat.create(context.getResources(), resourceId, context.getTheme()));
		}
	}
	/**
	 * Get the bitmap from VectorDrawableCompat.
	 */
	public static Bitmap drawableToBitmap(VectorDrawableCompat drawable) {
		// The drawable is rendered at its intrinsic pixel size. Bitmap.createBitmap throws if
		// either size is not positive, as for drawables without an intrinsic size (-1).
		Bitmap bmp=Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bmp);
		// A drawable's bounds default to empty, so without setBounds nothing would be drawn.
		drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
		drawable.draw(canvas);
		return bmp;
	}

	/**
	 * Get the tinted bitmap of a resource id. The resource can either be a PNG or an XML.
	 */
	public static Bitmap getTintedBitmap(Context context, int resourceId, int color) {
		Drawable drawable = DrawableLoader.getDrawable(context, resourceId);

		if(drawable == null) {
			return null;
		}

		// A color of 0 (fully transparent) means no tint, and the drawable is left unfiltered.
		if (color != 0) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}

		// BitmapDrawable.getBitmap returns the untinted pixels, so the filter only takes effect by
		// drawing into a new bitmap of the same size. For vectors, getBitmapFromDrawable draws
		// through a canvas, which applies the filter.
		if (color != 0 && drawable instanceof BitmapDrawable) {
			Bitmap source = ((BitmapDrawable) drawable).getBitmap();
			Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tinted);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return tinted;
		}

		// With color 0 and a BitmapDrawable, this hands back the drawable's own bitmap.
		return BitmapUtil.getBitmapFromDrawable(drawable);
	}


	/**
	 * The drawable is cast in turn to BitmapDrawable, VectorDrawableCompat and the framework
	 * VectorDrawable, and each failed cast is logged before trying the next. A BitmapDrawable
	 * yields its own backing bitmap; vectors are rendered into a new bitmap at their intrinsic
	 * size. Any other type ends in IllegalArgumentException. A null drawable passes the first cast
	 * and then throws NullPointerException on getBitmap.
	 */
	public static Bitmap getBitmapFromDrawable(Drawable mydrawable) {
		Bitmap myBitmap; // To hold the new bitmap
		try {
			BitmapDrawable localBitmapDrawable;
			localBitmapDrawable = (BitmapDrawable) mydrawable;
			myBitmap = localBitmapDrawable.getBitmap();
		} catch (ClassCastException e) {
			STWLoggerHelper.LOGGER.d(android.util.Pair.create("BitmapUtil", "getBitmap"), "APPLICATION", "Cannot cast to BitmapDrawable");
			try {
				VectorDrawableCompat localVectorDrawableCompat;
				localVectorDrawableCompat = (VectorDrawableCompat) (mydrawable);
				myBitmap = BitmapUtil.drawableToBitmap(localVectorDrawableCompat);
			} catch (ClassCastException f) {
				STWLoggerHelper.LOGGER.d(android.util.Pair.create("BitmapUtil", "getBitmap"), "APPLICATION", "Cannot cast to VectorDrawableCompat");
				try {
					VectorDrawable vectorDrawable;
					vectorDrawable = (VectorDrawable) mydrawable;
					myBitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(myBitmap);
					vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					vectorDrawable.draw(canvas);
				} catch (ClassCastException g) {
					STWLoggerHelper.LOGGER.d(android.util.Pair.create("BitmapUtil", "getBitmap"), "APPLICATION", "Cannot cast to VectorDrawable");
					throw new IllegalArgumentException("Unsupported drawable type");
				}
			}
		}
		return myBitmap;
	}

	/**
	 * Loads a bitmap from some uri. If it starts with "file://" the returned
	 * file will be the original (no exif rotation done). Otherwise, the content
	 * resolver will be used to open the uri.
	 * 
	 * @return loaded bitmap null if an error occurs
	 */
	public static Bitmap loadBitmapFromUri(Context context, Uri uri) {

		// return null if no uri
		if (uri == null)
			return null;

		// prepare options for bitmap transformations
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 is requested so decoded images keep alpha and 8 bits per channel.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// local file
		if (uri.toString().startsWith("file://")) {
			File file = SecureFile.createSecureFile(uri.getPath());
			if (null != file) {
				return BitmapFactory.decodeFile(file.getPath(), options);
			} else {
				return null;
			}

		} else {
			Bitmap bitmap = null;
			InputStream open = null;
			// Only FileNotFoundException is caught. Other exceptions from opening or decoding
			// propagate after the finally block runs, and a null from decodeStream is returned as
			// is.
			try {
				open = context.getContentResolver().openInputStream(uri);

				if (open != null) {
					bitmap = BitmapFactory.decodeStream(open, null, options);
					// The stream is closed whether decoding returns or throws; a
					// FileNotFoundException from opening yields null.
					return bitmap;
				}
			} catch (FileNotFoundException e) {
			} finally {
				FileUtil.closeQuietly(open);
			}
			// This is reached when openInputStream returned null or opening threw
			// FileNotFoundException.
			return null;
		}
	}

	/**
	 * Generate a circular bitmap image
	 * 
	 * @param bitmap
	 *            is the input bitmap
	 * @return circular image
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		// The circle's center is the integer half of the width and height, and its radius is half
		// the width. A square input therefore gets its inscribed circle, for example center
		// (50,50) and radius 50 for 101x101. On other shapes the radius still comes from the width
		// only.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// Clearing to transparent first leaves everything outside the circle transparent.
		canvas.drawARGB(0, 0, 0, 0);
		// With SRC_IN only the shape's alpha matters. This opaque gray keeps the source pixels at
		// full strength, and its color never shows.
		paint.setColor(0xff424242);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect serves as source and destination, so the bitmap is drawn 1:1.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Read the exif orientation of an image.
	 * 
	 * @param stream input stream
	 * @return the exif orientation code (3, 6 or 8), or 0 otherwise
	 */
	public static int readExifOrientation(InputStream stream) {

		//exif orientation markers
		final int ORIENTATION_180 = 3;
		final int ORIENTATION_90 = 6;
		final int ORIENTATION_270 = 8;

		// 0 is the result when the stream can't be parsed, when the size tags are missing, or when
		// the code is anything but 3, 6 or 8.
		int orientation = 0;

		// read exif orientation
		try {
			// ExifInterface reads from the stream, so its position advances; the stream stays open
			// for the caller to close.
			ExifInterface r = new ExifInterface(stream);
			// Both tags must be nonzero, so an image whose EXIF lacks them reports 0 even if it
			// carries an orientation tag.
			boolean hasResolution = r.getAttributeInt("ImageWidth", 0) != 0 && r.getAttributeInt("ImageLength", 0) != 0;
			if (hasResolution) {
				int exif_orientation = r.getAttributeInt("Orientation", 0);
				switch (exif_orientation) {
					case ORIENTATION_180:
						orientation = ORIENTATION_180;
						break;
					case ORIENTATION_90:
						orientation = ORIENTATION_90;
						break;
					case ORIENTATION_270:
						orientation = ORIENTATION_270;
						break;
				}
			}
		} catch (IOException e) {
			STWLoggerHelper.LOGGER.e(android.util.Pair.create("BitmapUtil", "getExifOrientation"), "APPLICATION", "Error = " + e.toString());
		}

		return orientation;

	}
	
	/**
	 * Converts EXIF codes to the degrees rotateBitmap takes: 6 to 90, 8 to 270 and 3 to 180. A
	 * missing tag defaults to 1 and becomes 0, as do mirrored or unknown codes. Any exception,
	 * such as from an unreadable path, is swallowed and leaves 0.
	 */
	public static int getImageOrientation(String path) {
		int imageOrientation = 0;
		try {
			ExifInterface exifReader = new ExifInterface(path);
			String statusExif = "Orientation";
			imageOrientation = exifReader.getAttributeInt(statusExif, 1);

			try {
				STWLoggerHelper.LOGGER.d(android.util.Pair.create("BitmapUtil", "getImageOrientation"), "APPLICATION", "Orientation Exif Code : '" + imageOrientation + "'");
				switch (imageOrientation) {
					case 6:
						imageOrientation = 90;

						break;
					case 8:
						imageOrientation = 270;

						break;
					case 3:
						imageOrientation = 180;

						break;
					default:
						imageOrientation = 0;
						break;

					}
				} catch (Exception e) {
				}
		} catch (Exception e) {

		}
		STWLoggerHelper.LOGGER.d(android.util.Pair.create("BitmapUtil", "getImageOrientation"), "APPLICATION", "Orientation is " + imageOrientation);
		return imageOrientation;
		
		
		
	}

	/**
	 * Generate a rounded corner image
	 * 
	 * @param bitmap
	 *            is the input bitmap to round
	 * @param value
	 *            is the rounded corner value
	 * @return rounded corner image
	 */
	public static Bitmap roundCorners(int value, Bitmap bitmap) {
		// This uses the same mask technique with a rounded rectangle. value is in pixels and
		// serves as both the x and y corner radius, so 0 gives square corners.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = value;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Converts a bitmap to an image with rounded corners.
	 */
	public static Bitmap createBorderedRoundedBitmap(Context mContext, Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int borderColor = Color.WHITE;
		int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, mContext.getResources().getDisplayMetrics());
		// The corner radius is 5 dp in pixels, for example 15 px at density 3; the border width
		// converts 0 dp, which is 0 px.
		int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());

		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);

		// draw rounded rectangle using border color
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawARGB(0, 0, 0, 0);
		// Drawing the white rounded rectangle first and then the bitmap with SRC_IN keeps the
		// source only inside it, leaving the corners transparent.
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);

		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		return output;
	}

	/**
	 * Scale bitmap to specified width
	 * 
	 * @return bitmap
	 */
	public static Bitmap scaleToWidth(int width, Bitmap bitmap) {

		final int originalWidth = bitmap.getWidth();
		final int originalHeight = bitmap.getHeight();

		// create new matrix
		final Matrix matrix = new Matrix();

		// calculate the scale
		final float scaleWidth = (float) ((double) width / (double) originalWidth);
		// The vertical factor is the truncated target height divided by originalHeight, so the
		// output height is a whole pixel count rounded down. Example: 1000x333 to width 300 gives
		// 0.3 horizontally; the target height is (int) 99.9 = 99, so the vertical factor is 99/333
		// ≈ 0.2973.
		final float scaleHeight = (float) ((int) ((double) originalHeight / ((double) originalWidth / (double) width)) / (double) originalHeight);

		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
	}


	/**
	 * Scales the given bitmap to fit within the given bounds, keeping its aspect ratio.
	 *
	 * @param maxWidth      maximum width of the bitmap.
	 * @param maxHeight     maximum height of the bitmap.
	 * @param inputBitmap   bitmap to scale.
	 */
	public static Bitmap scaleToBounds(Bitmap inputBitmap, int maxWidth, int maxHeight) {
		Bitmap outputBitmap = null;

		if (inputBitmap != null) {
			// Taking the smaller ratio keeps both sides inside the box. Example: 400x200 into
			// 100x100 gives min(0.25, 0.5) = 0.25 and a 100x50 result, while a 50x50 input gets
			// factor 2 and is enlarged. Sizes are truncated, so 1000x2 into 100x100 gets height 0
			// and createScaledBitmap throws.
			float scalingFactor = Math.min(maxWidth / (float) inputBitmap.getWidth(), maxHeight / (float) inputBitmap.getHeight() );
			outputBitmap = Bitmap.createScaledBitmap(inputBitmap, (int) (inputBitmap.getWidth() * scalingFactor), (int) (inputBitmap.getHeight() * scalingFactor), true);
			STWLoggerHelper.LOGGER.d(new Pair("BitmapUtil", "scaleBitmapThumbnail"), "APPLICATION", "scaler - output - dst-width: " + outputBitmap.getWidth() + ", dst-height: " + outputBitmap.getHeight());
		}

		return outputBitmap;
	}

	public static Bitmap rotateBitmap (int rotation, Bitmap bitmap) {
		// rotate
		Bitmap output = bitmap;
		// Only positive angles rotate; 0 or a negative value returns the same bitmap object. A
		// 90-degree turn of 400x300 yields 300x400.
		if (rotation > 0) {
			STWLoggerHelper.LOGGER.d(new Pair("BitmapUtil", "rotateBitmapIfRequired"), "APPLICATION", "scaler - rotation: " + rotation);
			final Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		STWLoggerHelper.LOGGER.d(new Pair("BitmapUtil", "rotateBitmapIfRequired"), "APPLICATION", "scaler - output - width: " + bitmap.getWidth() + ", dst-height: " + bitmap.getHeight());

		return output;
	}

	/**
	 * Returns a CountingOutputStream over an in-memory buffer holding the last JPEG encoding, or
	 * null if encoding throws. Each retry discards the previous buffer and encodes the whole
	 * bitmap again. A null bitmap fails inside the try and gives null.
	 */
	public static CountingOutputStream compressBitmap(Context mContext, Bitmap pBitmap, boolean limitSize) {
		CountingOutputStream stream = null;

		if (limitSize) {

			// The limit arrives in MB and is multiplied in long arithmetic, so 10 MB is 10,485,760
			// bytes. A limit of 0 or less skips the loop and keeps the quality-100 encoding. This
			// call sits outside the try, so its exceptions propagate.
			final long maxSizeBytes = STWAttachmentManager.getInstance().getMessageAttachmentMaxSize(mContext) * 1024L * 1024L;
			int compression = 100;
			ByteArrayOutputStream compressResultByteArray = new ByteArrayOutputStream();
			stream = new CountingOutputStream((OutputStream) compressResultByteArray);

			try {

				pBitmap.compress(Bitmap.CompressFormat.JPEG, compression, stream);

				long length = stream.getCount();

				// Quality drops by 2 per retry, from 100 down to 2. After the quality-2 encoding
				// the loop breaks even if the output is still over the limit. Example: with a 1 MB
				// limit, if quality 100 gives 1.5 MB and 84 gives 0.95 MB, qualities 98 through 84
				// are tried and the 84 encoding is returned.
				while (maxSizeBytes > 0 && length > maxSizeBytes) {

					if (compression > 2) {
						compression -= 2;

						// free stream
						FileUtil.closeQuietly(compressResultByteArray);
						FileUtil.closeQuietly(stream);

						// create new stream again
						compressResultByteArray = new ByteArrayOutputStream();
						stream = new CountingOutputStream((OutputStream) compressResultByteArray);

						pBitmap.compress(Bitmap.CompressFormat.JPEG, compression, stream);
						length = stream.getCount();
					} else {
						break;
					}

				}
			} catch (Exception e) {
				FileUtil.closeQuietly(compressResultByteArray);
				FileUtil.closeQuietly(stream);
				STWLoggerHelper.LOGGER.e(new Pair("BitmapUtil", "resizeAndSaveBitmap"), "APPLICATION", "Exception : " + e.getMessage());
				return null;
			}

		} else {
			ByteArrayOutputStream compressResultByteArray = new ByteArrayOutputStream();
			stream = new CountingOutputStream((OutputStream) compressResultByteArray);
			try {

				// Without a limit the bitmap is encoded at 90, then 70, then 60, stopping once an
				// encoding is 7800 bytes or less; the quality-60 result is returned whatever its
				// size. Example: 12000 bytes at 90 and 8500 at 70 lead to the quality-60 encoding.
				pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

				if (stream.getCount() > 7800) {
					FileUtil.closeQuietly(compressResultByteArray);
					FileUtil.closeQuietly(stream);
					compressResultByteArray = new ByteArrayOutputStream();
					stream = new CountingOutputStream((OutputStream) compressResultByteArray);

					pBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				} else {
					return stream;
				}

				if (stream.getCount() > 7800) {
					FileUtil.closeQuietly(compressResultByteArray);
					FileUtil.closeQuietly(stream);
					compressResultByteArray = new ByteArrayOutputStream();
					stream = new CountingOutputStream((OutputStream) compressResultByteArray);

					pBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
				} else {
					return stream;
				}

			} catch (Exception e) {
				FileUtil.closeQuietly(compressResultByteArray);
				FileUtil.closeQuietly(stream);
				return null;
			}

		}

		return stream;
	}
}
