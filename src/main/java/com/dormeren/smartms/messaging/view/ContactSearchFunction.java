/*
 * Supplies one of four values from a ContactSearchView on demand through a no-argument function,
 * picking the provider by the case index fixed at construction.
 */
package com.dormeren.smartms.messaging.view;

import kotlin.jvm.functions.Function0;

public final class ContactSearchFunction implements Function0 {
    public final int caseIndex;
    public final ContactSearchView view;

    public ContactSearchFunction(ContactSearchView contactSearchView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.view = contactSearchView;
    }

    @Override
    public final Object invoke() {
        // Indices 0 to 2 return the search input, clear button and filter container; any other
        // index returns the results counter.
        switch (this.caseIndex) {
            case 0:
                return ContactSearchView.searchInputProvider(this.view);
            case 1:
                return ContactSearchView.clearButtonProvider(this.view);
            case 2:
                return ContactSearchView.filterContainerProvider(this.view);
            default:
                return ContactSearchView.resultsCounterProvider(this.view);
        }
    }
}
