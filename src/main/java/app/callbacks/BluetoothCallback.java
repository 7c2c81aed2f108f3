/*
 * Empty interface that declares no methods or constants.
 */
package app.callbacks;

public interface BluetoothCallback {
}
