package app.util10;

/**
 * Represents a property. 
 */
public interface KPropertyOut extends KProperty {
	 
	/**
	 * Gets the accessor of this property.
	 */
	KGetter getGetter();

}
