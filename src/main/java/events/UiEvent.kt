package events

/**
 * Base type of the events a screen sends to its view model's onEvent; each subclass carries the
 * data of one user action.
 */
abstract class UiEvent
