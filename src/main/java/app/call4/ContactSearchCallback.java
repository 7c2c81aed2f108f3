/*
 * Contract for a contact search. searchContacts and loadContactPage take a ReceiveContinuation and
 * return Object, following the Kotlin suspend convention. The void methods deliver results and
 * completion.
 */
package app.call4;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

import java.util.List;

public interface ContactSearchCallback {
    public Object searchContacts(final String p0, final ReceiveContinuation p1);

    public void cancelSearch();

    public void onContactsLoaded(final List p0);

    public void clearResults();

    public void onContactFound(final STWSingleContact p0);

    public Object loadContactPage(final int p0, final ReceiveContinuation p1);

    public void onComplete();
}
