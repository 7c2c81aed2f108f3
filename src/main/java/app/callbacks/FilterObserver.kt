/*
 * Applies a LiveData value to one of several screens, with the constructor's kind telling both the
 * screen type behind target and the value type. Each branch casts both before use, so a mismatched
 * pair throws. The contact filter branch is the largest: from a ContactFilterUIState and saved
 * preferences it shows or hides the user status, operational status, organization and connectivity
 * sections and restores their checkbox ticks. It shares the operational status adapter with
 * FilterClickListener and can leave it in the same state that unticking the select-all checkbox
 * does. The other branches copy a single value into a view, such as a title, badge count, text or
 * icon.
 */
package app.callbacks

import android.util.Pair
import android.view.View
import androidx.lifecycle.Observer
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem
import com.dormeren.smartms.ui.activity.ContactFilterActivity
import com.dormeren.smartms.ui.activity.SettingActivity
import app.config7.AppConfig
import app.contacts5.ContactFilterUIState
import app.res.DrawableLoader
import form.widget.DateTimeWidget
import app.mybusiness2.MyBusinessFragment
import contact.status.OperationalStatusState
import preferences.PreferenceHelper
import app.settings.BaseFragment
import app.settings.IxnoTroFragment
import app.settings.SettingAccountFragment
import app.ixnotro.IxnoTroUIState
import app.ixnotro.SettingAccountUIState
import app.util.ListUtils
import app.util.StringUtils

/**
 * Observer shared by several screens; [kind] tells which screen [target] is and how the
 * emitted value is applied to it.
 */
class FilterObserver(val target: Any, val kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (kind) {
            KIND_CONTACT_FILTER -> {
                val contactFilterUIState = value as ContactFilterUIState
                val activity = target as ContactFilterActivity
                STWLoggerHelper.LOGGER.d(Pair.create("ContactFilterActivity", "initObservers"), LOG_TAG_GEOLOC, "contactFilterUIState : $contactFilterUIState")

                val isOnOffDutyAllowed = contactFilterUIState.isOnOffDutyAllowed
                val isUserAvailabilityAllowed = contactFilterUIState.isUserAvailabilityAllowed
                // User status boxes appear only when both availability and on/off duty are
                // allowed; otherwise the section is hidden and both boxes unticked.
                if (isUserAvailabilityAllowed && isOnOffDutyAllowed) {
                    // Saved value 1 ticks box one, 2 ticks box two and 3 ticks both. 0, the
                    // default, or any other value leaves the boxes as they are; nothing here
                    // unticks them.
                    val userStatusFilter = PreferenceHelper.getStrategy(activity).getInt("contact_filter_user_status", 0)
                    if (userStatusFilter != 1) {
                        if (userStatusFilter != 2) {
                            if (userStatusFilter == 3) {
                                activity.userStatusCheckBoxOne?.setChecked(true)
                                activity.userStatusCheckBoxTwo?.setChecked(true)
                            }
                        } else {
                            activity.userStatusCheckBoxTwo?.setChecked(true)
                        }
                    } else {
                        activity.userStatusCheckBoxOne?.setChecked(true)
                    }
                    activity.userStatusLayout?.setVisibility(View.VISIBLE)
                } else {
                    activity.userStatusLayout?.setVisibility(View.GONE)
                    activity.userStatusCheckBoxOne?.setChecked(false)
                    activity.userStatusCheckBoxTwo?.setChecked(false)
                }

                // The saved operational status ids are parsed here for the loader callback and
                // again further down for the adapter, both times from the same preference key.
                if (contactFilterUIState.isOperationalStatusAllowed) {
                    val str = PreferenceHelper.getStrategy(activity).getString("contact_filter_operational_status", null)
                    // Saved statuses are stored as a comma separated list
                    val list = if (StringUtils.isEmpty(str)) {
                        ArrayList<String>()
                    } else {
                        // Trailing empty parts are dropped, so "x,y," restores ["x", "y"].
                        str?.split(",".toRegex())
                            ?.dropLastWhile { it.isEmpty() }
                            ?.toTypedArray()
                            ?.let { arrayListOf(*it) }
                    }
                    // The allowed statuses arrive through a callback, which hands the loaded list,
                    // together with the saved ids parsed above, to DispatchLambda with the
                    // activity.
                    activity.operationalStatusViewModel.loadAllowedOperationalStatus { statusList ->
                        app.dispatch3.DispatchLambda(8, activity, list).invoke(statusList)
                    }
                } else {
                    activity.recyclerView?.setVisibility(View.GONE)
                    activity.defaultFilterLayout?.setVisibility(View.GONE)
                    val adapter = activity.operationalStatusAdapter
                    // Same state as unticking the select-all checkbox: nothing selected, and
                    // userChanged cleared so reset is available again.
                    if (adapter != null) {
                        adapter.allSelected = false
                        adapter.applySelectAll = true
                        adapter.selectedCount = 0
                        adapter.userChanged = false
                        adapter.notifyDataSetChanged()
                    }
                }

                // Covers the case where availability is not allowed, unticking both user status
                // boxes even though the section's own branch above already did so.
                if (!isUserAvailabilityAllowed) {
                    activity.userStatusCheckBoxOne?.setChecked(false)
                    activity.userStatusCheckBoxTwo?.setChecked(false)
                }
                val isCustomAppAllowed = activity.resources.getBoolean(R.bool.config_allow_custom_app)
                val organizationFilter: Int
                // With the custom app resource flag set, the organization boxes are fixed, with
                // box one ticked, box two unticked and both disabled. The logged value is 2, which
                // matches what a saved 2 ticks below.
                if (isCustomAppAllowed) {
                    organizationFilter = 2
                    activity.organizationCheckBoxOne?.setChecked(true)
                    activity.organizationCheckBoxOne?.setEnabled(false)
                    activity.organizationCheckBoxTwo?.setChecked(false)
                    activity.organizationCheckBoxTwo?.setEnabled(false)
                } else {
                    // The organization mapping is the reverse of the other sections: saved 1 ticks
                    // box two, 2 ticks box one and 3 ticks both. It defaults to
                    // AppConfig.defaultSortMode rather than 0.
                    val organizationFilter2 = PreferenceHelper.getStrategy(activity).getInt("contact_filter_organization", AppConfig.defaultSortMode)
                    if (organizationFilter2 != 1) {
                        if (organizationFilter2 != 2) {
                            if (organizationFilter2 == 3) {
                                activity.organizationCheckBoxOne?.setChecked(true)
                                activity.organizationCheckBoxTwo?.setChecked(true)
                            }
                        } else {
                            activity.organizationCheckBoxOne?.setChecked(true)
                        }
                    } else {
                        activity.organizationCheckBoxTwo?.setChecked(true)
                    }
                    organizationFilter = organizationFilter2
                }
                // Connectivity uses the same mapping as user status: 1 ticks box one, 2 ticks box
                // two, 3 ticks both, and it defaults to 0.
                val connectivityFilter = PreferenceHelper.getStrategy(activity).getInt("contact_filter_connectivity", 0)
                if (connectivityFilter != 1) {
                    if (connectivityFilter != 2) {
                        if (connectivityFilter == 3) {
                            activity.connectivityCheckBoxOne?.setChecked(true)
                            activity.connectivityCheckBoxTwo?.setChecked(true)
                        }
                    } else {
                        activity.connectivityCheckBoxTwo?.setChecked(true)
                    }
                } else {
                    activity.connectivityCheckBoxOne?.setChecked(true)
                }
                var userStatusFilter2 = 0
                // Reads the user status preference again into userStatusFilter2, which the summary
                // log reports. When the section is not allowed, the log shows 0.
                if (isUserAvailabilityAllowed && isOnOffDutyAllowed) {
                    userStatusFilter2 = PreferenceHelper.getStrategy(activity).getInt("contact_filter_user_status", 0)
                    if (userStatusFilter2 != 1) {
                        if (userStatusFilter2 != 2) {
                            if (userStatusFilter2 == 3) {
                                activity.userStatusCheckBoxOne?.setChecked(true)
                                activity.userStatusCheckBoxTwo?.setChecked(true)
                            }
                        } else {
                            activity.userStatusCheckBoxTwo?.setChecked(true)
                        }
                    } else {
                        activity.userStatusCheckBoxOne?.setChecked(true)
                    }
                }
                var str2: String? = null
                // When the section is not allowed, str2 stays null and the summary log prints null
                // for the operational status filter.
                if (contactFilterUIState.isOperationalStatusAllowed) {
                    str2 = PreferenceHelper.getStrategy(activity).getString("contact_filter_operational_status", null)
                    val arrayList2: ArrayList<String> = ArrayList()
                    val filtered2 = if (StringUtils.isEmpty(str2)) {
                        arrayList2
                    } else {
                        str2?.split(",".toRegex())
                            ?.dropLastWhile { it.isEmpty() }
                            ?.toTypedArray()
                            ?.let { arrayListOf(*it) }
                    }
                    // Seeds the adapter's selectedIds from the saved ids through
                    // ListUtils.copyList. The safe call skips this while no adapter exists.
                    activity.operationalStatusAdapter?.selectedIds = ListUtils.copyList(filtered2)
                }
                STWLoggerHelper.LOGGER.d(Pair.create("ContactFilterActivity", "initSavedFilters"), "VOIP", "Filter Contact result : organizationFilter : $organizationFilter, connectivityFilter : $connectivityFilter, userStatusFilter : $userStatusFilter2, operationalStatusFilter : $str2")
                return
            }

            KIND_SETTING_ACTIVITY -> {
                // A null event is ignored; otherwise the fragment currently shown in the content
                // container is handed back to the activity to refresh.
                val stwEvent = value as STWEvent?
                val activity = target as SettingActivity
                if (stwEvent != null) {
                    activity.refreshSettingAccessoriesFragment(activity.supportFragmentManager.findFragmentById(R.id.layout_fragment_content))
                }
                return
            }

            KIND_DATE_TIME_WIDGET -> {
                // A null value throws on this cast, as it does on the other non-null casts below,
                // such as the Int for the badge count.
                val ret = value as String
                val widget = target as DateTimeWidget
                // Display mode 1 writes the text into the editable field; any other mode writes it
                // into the read-only text view.
                if (1 == (widget.item as DateTimeItem).displayMode) {
                    widget.mEditText.setText(ret)
                } else {
                    widget.mTextView.setText(ret)
                }
                return
            }

            KIND_BASE_FRAGMENT -> {
                val operationalStatusState = value as OperationalStatusState
                (target as BaseFragment).operationalStatusButton?.updateStatus(operationalStatusState)
                return
            }

            KIND_MORE_FEATURES_FRAGMENT -> {
                val ixnoTroUiState = value as IxnoTroUIState
                val fragment = target as IxnoTroFragment
                // The account name shows userDisplayName as given.
                fragment.binding.fragmentIxnoTroAccountName.setText(ixnoTroUiState.userDisplayName)
                val delegate = STWLoggerHelper.LOGGER
                delegate.d(Pair.create("IxnoTroFragment", "initObserves"), "MESSAGE", "isMyBusinessAllowed = ${ixnoTroUiState.isMyBusinessAllowed}")
                // Each of the three flags maps true to VISIBLE and false to GONE, so hidden items
                // take no space in the layout.
                fragment.binding.myBusinessItem.visibility = if (ixnoTroUiState.isMyBusinessAllowed) View.VISIBLE else View.GONE
                delegate.d(Pair.create("IxnoTroFragment", "initObserves"), "MESSAGE", "showsMyRules = ${ixnoTroUiState.showMyRules}")
                fragment.binding.myRulesItem.visibility = if (ixnoTroUiState.showMyRules) View.VISIBLE else View.GONE
                delegate.d(Pair.create("IxnoTroFragment", "initObserves"), "MESSAGE", "isSettingsModificationAllowed = ${ixnoTroUiState.isSettingsModificationAllowed}")
                fragment.binding.settingsItem.visibility = if (ixnoTroUiState.isSettingsModificationAllowed) View.VISIBLE else View.GONE
                return
            }

            KIND_SETTING_ACCOUNT_FRAGMENT -> {
                val settingAccountUIState = value as SettingAccountUIState
                val fragment = target as SettingAccountFragment
                STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "initObserver"), "UserSettings", "settingAccountChanges= $settingAccountUIState")
                // Shows the edit icon at the end of the alias field only when custom aliases are
                // allowed; passing all nulls removes any icon set earlier.
                if (settingAccountUIState.isUserCustomAliasAllowed) {
                    // requireContext throws if the fragment is no longer attached when the value
                    // arrives.
                    val controlStyle = DrawableLoader.getDrawable(fragment.requireContext(), R.drawable.icon_edit)
                    fragment.binding.userAlias.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, controlStyle, null)
                } else {
                    fragment.binding.userAlias.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }
                return
            }

            KIND_MY_BUSINESS_FRAGMENT -> {
                val num = value as Int
                val fragment = target as MyBusinessFragment
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessFragmentKt", "initObservers"), "MY_BUSINESS", "unread process count  = $num")
                // The count is dropped when the binding or its switch view is null.
                fragment.binding?.switchView?.setLeftBadgerCount(num)
                return
            }

            KIND_MB_GROUP_SELECTION_ACTIVITY -> {
                val sTWContact = value as STWContact?
                val activity = target as MBGroupSelectionActivity
                // A null contact keeps the current title and only logs a warning. Without an
                // action bar, the title is not set either.
                if (sTWContact != null) {
                    val supportActionBar = activity.getSupportActionBar()
                    supportActionBar?.title = sTWContact.displayName
                } else {
                    STWLoggerHelper.LOGGER.w(Pair.create("MBGroupSelectionActivity", "initObservers"), "CONTACT", "Group contact is null for the given groupId")
                }
                return
            }
        }
    }

    companion object {
        private const val LOG_TAG_GEOLOC = "GEOLOC_WHERE_ARE_YOU"

        const val KIND_CONTACT_FILTER = 0
        const val KIND_SETTING_ACTIVITY = 1
        const val KIND_DATE_TIME_WIDGET = 2
        const val KIND_BASE_FRAGMENT = 3
        const val KIND_MORE_FEATURES_FRAGMENT = 4
        const val KIND_SETTING_ACCOUNT_FRAGMENT = 5
        const val KIND_MY_BUSINESS_FRAGMENT = 6
        const val KIND_VIEWMODEL_HOLDER = 7
        const val KIND_MB_GROUP_SELECTION_ACTIVITY = 8
    }
}
