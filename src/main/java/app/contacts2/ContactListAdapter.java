/*
 * An empty subclass: it adds no members and inherits everything from OpenIdViewModel.
 */
package app.contacts2;

import app.dispatch3.OpenIdViewModel;

public final class ContactListAdapter extends OpenIdViewModel {
}
