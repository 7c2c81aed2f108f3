/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package adapter;

public interface SelectableItem {
}
