package app.dispatch3

import actions.ShortcutAction
import android.content.Context
import android.graphics.drawable.Drawable
import kotlinx.coroutines.CoroutineScope
import app.res.DrawableLoader
import shortcuts.ShortcutFactory

class LoadAttachmentsCoroutine(
    private val owner: MainScreenViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val items = ArrayList<ShortcutItem>()
        // Keys that produce no shortcut are skipped, so the list may hold fewer items than keys.
        for (key in owner.settings) {
            val item = ShortcutFactory.create(owner, context, key as String)
            if (item != null) {
                items.add(item)
            }
        }
        // A fixed entry is always appended after the configured ones.
        val drawable: Drawable? = DrawableLoader.load(context, 2131231954)
        items.add(ShortcutItem(21, drawable, ShortcutAction(0)))
        // The whole list is published at once, replacing any earlier value.
        owner.uiStateAlias.value = items
    }
}
