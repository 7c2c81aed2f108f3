/*
 * Empty abstract base class with no fields or methods; it serves only as a common type.
 */
package adapter;

public abstract class AdapterItem {
}
