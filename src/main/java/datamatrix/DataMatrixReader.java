/*
 * Finds a Data Matrix symbol in an image and decodes it with one shared decoder. When a
 * PURE_BARCODE hint is given, extractPureBits samples an unrotated grid directly from the bit
 * matrix's black bounds. Otherwise the vertices from a C_2 built on the matrix are reordered, a
 * fourth corner is estimated and chosen, the grid size is measured and rounded up to even counts,
 * and the matrix is sampled into a square or rectangular grid. Both paths feed decoder.k, and d
 * wraps that output, the corner points and the DATA_MATRIX format into a g_2 with optional
 * metadata.
 */
package datamatrix;

import A6.C_2;

import O7.c_2;

import com.google.zxing.NotFoundException;

import fa.f_2;
import fa.g_2;
import fa.h_2;
import fa.i_2;

import java.util.EnumMap;
import java.util.List;

import geometry.d_2;

import app.attachment7.b_2;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 *
 */
public final class DataMatrixReader implements f_2 {

  /**
   * Shared empty array reported as the points of a pure-barcode decode, because that path locates
   * no corners.
   */
  public static final i_2[] NO_POINTS = new i_2[0];

  /**
   * One decoder instance reused by every call; both branches of d pass their sampled bits to its k
   * method.
   */
  public final b_2 decoder = new b_2(22);

  @Override
  public void b() {
    // do nothing
  }

  /**
   * Passes null hints, so the PURE_BARCODE test fails and the corner-based branch always runs.
   */
  @Override
  public g_2 c(wd.a_2 image) {
    return d(image, null);
  }

  /**
   * Locates and decodes a Data Matrix code in an image.
   */
  @Override
  public g_2 d(wd.a_2 image, EnumMap hints) {
    // Any Throwable raised inside, NotFoundException included, is rethrown unchanged through
    // sneakyThrow, so d declares no checked exception.
    try {
      d_2 decoderResult;
      i_2[] points;
      // Only the presence of the PURE_BARCODE key counts; its mapped value is never read.
      if (hints != null && hints.containsKey(fa.b_2.PURE_BARCODE)) {
        la.b_2 bits = extractPureBits(image.e());
        decoderResult = decoder.k(bits);
        points = NO_POINTS;
      } else {
        la.b_2 matrix = image.e();
        Ie.d_2 loader = new Ie.d_2();
        loader.a = matrix;
        loader.b = new C_2(matrix);
        // vertices[3] is taken before vertices[2], so the four sides measured next are
        // points0-points1, points1-points2, points2-points3 and points3-points0.
        i_2[] vertices = ((C_2) loader.b).b();
        i_2 points0 = vertices[0];
        i_2 points1 = vertices[1];
        i_2 points2 = vertices[3];
        i_2 points3 = vertices[2];
        int dimensionTop = loader.n(points0, points1);
        int dimensionRight = loader.n(points1, points2);
        int dimensionBottom = loader.n(points2, points3);
        int dimensionLeft = loader.n(points3, points0);

        // Rotate the corners so that the side with the fewest transitions comes first.
        i_2[] corners = new i_2[] {points3, points0, points1, points2};

        // Example: top 10, right 8, bottom 12, left 9. The first test starts the order at points0
        // and lowers dimensionTop to 8. Because 8 is not above 12, dimensionBottom becomes 8.
        // Because 8 is not above 9, the order stays points0 to points3.
        if (dimensionTop > dimensionRight) {
          corners[0] = points0;
          corners[1] = points1;
          corners[2] = points2;
          corners[3] = points3;
          dimensionTop = dimensionRight;
        }
        if (dimensionTop > dimensionBottom) {
          corners[0] = points1;
          corners[1] = points2;
          corners[2] = points3;
          corners[3] = points0;
        } else {
          dimensionBottom = dimensionTop;
        }
        if (dimensionBottom > dimensionLeft) {
          corners[0] = points2;
          corners[1] = points3;
          corners[2] = points0;
          corners[3] = points1;
        }

        i_2 ptx0 = corners[0];
        i_2 ptx1 = corners[1];
        i_2 ptx2 = corners[2];
        i_2 ptx3 = corners[3];

        // figure out which way to go
        int dimT = (loader.n(ptx0, ptx3) + 1) * 4;
        i_2 bL = Ie.d_2.m(ptx1, ptx2, dimT);
        i_2 tR = Ie.d_2.m(ptx2, ptx1, dimT);
        // The order is kept when loader.n from bL to ptx0 is smaller than from tR to ptx3;
        // otherwise it rotates one place so that ptx1 comes first.
        if (loader.n(bL, ptx0) < loader.n(tR, ptx3)) {
          corners[0] = ptx0;
          corners[1] = ptx1;
          corners[2] = ptx2;
          corners[3] = ptx3;
        } else {
          corners[0] = ptx1;
          corners[1] = ptx2;
          corners[2] = ptx3;
          corners[3] = ptx0;
        }

        i_2 ptz0 = corners[0];
        i_2 ptz1 = corners[1];
        i_2 ptz2 = corners[2];
        i_2 ptz3 = corners[3];

        // estimate the fourth corner from both neighbouring sides
        int dimR = loader.n(ptz0, ptz3);
        int dimB = (dimR + 1) * 4;
        i_2 leftExt = Ie.d_2.m(ptz0, ptz1, (loader.n(ptz1, ptz3) + 1) * 4);
        i_2 rightExt = Ie.d_2.m(ptz2, ptz1, dimB);
        int dimX = loader.n(leftExt, ptz3);
        int dimY = loader.n(rightExt, ptz3);
        // Each candidate adds to ptz3 a side vector divided by a count plus one, so a zero count
        // cannot divide by zero. Example: ptz1.a 10, ptz2.a 50, dimX 9, ptz3.a 100 gives 100 +
        // 40/10 = 104.
        float vec_x = ((ptz2.a - ptz1.a) / (dimX + 1)) + ptz3.a;
        float vec_y = ((ptz2.b - ptz1.b) / (dimX + 1)) + ptz3.b;
        float vec_x1 = ((ptz0.a - ptz1.a) / (dimY + 1)) + ptz3.a;
        float vec_y1 = ((ptz0.b - ptz1.b) / (dimY + 1)) + ptz3.b;
        i_2 corr1 = new i_2(vec_x, vec_y);
        i_2 corr2 = new i_2(vec_x1, vec_y1);
        // If loader.i rejects both candidates, corr1 becomes null and the check below throws
        // NotFoundException. If it accepts one, that one is used. If it accepts both, they are
        // compared, and a tie goes to corr2 because the test is <=.
        if (!loader.i(corr1)) {
          if (!loader.i(corr2)) {
            corr1 = null;
          } else {
            corr1 = corr2;
          }
        } else {
          if (loader.i(corr2)) {
            // if both are valid, keep the one with more transitions towards the extended sides
            if ((loader.n(rightExt, corr1) + loader.n(leftExt, corr1)) <=
                (loader.n(rightExt, corr2) + loader.n(leftExt, corr2))) {
              corr1 = corr2;
            }
          }
        }
        corners[3] = corr1;

        i_2 ptc0 = corners[0];
        i_2 ptc1 = corners[1];
        i_2 ptc2 = corners[2];
        i_2 ptc3 = corners[3];

        if (ptc3 == null) {
          throw NotFoundException.a();
        }

        // calculate size
        dimensionTop = loader.n(ptc0, corr1) + 1;
        i_2 leftSide = Ie.d_2.m(ptc0, ptc1, (loader.n(ptc2, corr1) + 1) * 4);
        i_2 rightSide = Ie.d_2.m(ptc2, ptc1, (dimensionTop) * 4);
        int leftIntersect = loader.n(leftSide, corr1) + 1;
        int rightIntersect = loader.n(rightSide, corr1) + 1;
        int dimensionLeft1 = leftIntersect;
        int dimensionBottom1 = rightIntersect;
        // For non-negative counts, the low-bit test finds odd values: 17 becomes 18, while 18
        // stays 18.
        if ((leftIntersect & 0x01) == 1) {
          dimensionLeft1 += 1;
        }
        if ((rightIntersect & 0x01) == 1) {
          dimensionBottom1 += 1;
        }
        // odd counts are rounded up to the next even number

        corners = new i_2[4];

        // Get a central point
        float x = ((ptc0.a + ptc1.a + ptc2.a + corr1.a) / 4);
        float y = ((ptc0.b + ptc1.b + ptc2.b + corr1.b) / 4);
        // move each corner slightly away from the centre
        i_2 a = Ie.d_2.j(ptc0, x, y);
        i_2 b = Ie.d_2.j(ptc1, x, y);
        i_2 c = Ie.d_2.j(ptc2, x, y);
        i_2 d = Ie.d_2.j(corr1, x, y);

        // Each final corner comes from one of a, b, c, d in two steps: first against one neighbour
        // using be, then against the other using ue.
        int be = dimensionBottom1 * 4;
        int ue = dimensionLeft1 * 4;
        i_2 pointa = Ie.d_2.m(a, b, be);
        corners[0] = Ie.d_2.m(pointa, d, ue);
        i_2 pointb = Ie.d_2.m(b, a, be);
        corners[1] = Ie.d_2.m(pointb, c, ue);
        i_2 pointc = Ie.d_2.m(c, d, be);
        corners[2] = Ie.d_2.m(pointc, b, ue);
        i_2 pointd = Ie.d_2.m(d, c, be);
        corners[3] = Ie.d_2.m(pointd, a, ue);

        i_2 points4first = corners[0];
        i_2 points5first = corners[1];
        i_2 points6first = corners[2];
        i_2 points7first = corners[3];
        // Both side counts get one added and are made even, the same way the counts above are.
        int dimTop = loader.n(points4first, points7first);
        int dimensionTop1 = dimTop + 1;
        int dimRight = loader.n(points6first, points7first);
        int dimensionRight1 = dimRight + 1;
        if ((dimensionTop1 & 1) == 1) {
          dimensionTop1 += 1;
        }
        if ((dimensionRight1 & 1) == 1) {
          dimensionRight1 += 1;
        }

        // Both ratios must be below 1.5 for the grid to count as square. Example: 20 and 24 pass
        // (80 < 144, 96 < 120), so both become 24. With 20 and 32, 128 < 120 fails, so the grid
        // stays rectangular.
        if (4 * dimensionTop1 < 6 * dimensionRight1 && 4 * dimensionRight1 < 6 * dimensionTop1) {
          // The matrix is square
          dimensionTop1 = Math.max(dimensionTop1, dimensionRight1);
          dimensionRight1 = dimensionTop1;
        }

        // Cell-centre coordinates from 0.5 to dimension - 0.5 are paired with the image corners in
        // the order points4first, points7first, points6first, points5first.
        la.b_2 bits = c_2.y(matrix,
            dimensionTop1,
            dimensionRight1,
            la.f_2.a(0.5f,
                          0.5f,
                          dimensionTop1 - 0.5f,
                          0.5f,
                          dimensionTop1 - 0.5f,
                          dimensionRight1 - 0.5f,
                          0.5f,
                          dimensionRight1 - 0.5f,
                          points4first.a,
                          points4first.b,
                          points7first.a,
                          points7first.b,
                          points6first.a,
                          points6first.b,
                          points5first.a,
                          points5first.b));

        // Points are reported in corners order, which differs from the pairing order used for
        // sampling.
        points = new i_2[] {points4first, points5first, points6first, points7first};
        decoderResult = decoder.k(bits);
      }
      g_2 result = new g_2(decoderResult.b,
                                       decoderResult.a,
                                       points,
                                       fa.a_2.DATA_MATRIX);
      // Byte segments and the error-correction level are attached only when the decoder supplied
      // them.
      List<byte[]> byteSegments = decoderResult.c;
      if (byteSegments != null) {
        result.b(h_2.BYTE_SEGMENTS, byteSegments);
      }
      String ecLevel = decoderResult.d;
      if (ecLevel != null) {
        result.b(h_2.ERROR_CORRECTION_LEVEL, ecLevel);
      }
      // The symbology identifier is added on both paths: "]d" followed by decoderResult.h.
      result.b(h_2.SYMBOLOGY_IDENTIFIER, "]d" + decoderResult.h);
      return result;
    } catch (Throwable t) {
      // sneakyThrow is declared to return RuntimeException so this throw compiles, but it never
      // returns.
      throw sneakyThrow(t);
    }
  }

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it.
   */
  private static la.b_2 extractPureBits(la.b_2 image) throws NotFoundException {

    int[] leftTopBlack = image.e();
    int[] rightBottomBlack = image.c();
    // A missing bound on either side means no symbol, so detection ends with NotFoundException.
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw NotFoundException.a();
    }

    // Determine the module size by walking right from the top-left corner to the first white pixel
    int width = image.a;
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    // Walks along the top black row until image.b turns false; if the walk reaches the image
    // width, no module edge was found.
    while (x < width && image.b(x, y)) {
      x++;
    }
    if (x == width) {
      throw NotFoundException.a();
    }
    // A size of zero means the starting pixel itself failed image.b.
    int moduleSize = x - leftTopBlack[0];
    if (moduleSize == 0) {
      throw NotFoundException.a();
    }

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    // Integer division drops partial modules. Example: left 10, right 109 and moduleSize 5 give
    // 100 / 5 = 20 columns.
    int matrixWidth = ((right - left) + 1) / moduleSize;
    int matrixHeight = ((bottom - top) + 1) / moduleSize;
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.a();
    }

    // Sample from the centre of each module
    int nudge = moduleSize >> 1;
    top += nudge;
    left += nudge;

    la.b_2 bits = new la.b_2(matrixWidth, matrixHeight);
    // x and y are reused here as module indices; each sample that image.b accepts sets the
    // matching bit in the output.
    for (y = 0; y < matrixHeight; y++) {
      int iOffset = y * moduleSize + top;
      for (x = 0; x < matrixWidth; x++) {
        if (image.b(x * moduleSize + left, iOffset)) {
          bits.f(x, y);
        }
      }
    }

    return bits;
  }

  /**
   * Rethrows the given throwable without declaring it as a checked exception.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable propagates exactly as it
    // was thrown.
    throw (T) thrown;
  }

}
