package app.util10;

/**
 * getGetter narrows the return type to KSetter, which itself extends KGetter.
 */
public interface KMutablePropertyBaseOut extends KMutablePropertyOut, KPropertyOut {
	/**
	 * Gets the accessor of this property.
	 */
	KSetter getGetter();
}
