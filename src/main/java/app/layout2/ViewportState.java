/*
 * Immutable bundle of viewport edges, a coordinate array and a pivot point, all set once in the
 * constructor.
 */
package app.layout2;

// Holder class for viewport state
public final class ViewportState {
    public final int left, top, right, bottom;
    public final int[] coords;
    public final int pivotX, pivotY;

    /**
     * Parameter order differs from field order: coords comes between top and right.
     */
    public ViewportState(int left, int top, int[] coords, int right, int bottom, int pivotX, int pivotY) {
        this.left = left;
        this.top = top;
        this.coords = coords;
        this.right = right;
        this.bottom = bottom;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }
}
