/*
 * Abstract base type with no members, fields or behaviour of its own.
 */
package app.contacts5;

public abstract class ContactFilter {}
