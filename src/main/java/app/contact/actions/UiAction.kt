package app.contact.actions

/**
 * An action of the call-history detail screen that ContactCallViewModel.onAction handles
 * (OnInitCallHistoryDetails, OnCallButtonClicked).
 */
sealed class UiAction
