/*
 * An empty final class that declares no fields, constants or methods.
 */
package app.dispatch6;

public final class ScreenConstants {}
