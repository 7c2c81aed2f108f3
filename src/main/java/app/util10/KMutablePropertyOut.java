/*
 * A one-argument property that exposes its one-argument getter through getGetter2.
 */
package app.util10;

import kotlin.jvm.functions.Function1;

public interface KMutablePropertyOut extends KProperty, Function1 {
	KGetterOut getGetter2();
}
