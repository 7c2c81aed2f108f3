package app.util10;

/**
 * A representation of a type.
 */
public interface KType extends KAnnotatedElement {
	
}
