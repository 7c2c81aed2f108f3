package contact.status

/** The request is still running. */
object LoadingState : StatusResult()
