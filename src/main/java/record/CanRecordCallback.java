/*
 * Single-method callback; ClickGestureListener reads its boolean as whether recording may go
 * ahead.
 */
package record;

public interface CanRecordCallback {

    boolean canRecord();
}
