package app.util10;

import kotlin.jvm.functions.Function0;

/**
 * Implements Function0, and its getGetter returns the matching KMutableGetter type.
 */
public interface KMutableProperty  extends KProperty, Function0 {
	/**
	 * Gets the accessor of this property.
	 */
	KMutableGetter getGetter();
	
}
