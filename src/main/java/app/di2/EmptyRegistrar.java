/*
 * Implements events.Publisher without adding any fields or methods of its own.
 */
package app.di2;

public final class EmptyRegistrar implements events.Publisher {
}
