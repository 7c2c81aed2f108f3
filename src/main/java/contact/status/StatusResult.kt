package contact.status

/** Result of a status request: a SuccessState with its data, or an ErrorState with the failure. */
sealed class StatusResult
