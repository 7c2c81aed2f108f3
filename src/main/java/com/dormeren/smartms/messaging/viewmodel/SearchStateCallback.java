/*
 * Pairs a SearchContract.SearchState captured at construction with a second SearchState received
 * at invoke time. Both are handed to the applyStateResults method of one of four nested helper
 * classes of SearchConversationViewModel's performSearch, chosen by kind.
 */
package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.messaging.model.SearchContract;

public final class SearchStateCallback implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final SearchContract.SearchState state;

    public SearchStateCallback(SearchContract.SearchState searchState, int i) {
        this.kind = i;
        this.state = searchState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        // The captured state always goes first and the incoming one second; for example, kind 2
        // calls the $1$3$4$1 helper with (state, arg).
        SearchContract.SearchState searchState = this.state;
        switch (i) {
            case 0:
                return SearchConversationViewModel$performSearch$1$3$2$1.applyStateResults(searchState, (SearchContract.SearchState) arg);
            case 1:
                return SearchConversationViewModel$performSearch$1$3$2$2.applyStateResults(searchState, (SearchContract.SearchState) arg);
            case 2:
                return SearchConversationViewModel$performSearch$1$3$4$1.applyStateResults(searchState, (SearchContract.SearchState) arg);
            // Kind 3 and any unlisted value, including negatives, use the $1$3$4$2 helper.
            default:
                return SearchConversationViewModel$performSearch$1$3$4$2.applyStateResults(searchState, (SearchContract.SearchState) arg);
        }
    }
}
