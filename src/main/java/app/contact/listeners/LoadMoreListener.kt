package app.contact.listeners

/**
 * What a ContactListView is given to load the next page of search results (VoipSearchActivity,
 * MyBusinessContactSelectionActivity); the view's setter keeps none, so nothing is called on it.
 */
interface LoadMoreListener
