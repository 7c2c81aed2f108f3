/*
 * Describes a class reference with a signature, an owner and a receiver-matching check.
 */
package app.util10;

public interface KClassRef extends KClassifierBase, KAnnotatedElement, KTypeParameterBase {

	public String getSignature();

	public String getOwner();

	public boolean matchesReceiver(Object p1);
}
