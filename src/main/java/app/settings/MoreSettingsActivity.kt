package app.settings

import android.os.Bundle
import android.widget.FrameLayout
import com.dormeren.smartms.R
import com.dormeren.smartms.ui.activity.BaseActivity
import events.MainEvent

/**
 * Hosts the "more features" screen (IxnoTroFragment: profile, logout, help / about, terms and
 * privacy, the probe test) that the settings list's "More settings" row opens. Its type is not the
 * main screen's (40), so the fragment hides its operational status button here, as BaseFragment
 * does outside the main screen.
 */
class MoreSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.setting_fragment_container
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.setting_fragment_container, IxnoTroFragment())
                .commit()
        }
    }

    override fun getActivityType(): Int = 39

    override fun onMainEventReceived(mainEvent: MainEvent) {
    }
}
