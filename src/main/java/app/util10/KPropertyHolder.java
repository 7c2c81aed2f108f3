/*
 * Implemented by any object that can hand out a single KProperty.
 */
package app.util10;

public interface KPropertyHolder {
	public KProperty getProperty();
}
