package app.voip.click

import android.content.Intent
import android.view.View
import app.settings.IxnoTroFragment
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import ui.myrules.FavoriteSetting

/**
 * A rank-2 favourite of the settings list (DispatchingClickListener kind 12, split out): opens its MyRules package
 * in ExtraMainActivity.
 */
class FavoriteSettingClickListener(
    private val fragment: IxnoTroFragment,
    private val setting: FavoriteSetting,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val it = fragment

        // With no context (fragment detached) the click does nothing.
        it.context?.let { mContext ->

            val intent: Intent = Intent(mContext, ExtraMainActivity::class.java).apply {
                putExtra(
                    "fragment_type", "my_rules_packages"
                )
                putExtra(
                    "my_rules_package_uuid", setting.title
                )
            }

            it.requireContext().startActivity(intent)
        }
    }
}
