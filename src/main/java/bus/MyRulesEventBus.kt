package bus

import app.api.EventBus

/** The bus of the MyRules events (MyRulesEvents, MyRulesStatusEvents) that STWMyToolsApi's listeners receive. */
object MyRulesEventBus : EventBus()
