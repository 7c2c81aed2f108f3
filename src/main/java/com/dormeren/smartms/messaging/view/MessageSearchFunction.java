/*
 * Supplies one of four values from a MessageSearchView on demand through a no-argument function,
 * picking the provider by the case index fixed at construction.
 */
package com.dormeren.smartms.messaging.view;

import kotlin.jvm.functions.Function0;

public final class MessageSearchFunction implements Function0 {
    public final int caseIndex;
    public final MessageSearchView view;

    public MessageSearchFunction(MessageSearchView messageSearchView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.view = messageSearchView;
    }

    @Override
    public final Object invoke() {
        // Indices 0 to 2 return the search input, clear button and filter container; any other
        // index returns the results counter.
        switch (this.caseIndex) {
            case 0:
                return MessageSearchView.searchInputProvider(this.view);
            case 1:
                return MessageSearchView.clearButtonProvider(this.view);
            case 2:
                return MessageSearchView.filterContainerProvider(this.view);
            default:
                return MessageSearchView.resultsCounterProvider(this.view);
        }
    }
}
