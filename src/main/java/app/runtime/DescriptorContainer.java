/*
 * Declares no members of its own and combines the Kotlin function types of zero to seven
 * parameters with KCallable and LazyMarker.
 */
package app.runtime;

import app.lazy.LazyMarker;
import app.util10.KCallable;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.functions.Function7;

public interface DescriptorContainer extends Function0, Function1, Function2, Function3, Function4, Function5, Function6, Function7, KCallable, LazyMarker {
}
