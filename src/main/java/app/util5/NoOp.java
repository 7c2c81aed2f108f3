/*
 * Empty final class declaring no fields, constructors or methods.
 */
package app.util5;

public final class NoOp {
}
