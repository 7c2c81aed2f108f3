package contact

import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.ui.view.OperationalStatusButton
import ui.text.widget.DialerLayoutBinding

/**
 * Views of fragment_dialer that DialerFragment.onCreateView binds by hand: the root layout, the
 * included dialer layout and the operational status button.
 */
class DialerFragmentBinding {
    lateinit var root: ConstraintLayout
    lateinit var dialerBinding: DialerLayoutBinding
    lateinit var statusButton: OperationalStatusButton
}
