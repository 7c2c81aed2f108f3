/*
 * Stateless view intent with no fields, exposed through one shared INSTANCE.
 */
package app.contacts8;

public final class EmptyState extends PhoneContactsViewModel.ViewIntent

{
	public static final EmptyState INSTANCE = new EmptyState();

}
