/*
 * Holds the paints and shadow colors used for drawing shadows. applyShadowColor derives three
 * alpha variants of one color and gives the first to ambientPaint. The constructor starts with
 * opaque black.
 */
package shadow;

import androidx.core.graphics.ColorUtils;

import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPainter {
  /**
   * The color arrays start zero-filled, and this code does not fill them.
   */
  public static final int[] ambientColors = new int[3];
  public static final float[] ambientPositions =
      new float[] {
        0f, .5f, 1f
      };
  public static final int[] spotColors = new int[4];
  public static final float[] spotPositions =
      new float[] {
        0f, 0f, .5f, 1f
      };
  public final Path shadowPath = new Path();
  public final Paint clearPaint = new Paint();
  public final Paint ambientPaint = new Paint();
  public final Paint fillPaint;
  public final Paint blurPaint;

  public int shadowColor;
  public int keyShadowColor;
  public int ambientShadowColor;

  public ShadowPainter() {
    // It is safe to call this before fillPaint is assigned, because it touches only ambientPaint,
    // which is set up at its declaration.
    applyShadowColor(0xFF000000);
    clearPaint.setColor(0x00000000);
    fillPaint = new Paint(Paint.DITHER_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    // The copy constructor gives blurPaint the same dither flag and fill style as fillPaint.
    blurPaint = new Paint(fillPaint);
  }

  public final void applyShadowColor(int color) {
    // The alphas are 68, 20 and 0. For example, black 0xFF000000 gives 0x44000000, 0x14000000 and
    // 0x00000000.
    shadowColor = ColorUtils.setAlphaComponent(color, 68);
    keyShadowColor = ColorUtils.setAlphaComponent(color, 20);
    ambientShadowColor = ColorUtils.setAlphaComponent(color, 0);
    ambientPaint.setColor(shadowColor);
  }
}
