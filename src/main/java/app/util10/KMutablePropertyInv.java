/*
 * A two-argument property whose getter is the matching two-argument getter type.
 */
package app.util10;

import kotlin.jvm.functions.Function2;

public interface KMutablePropertyInv extends KProperty, Function2 {
	KGetterInv getGetter();
}
