/*
 * Holds the models for a search screen. SearchState carries initial, conversation and message
 * results, suggestion chips, filter chips and a searching flag, and also stores the previous
 * query, filter and suggestion. ObservableQuery bundles query text with an optional filter chip
 * and suggestion chip. SearchState's hand-written equals and hashCode compare the same five
 * fields, so states that differ only in excluded data count as equal.
 */
package com.dormeren.smartms.messaging.model

import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult

class SearchContract {

    data class SearchState(
        val initialResults: List<ConversationSearchResult>? = null,
        var conversationResults: List<ConversationSearchResult>? = null,
        var messageResults: List<MessageSearchResult>? = null,
        var suggestionResults: List<ChipCardModel>? = null,
        var filters: List<ChipCardModel>? = emptyList(),
        var searching: Boolean = false,
    ) {
        /**
         * These are declared in the class body, so equals and hashCode ignore them and copy() does
         * not carry them over: a copied state starts with all three at null.
         */
        var previousQueryText: String? = null
        var previousFilter: ChipCardModel? = null
        var previousSuggestion: ChipCardModel? = null

        // initialResults is not part of equality
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing runtime classes rejects null and any subclass instance.
            if (javaClass != other?.javaClass) return false

            other as SearchState

            if (conversationResults != other.conversationResults) return false
            if (messageResults != other.messageResults) return false
            if (searching != other.searching) return false
            // filters defaults to an empty list, so a state holding null filters is not equal to a
            // default state.
            if (filters != other.filters) return false
            if (suggestionResults != other.suggestionResults) return false

            return true
        }

        /**
         * Hashes exactly the fields compared in equals, so equal states get equal hashes; null
         * lists contribute 0.
         */
        override fun hashCode(): Int {
            var result = 0
            result = 31 * result + (conversationResults?.hashCode() ?: 0)
            result = 31 * result + (messageResults?.hashCode() ?: 0)
            result = 31 * result + searching.hashCode()
            result = 31 * result + (filters?.hashCode() ?: 0)
            result = 31 * result + (suggestionResults?.hashCode() ?: 0)
            return result
        }
    }

    data class ObservableQuery(
        val query: String? = null,
        val filter: ChipCardModel? = null,
        val suggestion: ChipCardModel? = null,
    ) {
        override fun toString(): String {
            // Prints each chip's text(), or null when the chip is absent, rather than the whole
            // chip object.
            return "ObservableQuery(query:$query, filter:${filter?.text()}, suggestion:${suggestion?.text()})"
        }
    }
}
