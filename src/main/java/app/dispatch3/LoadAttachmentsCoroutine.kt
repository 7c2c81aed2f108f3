package app.dispatch3

import app.messages.MainNavigationResolver
import android.content.Context
import android.graphics.drawable.Drawable
import kotlinx.coroutines.CoroutineScope
import app.res.DrawableLoader
import app.settings.SettingListFragment

class LoadAttachmentsCoroutine(
    private val owner: MainScreenViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val items = ArrayList<PagerUiItem>()
        // Keys that produce no shortcut are skipped, so the list may hold fewer items than keys.
        for (key in owner.settings) {
            val item = MainNavigationResolver.loadTabItem(owner, context, key as String)
            if (item != null) {
                items.add(item)
            }
        }
        // A fixed entry is always appended after the configured ones: the settings page, whose
        // position is the view model's settingIndex (the number of configured keys).
        val drawable: Drawable? = DrawableLoader.load(context, 2131231954)
        items.add(PagerUiItem(21, icon = drawable, fragment = SettingListFragment()))
        // The whole list is published at once, replacing any earlier value.
        owner.uiStateAlias.value = items
    }
}
