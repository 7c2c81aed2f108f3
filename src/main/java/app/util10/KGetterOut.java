/*
 * A property getter that is also a one-argument Kotlin function type.
 */
package app.util10;

import kotlin.jvm.functions.Function1;

public interface KGetterOut extends KPropertyGetter, Function1 {
	
}
