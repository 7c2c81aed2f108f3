/*
 * Tracks the rotation of the line between two pointers whose ids are stored in pointerIndices.
 * Each updateRotation records the event time, the midpoint of the two pointers and the line's
 * current angle, and sets deltaAngle to its change since the previous call. Both ids must be
 * present in the event, because findPointerIndex returns -1 for a missing id and getX then throws.
 */
package ui.gesture;

import android.view.MotionEvent;

import library.version.GeolocAutoRefreshPositionHelper;

public final class RotationTracker {

    public final int[] pointerIndices = new int[2];
    public long eventTime;
    public long previousEventTime;
    public float focusX;
    public float focusY;
    public double deltaAngle;
    public double angle;
    public boolean hasPreviousAngle;
    public final GeolocAutoRefreshPositionHelper callback;

    public RotationTracker(GeolocAutoRefreshPositionHelper callback) {
        this.callback = callback;
    }

    public final void updateRotation(MotionEvent event) {
        this.previousEventTime = this.eventTime;
        this.eventTime = event.getEventTime();
        int first = event.findPointerIndex(pointerIndices[0]);
        int last = event.findPointerIndex(pointerIndices[1]);
        float cx1 = event.getX(first), cy1 = event.getY(first);
        float cx2 = event.getX(last), cy2 = event.getY(last), dx = cx2 - cx1, dy = cy2 - cy1;
        focusX = (cx1 + cx2) * 0.5F;
        focusY = (cy1 + cy2) * 0.5F;
        // Negated because screen y grows downward, so a counter-clockwise turn on screen gives a
        // larger angle.
        double currentAngle = -Math.atan2(dy, dx);
        // A NaN angle yields a zero change instead of a jump.
        double ang = Double.isNaN(angle) ? 0.0 : angle - currentAngle;
        deltaAngle = ang;
        angle = currentAngle;
        // Fold the angle change into the range -PI/2..PI/2
        if (ang > Math.PI) {
            deltaAngle -= Math.PI;
        } else if (ang < -Math.PI) {
            deltaAngle += Math.PI;
        }
        // For example, previous 3.0 and current -3.0 give 6.0, then 6.0 minus PI is 2.858, then
        // minus PI again is -0.283; a half turn counts as no rotation, so the line is treated as
        // having no direction.
        if (deltaAngle > Math.PI / 2) {
            deltaAngle -= Math.PI;
        } else if (deltaAngle < -Math.PI / 2) {
            deltaAngle += Math.PI;
        }
    }
}
