/*
 * Routes the callbacks of ContactFragment's views through one function object, with the integer
 * kind choosing the branch. The branches cover selection changes, tab switches, directory and
 * contact taps and long presses, operational-status updates, a contact permission check and the
 * multi-select toggle. Each branch casts the single argument to the type it expects, so pairing a
 * kind with the wrong argument type throws a ClassCastException. Most branches log, then either
 * toggle header views through the fragment's nullable binding or send an event to the fragment's
 * viewModel. The contact-tap branch reads the saved selection action from preferences and may
 * rewrite it before it chooses a message, a free call or a push-to-talk call.
 */
package contact

import android.util.Pair
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import app.config7.AppConfig
import app.contacts5.ContactSelectionError
import app.contacts5.DisposableCallbackSwitch
import app.contacts5.FilterToggleState
import app.contacts5.OnContactDirectoryItemClicked
import app.contacts5.OnContactDirectoryItemLongPress
import app.contacts5.OnContactItemLongPress
import kotlinx.coroutines.launch
import preferences.PreferenceHelper
import contact.status.OperationalStatusState
import app.util.PermissionUtil

/**
 * Callback shared by several views of [ContactFragment]; [kind] selects which one it stands for.
 */
class ContactFragmentAction(
	public val fragment: ContactFragment,
	val kind: Int,
) : (Any?) -> Any? {
	/**
	 * The argument type depends on kind. It is an Int for 0 and 1, an STWContactDirectory for 2
	 * and 3, and an STWContact for 4, 5 and 7. It is a nullable OperationalStatusState for 6 and a
	 * Boolean for any other kind.
	 */
	override fun invoke(p0: Any?): Any? {
		when (kind) {
			0 -> {
				fragment.handleSelectionCallback(p0 as Int)

				return Unit
			}

			1 -> {
				val boxInt = p0 as Int
				val intValue = boxInt
				// The tab index is stored on the fragment before any views change. An index other
				// than 0, 1 or 2 is still stored but changes no views.
				this.fragment.selectedTab = intValue
				when (intValue) {
					0 -> {
						STWLoggerHelper.LOGGER.i(
							Pair.create(
								"ContactFragmentKt",
								"initSwitchView"
							),
							"CONTACT",
							"Switch: SWITCH_LEFT to company contacts"
						)

						this.fragment.binding?.header?.centerList?.visibility = View.GONE
						this.fragment.binding?.header?.companyContactList?.visibility = View.VISIBLE
						this.fragment.binding?.header?.rightList?.visibility = View.GONE
						this.fragment.binding?.header?.extraList?.visibility = View.GONE
						this.fragment.binding?.header?.hintView?.visibility = View.GONE
						this.fragment.binding?.header?.contactBottomBar?.setIsFilterVisible(true)

						// Calling counts as allowed if either outgoing or cellular calls are
						// allowed. Each value cast assumes a non-null Boolean is already held, and
						// a null value makes the cast throw.
						val callAllowed = this.fragment.viewModel.isCallOutAllowed().value as Boolean || this.fragment.viewModel.isCellularCallAllowed().value as Boolean
						this.fragment.binding?.header?.switchView?.setCenterBackground(
							2131232036,
							2131232032,
							(this.fragment.viewModel.isDirectoryContactsActivated.value as Boolean) && callAllowed
						)

						// The empty state shows only when the adapter has no items and the query
						// is non-empty. For example, 0 items with query "ab" shows it, while 0
						// items with an empty query hides it. A null adapter gives a null
						// itemCount, which is not 0, so the empty state is hidden.
						if (this.fragment.contactsAdapter?.itemCount == 0 && (this.fragment.viewModel.query.value as CharSequence).isNotEmpty()
						) {
							this.fragment.binding?.header?.emptyStateView?.visibility = View.VISIBLE
						} else {
							this.fragment.binding?.header?.emptyStateView?.visibility = View.GONE
						}

					}

					1 -> {
						STWLoggerHelper.LOGGER.i(
							Pair.create(
								"ContactFragmentKt",
								"initSwitchView"
							),
							"CONTACT",
							"Switch: SWITCH_RIGHT to directory contacts"
						)
						// Tab 1 only hides the filter and leaves list visibility to
						// loadDirectoryContacts. That call runs in the fragment's lifecycleScope,
						// so it is cancelled when the fragment's lifecycle is destroyed.
						this.fragment.binding?.header?.contactBottomBar?.setIsFilterVisible(false)
						this.fragment.lifecycleScope.launch {
							// Shows the directory contacts once the tab is selected
							fragment.loadDirectoryContacts()
						}
					}

					2 -> {
						STWLoggerHelper.LOGGER.i(
							Pair.create(
								"ContactFragmentKt",
								"initSwitchView"
							),
							"CONTACT",
							"Switch: SWITCH_CENTER to external contacts"
						)


						// checkSelfPermission returns 0, which is PERMISSION_GRANTED, when
						// READ_CONTACTS is already held.
						if (ContextCompat.checkSelfPermission(this.fragment.requireContext(), "android.permission.READ_CONTACTS") == 0) {
							val selectedTab = this.fragment.selectedTab

							if (selectedTab == 1) {
								this.fragment.binding?.header?.rightList?.visibility = View.VISIBLE
							} else if (selectedTab == 2) {
								this.fragment.binding?.header?.centerList?.visibility = View.VISIBLE
							}
						} else {

							// Without the permission, the fragment's contactPickerLauncher is
							// launched with the permission name when a rationale should be shown.
							// Otherwise PermissionUtil shows a dialog in the host activity that
							// carries one resource string.
							if (this.fragment.shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS")) {
								this.fragment.contactPickerLauncher.launch("android.permission.READ_CONTACTS")
							} else {
								val activity = this.fragment.requireActivity()
								val permissions = arrayOf(
									this.fragment.getString(
										2132018756
									)
								)
								PermissionUtil.showRequestPermissionDialog(
									activity,
									permissions,
									256,
									null
								)
							}

						}

						// These hides run after the permission branch whatever its outcome.
						// centerList is the only header list not touched here, so it keeps any
						// visibility set just above.
						this.fragment.binding?.header?.companyContactList?.visibility = View.GONE
						this.fragment.binding?.header?.rightList?.visibility = View.GONE
						this.fragment.binding?.header?.extraList?.visibility = View.GONE
						this.fragment.binding?.header?.hintView?.visibility = View.GONE
						this.fragment.binding?.header?.contactBottomBar?.setIsFilterVisible(false)
						val callAllowed = this.fragment.viewModel.isCallOutAllowed().value as Boolean || this.fragment.viewModel.isCellularCallAllowed().value as Boolean
						this.fragment.binding?.header?.switchView?.setCenterBackground(
							2131232037,
							2131232033,
							(this.fragment.viewModel.isDirectoryContactsActivated.value as Boolean) && callAllowed
						)
						// This follows the same empty-state rule as tab 0, but it counts the
						// external contacts adapter instead.
						if ((this.fragment.externalContactsAdapter?.itemCount == 0
									&& (this.fragment.viewModel
								.query.value as CharSequence).length > 0)
						) {
							this.fragment.binding?.header?.emptyStateView?.visibility = View.VISIBLE
						} else {
							this.fragment.binding?.header?.emptyStateView?.visibility = View.GONE
						}
					}
				}

				return Unit
			}

			// Kinds 2 and 3 only log and forward the directory entry to the viewModel, as a tap
			// event or a long-press event.
			2 -> {
				val contact = p0 as STWContactDirectory
				contact.let {
					STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactClick"),
						"CONTACT",
						"Contact directory item clicked"
					)
					fragment.viewModel.onEvent(
						OnContactDirectoryItemClicked(it)
					)
				}

				return Unit
			}



			3 -> {
				val contact = p0 as STWContactDirectory
				contact.let {
					STWLoggerHelper.LOGGER.i(
						Pair.create("ContactFragmentKt", "onContactClick"),
						"CONTACT",
						"Contact directory item is long pressed"
					)

					fragment.viewModel.onEvent(
						OnContactDirectoryItemLongPress(it)
					)
				}
				return Unit
			}



			4 -> {
				val contact = p0 as STWContact
				val delegate = STWLoggerHelper.LOGGER
				delegate.i(
					Pair.create("ContactFragmentKt", "onContactClick"),
					"CONTACT",
					"Contact item is pressed"
				)
				val viewModel = fragment.viewModel
				val context = fragment.requireContext()
				// A tap does nothing at all unless checkContactAllowed approves the contact.
				if (viewModel.checkContactAllowed(contact)) {
					val strategy = PreferenceHelper.getPreferenceStrategy(context)
					val defaultAction = AppConfig.pageSize
					// The saved action defaults to AppConfig.pageSize. Only actions 1, 2 and 3 are
					// handled below, so any other value selects nothing.
					val savedAction = strategy.getInt("id_action_on_contact_selection", defaultAction)
					val isSubscriber = contact is STWSubscriber
					// Tapping one's own subscriber entry is rejected unless the saved action is 1.
					// For example, action 2 on oneself sends a ContactSelectionError, while action
					// 1 goes on to open a conversation.
					if (isSubscriber && (contact as STWSubscriber).isMe(context) && savedAction != 1) {
						delegate.i(
							Pair.create("ContactListViewModel", "handleSTWContactSelected"),
							"CONTACT",
							"Can not select your contact"
						)
						val error = ContactSelectionError(2132017496)
						// send runs in a coroutine launched in viewModelScope, so this branch
						// returns before the error event is delivered.
						viewModel.viewModelScope.launch {
							viewModel.uiEvents.send(error)
						}
					} else {
						delegate.i(
							Pair.create("ContactListViewModel", "handleSTWContactSelected"),
							"CONTACT",
							"Contact item selected is Single"
						)
						val api = STWCallApi
						// Only the current value of each feature flow is read, once per tap, and
						// cast to Boolean. A null value makes that cast throw.
						val freeCallAllowed = api.getAllowedFeaturesAsFlow(
							"free.call.voip.feature.allowed",
							viewModel.viewModelScope,
							DisposableCallbackSwitch(viewModel, 0)
						).value as Boolean
						val walkieTalkieAllowed = api.getAllowedFeaturesAsFlow(
							"walkies.talkies.voip.feature.allowed",
							viewModel.viewModelScope,
							DisposableCallbackSwitch(viewModel, 1)
						).value as Boolean
						// The action is read again from preferences instead of reusing
						// savedAction. Action 2 needs free calls and action 3 needs walkie-talkie.
						// For example, action 3 with walkie-talkie off is reset to the default and
						// then read again.
						var action = PreferenceHelper.getPreferenceStrategy(context).getInt("id_action_on_contact_selection", defaultAction)
						if (!freeCallAllowed && action == 2 || !walkieTalkieAllowed && action == 3) {
							// The saved action is no longer allowed: fall back to the default one
							PreferenceHelper.getPreferenceStrategy(context).putInt("id_action_on_contact_selection", defaultAction)
							action = PreferenceHelper.getPreferenceStrategy(context).getInt("id_action_on_contact_selection", defaultAction)
						}
						when (action) {
							1 -> {
								delegate.d(
									Pair.create("ContactListViewModel", "handleCustomActionSelection"),
									"CONTACT",
									"Selection Action is a Send message"
								)
								viewModel.createOrOpenConversation(context, listOf(contact))
							}

							2 -> {
								// A free call on a group starts a push-to-talk call with that
								// group. Any other contact gets a one-to-one free call.
								if (contact is STWGroup) {
									delegate.d(
										Pair.create("ContactListViewModel", "handleCustomActionSelection"),
										"CONTACT",
										"Selection Action is a Free call and contact is a Group"
									)
									viewModel.startPTTCall(context, listOf(contact))
								} else {
									delegate.d(
										Pair.create("ContactListViewModel", "handleCustomActionSelection"),
										"CONTACT",
										"Selection Action is a Free call and contact is single"
									)
									viewModel.startFreeCall(context, contact)
								}
							}

							3 -> {
								delegate.d(
									Pair.create("ContactListViewModel", "handleCustomActionSelection"),
									"CONTACT",
									"Selection Action is a Walkie talkie"
								)
								if (isSubscriber && (contact as STWSubscriber).isMe(context)) {
									delegate.i(
										Pair.create("ContactListViewModel", "handleCustomActionSelection"),
										"CONTACT",
										"Can not select your phone"
									)
									val error = ContactSelectionError(2132017496)
									viewModel.viewModelScope.launch {
										viewModel.uiEvents.send(error)
									}
								} else {
									// The INSTANT_PTT preference falls back to
									// AppConfig.showContactBadge when it is unset.
									// INSTANT_PTT only decides the selection mode (MainManager, AdapterSelector);
									// no call starter takes it, so the call is started as is.
									viewModel.startPTTCall(context, listOf(contact))
								}
							}
						}
					}
				}
				return Unit
			}

			5 -> {
				// This only logs the long press and forwards the contact to the viewModel as a
				// long-press event.
				val contact = p0 as STWContact
				contact.let {
					STWLoggerHelper.LOGGER.i(
						Pair.create("ContactFragmentKt", "onContactLongClick"),
						"CONTACT",
						"Contact item is long pressed"
					)
					fragment.viewModel.onEvent(
						OnContactItemLongPress(it)
					)
				}
				return Unit
			}

			6 -> {
				// A null state is ignored. The filter button is reset and the filter enabled only
				// for an OperationalStatusListChanged event whose onFilterOptionUpdated is true,
				// and a null flag counts as false.
				val contextState = p0 as OperationalStatusState?
				contextState?.run {

					if (contextState.event == AccountEvents.OperationalStatusListChanged::class.java && contextState.onFilterOptionUpdated == true) {

						fragment.binding?.header?.contactBottomBar?.initContactFilterButton()

						fragment.viewModel.onEvent(
							FilterToggleState.ENABLED
						)
					}
				}

				return Unit
			}

			7 -> {
				val contact = p0 as STWContact
				// This is the only branch whose result is not Unit. It returns the same allowance
				// check that the tap branch applies before acting.
				return fragment.viewModel.checkContactAllowed(contact)
			}

			else -> {
				// Any kind outside 0 to 7 is treated as the multi-select toggle, and the Boolean
				// argument becomes the new selection mode.
				val selectionModeActivated = p0 as Boolean
				STWLoggerHelper.LOGGER.i(
					Pair.create("ContactFragmentKt", "initBottomBarView"),
					"CONTACT",
					"Multiple selection button is pressed"
				)

				fragment.updateSelectionMode(selectionModeActivated)
			}
		}

		return Unit
	}
}
