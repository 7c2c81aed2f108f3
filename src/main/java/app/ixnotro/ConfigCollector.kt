package app.ixnotro

// Queues the command on the view model's effects channel.
suspend fun MyToolsViewModel.ConfigCollector(settingsCommand: SettingsCommand) =
    effects.send(settingsCommand)
