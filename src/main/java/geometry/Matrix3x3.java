/*
 * Immutable 3x3 matrices for projective transforms between quadrilaterals. squareToQuad maps the
 * unit square onto four corner points, and quadToQuad combines the adjugate of the source mapping
 * with the target mapping to go from one quadrilateral to another.
 */
package geometry;

public final class Matrix3x3 {
    public final float m00;
    public final float m01;
    public final float m02;
    public final float m10;
    public final float m11;
    public final float m12;
    public final float m20;
    public final float m21;
    public final float m22;

    // Arguments are given column by column.
    public Matrix3x3(float m00, float m10, float m20, float m01, float m11, float m21, float m02, float m12, float m22) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
    }

    /**
     * Builds the transform that maps the source quadrilateral onto the destination quadrilateral.
     */
    public static Matrix3x3 quadToQuad(float srcX0, float srcY0, float srcX1, float srcY1, float srcX2, float srcY2, float srcX3, float srcY3, float dstX0, float dstY0, float dstX1, float dstY1, float dstX2, float dstY2, float dstX3, float dstY3) {
        Matrix3x3 source = squareToQuad(srcX0, srcY0, srcX1, srcY1, srcX2, srcY2, srcX3, srcY3);
        float s11 = source.m11;
        float s22 = source.m22;
        float s12 = source.m12;
        float s21 = source.m21;
        // adj0 to adj8 form the adjugate of the source matrix; it stands in for the inverse
        // without dividing by the determinant, since scaling a projective matrix does not change
        // where it maps points in homogeneous coordinates.
        float adj0 = (s11 * s22) - (s12 * s21);
        float s20 = source.m20;
        float s10 = source.m10;
        float adj1 = (s12 * s20) - (s10 * s22);
        float adj2 = (s10 * s21) - (s11 * s20);
        float s02 = source.m02;
        float s01 = source.m01;
        float adj3 = (s02 * s21) - (s01 * s22);
        float s00 = source.m00;
        float adj4 = (s22 * s00) - (s02 * s20);
        float adj5 = (s20 * s01) - (s21 * s00);
        float adj6 = (s01 * s12) - (s02 * s11);
        float adj7 = (s02 * s10) - (s12 * s00);
        float adj8 = (s00 * s11) - (s01 * s10);
        Matrix3x3 target = squareToQuad(dstX0, dstY0, dstX1, dstY1, dstX2, dstY2, dstX3, dstY3);
        float t00 = target.m00;
        float t10 = target.m10;
        float t20 = target.m20;
        float t01 = target.m01;
        float t11 = target.m11;
        float t21 = target.m21;
        float t02 = target.m02;
        float t12 = target.m12;
        float t22 = target.m22;
        // Each entry of the result sums three products of a target entry and an adjugate entry, a
        // full 3x3 matrix product.
        return new Matrix3x3((t10 * adj3) + (t00 * adj0) + (t20 * adj6), (t20 * adj7) + ((t10 * adj4) + (t00 * adj1)), (t20 * adj8) + ((t10 * adj5) + (t00 * adj2)), (t11 * adj3) + (t01 * adj0) + (t21 * adj6), (t21 * adj7) + ((t11 * adj4) + (t01 * adj1)), (t11 * adj5) + (t01 * adj2) + (t21 * adj8), (adj3 * t12) + (adj0 * t02) + (t22 * adj6), (adj4 * t12) + (adj1 * t02) + (adj7 * t22), (t12 * adj5) + (t02 * adj2) + (t22 * adj8));
    }

    /**
     * Builds the transform that maps the unit square onto the given quadrilateral.
     */
    public static Matrix3x3 squareToQuad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        float dx3 = ((x0 - x1) + x2) - x3;
        float dy3 = ((y0 - y1) + y2) - y3;
        // When x0 - x1 + x2 - x3 and the same sum for y are both zero the quad is a parallelogram,
        // so the affine case with no perspective terms applies; for the unit square
        // (0,0),(1,0),(1,1),(0,1) this gives the identity.
        if (dx3 == 0.0f && dy3 == 0.0f) {
            return new Matrix3x3(x1 - x0, x2 - x1, x0, y1 - y0, y2 - y1, y0, 0.0f, 0.0f, 1.0f);
        }
        float dx1 = x1 - x2;
        float dx2 = x3 - x2;
        float dy1 = y1 - y2;
        float dy2 = y3 - y2;
        // A zero denominator, when the edges from corner 2 to corners 1 and 3 are parallel, makes
        // the perspective terms infinite or NaN instead of throwing.
        float denominator = (dx1 * dy2) - (dx2 * dy1);
        float perspectiveX = ((dx3 * dy2) - (dx2 * dy3)) / denominator;
        float perspectiveY = ((dx1 * dy3) - (dx3 * dy1)) / denominator;
        // perspectiveX and perspectiveY go into m02 and m12, with m22 fixed at 1.
        return new Matrix3x3((x1 - x0) + (x1 * perspectiveX), (x3 - x0) + (x3 * perspectiveY), x0, (y1 - y0) + (perspectiveX * y1), (y3 - y0) + (perspectiveY * y3), y0, perspectiveX, perspectiveY, 1.0f);
    }
}
