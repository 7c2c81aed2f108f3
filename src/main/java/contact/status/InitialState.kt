package contact.status

/** Nothing has been requested yet. */
object InitialState : StatusResult()
