package app.mybusiness

/**
 * The MyBusiness view model's reload request: sent into its event channel (app.process3.DoodleWidget.channel)
 * when the MyBusiness features stop being allowed (app.dispatch2.UiStateCollector kind 18).
 */
object ReloadEvent
