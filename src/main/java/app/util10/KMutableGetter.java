/*
 * A property getter that is also a zero-argument Kotlin function type.
 */
package app.util10;

import kotlin.jvm.functions.Function0;

public interface KMutableGetter extends KPropertyGetter, Function0 {
}
