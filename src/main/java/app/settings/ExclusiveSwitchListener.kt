/*
 * Makes three radio buttons in an AutoResponseOptionsFragment mutually exclusive and saves the
 * chosen auto-response for the fragment's current mode. When an instance's button becomes checked,
 * it unchecks the other two and saves its selector value as the response.
 */
package app.settings

import android.widget.CompoundButton

internal class ExclusiveSwitchListener(
    private val _owner: AutoResponseOptionsFragment, private val _selector: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Selector 0 drives firstRadio, 1 drives thirdRadio, and any other value drives
        // secondRadio, saving 0, 1 and 2 in that order. An uncheck event does nothing.
        when (_selector) {
            0 -> {
                if (isChecked) {
                    val viewDataBinding = _owner.mBinding
                    viewDataBinding.thirdRadio.isChecked = false
                    viewDataBinding.secondRadio.isChecked = false
                    // PTT mode takes precedence over call mode, and call mode over conference
                    // mode; if no mode flag is set, nothing is saved.
                    if (_owner.isPttMode) {
                        _owner.savePttAutoResponse(0)
                    } else if (_owner.isCallMode) {
                        _owner.saveCallAutoResponse(0)
                    } else if (_owner.isConferenceMode) {
                        _owner.saveConferenceCallAutoResponse(0)
                    }
                }
            }

            1 -> {
                if (isChecked) {
                    val viewDataBinding = _owner.mBinding
                    viewDataBinding.firstRadio.isChecked = false
                    viewDataBinding.secondRadio.isChecked = false
                    if (_owner.isPttMode) {
                        _owner.savePttAutoResponse(1)
                    } else if (_owner.isCallMode) {
                        _owner.saveCallAutoResponse(1)
                    } else if (_owner.isConferenceMode) {
                        _owner.saveConferenceCallAutoResponse(1)
                    }
                }
            }

            else -> {
                if (isChecked) {
                    val viewDataBinding = _owner.mBinding
                    viewDataBinding.firstRadio.isChecked = false
                    viewDataBinding.thirdRadio.isChecked = false
                    if (_owner.isPttMode) {
                        _owner.savePttAutoResponse(2)
                    } else if (_owner.isCallMode) {
                        _owner.saveCallAutoResponse(2)
                    } else if (_owner.isConferenceMode) {
                        _owner.saveConferenceCallAutoResponse(2)
                    }
                }
            }
        }
    }
}
