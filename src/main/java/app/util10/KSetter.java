/*
 * Extends KGetter and is also a two-argument Kotlin function type.
 */
package app.util10;

import kotlin.jvm.functions.Function2;

public interface KSetter extends KGetter, Function2 {
}
