package app.process3

/**
 * Sends the event into the view model's channel (DoodleWidget.channel, read as its sharedFlow);
 * this function adds no dispatcher or scope of its own.
 */
suspend fun collectStateCoroutine(viewModel: DoodleWidget, event: Any){
    viewModel.channel.send(event)
}
