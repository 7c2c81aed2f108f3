/*
 * Base for an action applied via perform; toString prints the class name, then the addressOf
 * result.
 */
package app.coroutines3;

import app.contact.ui.CompanyContactsObserver;
public abstract class Operation {

    public abstract Object perform(Object obj);

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + "@" + CompanyContactsObserver.addressOf(this);
    }

}
