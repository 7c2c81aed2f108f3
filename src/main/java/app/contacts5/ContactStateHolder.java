/*
 * View model type that extends OpenIdViewModel and adds nothing to it.
 */
package app.contacts5;

import app.dispatch3.OpenIdViewModel;

public final class ContactStateHolder extends OpenIdViewModel {}
