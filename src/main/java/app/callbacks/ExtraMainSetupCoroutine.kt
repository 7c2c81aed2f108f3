/*
 * Applies an ExtraMainUiState to ExtraMainActivity: a non-null fragment replaces the contents of
 * fragment_container and becomes currentFragment, and the state's title goes to the action bar
 * when one exists.
 */
package app.callbacks

import app.dispatch3.ExtraMainUiState
import com.dormeren.smartms.R
import com.dormeren.smartms.ui.activity.ExtraMainActivity

fun ExtraMainUiState.setupExtraMain(extraMainActivity: ExtraMainActivity) {
    val fragmentTransaction =
        extraMainActivity.supportFragmentManager.beginTransaction()
    if (fragment != null) {
        extraMainActivity.currentFragment = fragment
        fragmentTransaction.replace(
            R.id.fragment_container,
            fragment,
            null
        )
        // commit is asynchronous and throws IllegalStateException if called after the activity's
        // state has been saved.
        fragmentTransaction.commit()
    }
    val actionBar = extraMainActivity.supportActionBar
    if (actionBar != null) {
        val title = title
        actionBar.setTitle(title)
    }
}
