/*
 * Binds a messaging action bar (call, video and five option buttons, title and label texts, an
 * action row and two side panels) to a selected flag, a click handler and a
 * MessageActivityViewModel. Setters and observer callbacks each OR one bit into mDirtyFlags and
 * request a rebind. executeBindings then takes and clears the flags, recomputes only the values
 * whose bit masks are hit and pushes them into views or the Kotlin binding helpers. Clicks go
 * through one ClickListener per clickable view, which calls onItemClick with its source id, and
 * onItemClick forwards to whatever click handler is set at that moment.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.messaging.util.ConversationViewBindingUtilKt;
import com.dormeren.smartms.messaging.util.MessageActionBarViewBindingUtilKt;
import com.dormeren.smartms.messaging.view.MessageActionBarClicked;
import com.dormeren.smartms.messaging.viewmodel.BaseMessagingViewModel;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import kotlinx.coroutines.flow.StateFlow;
import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;

public final class MessageActionBarBinding2 extends BaseMessageActionBarBinding implements PositionClickListener {
	// One bit per variable or observed field whose bound views still have to be refreshed.
	public long mDirtyFlags = -1L;
	public final FrameLayout mboundView0;
	/**
	 * The eight listeners are built once in the constructor and are attached in executeBindings
	 * only when bit 18, set by invalidateAll, is dirty.
	 */
	public final ClickListener callBackInitiatorListener;
	public final ClickListener videoConferenceListener;
	public final ClickListener editGroupOrPttListener;
	public final ClickListener joinCallListener;
	public final ClickListener oneClickPttListener;
	public final ClickListener videoConferenceButtonListener;
	public final ClickListener conferenceCallListener;
	public final ClickListener recipientCallListener;

	public MessageActionBarBinding2(View root, DataBindingComponent bindingComponent) {
		// mapBindings fills a 15-slot array from the root, which the private constructor then
		// casts into the view fields.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, null));
	}

	private MessageActionBarBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// A slot holding a different view type than its cast makes the constructor throw
		// ClassCastException.
		super(bindingComponent, root, (AppCompatImageButton) bindings[5], (AppCompatImageButton) bindings[7],
				(CustomFontTextView) bindings[9], (AppCompatImageButton) bindings[6],
				(AppCompatImageButton) bindings[13], (AppCompatImageButton) bindings[12],
				(AppCompatImageButton) bindings[14], (AppCompatImageButton) bindings[10],
				(LinearLayout) bindings[2], (CustomFontTextView) bindings[4], (CustomFontTextView) bindings[3],
				(CustomFontTextView) bindings[11], (LinearLayout) bindings[8], (LinearLayout) bindings[1]);
		// Each view's tag is cleared once the view is held in a field, and setRootTag then records
		// this binding on the root.
		this.callButton.setTag(null);
		this.videoButton.setTag(null);
		this.mboundView0 = (FrameLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.titleText.setTag(null);
		this.optionButton1.setTag(null);
		this.optionButton2.setTag(null);
		this.optionButton3.setTag(null);
		this.optionButton4.setTag(null);
		this.optionButton5.setTag(null);
		this.actionRow.setTag(null);
		this.labelOne.setTag(null);
		this.labelTwo.setTag(null);
		this.labelThree.setTag(null);
		this.panelLeft.setTag(null);
		this.panelRight.setTag(null);
		setRootTag(root);
		// The first argument is the source id passed back to onItemClick; ids 3 and 8
		// both lead to the video conference callback.
		this.callBackInitiatorListener = new ClickListener(7, 0, this);
		this.videoConferenceListener = new ClickListener(3, 0, this);
		this.editGroupOrPttListener = new ClickListener(4, 0, this);
		this.joinCallListener = new ClickListener(5, 0, this);
		this.oneClickPttListener = new ClickListener(1, 0, this);
		this.videoConferenceButtonListener = new ClickListener(8, 0, this);
		this.conferenceCallListener = new ClickListener(6, 0, this);
		this.recipientCallListener = new ClickListener(2, 0, this);
		// Sets only bit 18, so the first pass refreshes every view and attaches the listeners.
		invalidateAll();
	}

	@Override
	public final void onItemClick(int sourceId) {
		// Snapshots the selected flag, which only source id 4 uses to pick between two callbacks.
		Boolean optionButton5HideEditNameIcon = this.selected;
		BaseMessagingViewModel baseMessagingViewModel = this.viewModel;
		switch (sourceId) {
			case 1:
				MessageActionBarClicked actionBarHandler = this.clickHandler;
				if (actionBarHandler != null) {
					actionBarHandler.onOneClickPttButtonClicked();
					break;
				}
				break;
			case 2:
				MessageActionBarClicked actionBarHandler2 = this.clickHandler;
				if (actionBarHandler2 != null) {
					actionBarHandler2.onRecipientCallButtonClicked();
					break;
				}
				break;
			case 3:
			case 8:
				MessageActionBarClicked actionBarHandler3 = this.clickHandler;
				if (actionBarHandler3 != null) {
					actionBarHandler3.onVideoConferenceButtonClicked();
					break;
				}
				break;
			case 4:
				// A selected value that was never set is treated as false when optionButton5 is
				// clicked.
				if (ViewDataBinding.safeUnbox(optionButton5HideEditNameIcon)) {
					// For example, selected=true calls onEditGroupNameClicked, while
					// selected=false or null calls onOneClickPttButtonClicked.
					MessageActionBarClicked actionBarHandler4 = this.clickHandler;
					if (actionBarHandler4 != null) {
						actionBarHandler4.onEditGroupNameClicked();
						break;
					}
				} else {
					MessageActionBarClicked actionBarHandler5 = this.clickHandler;
					if (actionBarHandler5 != null) {
						actionBarHandler5.onOneClickPttButtonClicked();
						break;
					}
				}
				break;
			case 5:
				MessageActionBarClicked actionBarHandler6 = this.clickHandler;
				if (actionBarHandler6 != null) {
					actionBarHandler6.onJoinCallButtonClicked();
					break;
				}
				break;
			case 6:
				MessageActionBarClicked actionBarHandler7 = this.clickHandler;
				if (actionBarHandler7 != null) {
					actionBarHandler7.onConferenceCallButtonClicked();
					break;
				}
				break;
			case 7:
				MessageActionBarClicked actionBarHandler8 = this.clickHandler;
				// Id 7 needs a view model, a handler and a conversation binding; if any is null
				// the click is dropped, otherwise the handler gets the current admin initiator
				// number.
				if (!(baseMessagingViewModel == null || actionBarHandler8 == null)) {
					BaseMessagingViewModel.ConversationBinding viewModel = baseMessagingViewModel.getConversationBinding();
					if (viewModel != null) {
						actionBarHandler8.onCallBackInitiator(viewModel.getAdminInitiatorNumber());
						break;
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void executeBindings() {
		long dirtyFlags;
		// Copying and zeroing the flags under the lock means a change that arrives during this
		// pass sets a fresh bit and is handled by the next pass instead of being lost.
		synchronized (this) {
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
		Boolean selected = this.selected;
		MessageActivityViewModel baseMessagingViewModel2 = this.viewModel;
		boolean selectedBoolean;
		// 0x5bc2e covers bits 1, 2, 3, 5, 10 to 13, 15, 16 and 18, the union of the masks of the
		// three helpers that take selectedBoolean; a null selected unboxes to false.
		if ((dirtyFlags & 0x5bc2eL) != 0L) {
			selectedBoolean = ViewDataBinding.safeUnbox(selected);
		} else {
			selectedBoolean = false;
		}
		boolean freeCallAllowedBoolean;
		BaseMessagingViewModel.ConversationBinding container;
		boolean pttButtonEnabled;
		boolean canEditConversation;
		boolean callInProgress;
		int conversationTypeValue;
		boolean isConversationType2;
		boolean hasRecipientOneToOne;
		int callButtonVisibility;
		int joinButtonVisibility;
		String adminInitiatorNumber;
		boolean videoConferenceEnabled;
		int videoButtonVisibility;
		Integer conversationType;
		boolean confCallEnabled;
		boolean callBtnEnabledBoolean;
		String conversationName;
		STWSingleContact recipientOneToOne;
		Integer conversationSubType;
		int panelRightVisibility;
		// 0x7ffef is every bit from 0 to 18 except bit 4, so a pass triggered only by
		// setClickHandler recomputes nothing and updates no view.
		if ((dirtyFlags & 0x7ffefL) != 0L) {
			// 0x70025 is bits 0, 2, 5, 16, 17 and 18, the same mask as the callback-initiator
			// helper; the flow is registered again as local field 0 each time, so a new view
			// model's flow replaces the old one.
			if ((dirtyFlags & 0x70025L) != 0L) {
				StateFlow<Boolean> freeCallAllowed;
				if (baseMessagingViewModel2 != null) {
					freeCallAllowed = baseMessagingViewModel2.isFreeCallAllowed();
				} else {
					freeCallAllowed = null;
				}
				ViewDataBindingKtx.updateStateFlowRegistration(this, 0, freeCallAllowed);
				Boolean freeCallAllowedValue;
				if (freeCallAllowed != null) {
					freeCallAllowedValue = (Boolean) freeCallAllowed.getValue();
				} else {
					freeCallAllowedValue = null;
				}
				// Both a null flow and a null flow value end as false.
				if (freeCallAllowedValue != null) {
					freeCallAllowedBoolean = freeCallAllowedValue;
				} else {
					freeCallAllowedBoolean = false;
				}
			} else {
				freeCallAllowedBoolean = false;
			}
			// 0x4342e matches the optionButton5 helper's mask, so the three container flags below
			// are read only when that helper, or the callButton visibility it contains, will run.
			long callBtnDirtyFlags = dirtyFlags & 0x4342eL;
			if (callBtnDirtyFlags != 0L) {
				ObservableBoolean callBtnEnabled;
				if (baseMessagingViewModel2 != null) {
					callBtnEnabled = baseMessagingViewModel2.isCallBtnEnabled();
				} else {
					callBtnEnabled = null;
				}
				// Local field 1 routes this ObservableBoolean's changes to
				// onChangeViewModelCallBtnEnabled, which sets bit 1.
				updateRegistration(1, callBtnEnabled);
				if (callBtnEnabled != null) {
					callBtnEnabledBoolean = callBtnEnabled.get();
				} else {
					callBtnEnabledBoolean = false;
				}
			} else {
				callBtnEnabledBoolean = false;
			}
			if (baseMessagingViewModel2 != null) {
				container = baseMessagingViewModel2.getConversationBinding();
			} else {
				container = null;
			}
			// The container is registered as local field 2 on every pass that gets this far, even
			// when none of its values are read, so its property changes keep arriving through
			// onChangeViewModelConversationBinding.
			updateRegistration(2, container);
			if (callBtnDirtyFlags != 0L) {
				if (container != null) {
					pttButtonEnabled = container.getPttButtonEnabled();
					canEditConversation = container.getCanEditConversation();
					callInProgress = container.getCallInProgress();
				} else {
					pttButtonEnabled = false;
					canEditConversation = false;
					callInProgress = false;
				}
				if ((dirtyFlags & 0x40424L) != 0L) {
					// Bits 27 and 28 record which way pttButtonEnabled went; they exist only in
					// this local copy, because mDirtyFlags was already cleared.
					dirtyFlags |= pttButtonEnabled ? 268435456L : 134217728L;
				}
				// GONE (8) when the PTT button is disabled, VISIBLE (0) otherwise; for example,
				// invalidateAll with pttButtonEnabled false gives 8.
				if ((dirtyFlags & 0x40424L) != 0L && !pttButtonEnabled) {
					callButtonVisibility = 8;
				} else {
					callButtonVisibility = 0;
				}
			} else {
				pttButtonEnabled = false;
				canEditConversation = false;
				callInProgress = false;
				callButtonVisibility = 0;
			}
			// 0x44024 is bits 2, 5, 14 and 18, and bit 14 comes from container field id 53.
			if ((dirtyFlags & 0x44024L) != 0L && container != null) {
				joinButtonVisibility = container.getJoinButtonVisibility();
			} else {
				joinButtonVisibility = 0;
			}
			if ((dirtyFlags & 0x70025L) != 0L && container != null) {
				adminInitiatorNumber = container.getAdminInitiatorNumber();
			} else {
				adminInitiatorNumber = null;
			}
			if ((dirtyFlags & 0x5082cL) != 0L) {
				if (container != null) {
					videoConferenceEnabled = container.getVideoConferenceEnabled();
				} else {
					videoConferenceEnabled = false;
				}
				// Same pattern as callButton: bits 21 and 22 record the branch, and bit 11, from
				// field id 83, refreshes only the video paths.
				if ((dirtyFlags & 0x40824L) != 0L) {
					dirtyFlags |= videoConferenceEnabled ? 4194304L : 2097152L;
				}
				if ((dirtyFlags & 0x40824L) != 0L && !videoConferenceEnabled) {
					videoButtonVisibility = 8;
				} else {
					videoButtonVisibility = 0;
				}
			} else {
				videoConferenceEnabled = false;
				videoButtonVisibility = 0;
			}
			if ((dirtyFlags & 0x40224L) != 0L && container != null) {
				conversationName = container.getConversationName();
			} else {
				conversationName = null;
			}
			// 0x7882d is the union of the three helper masks that take conversationSubType, so the
			// subtype is read whenever any of them will run.
			if ((dirtyFlags & 0x7882dL) != 0L && container != null) {
				conversationSubType = container.getConversationSubType();
			} else {
				conversationSubType = null;
			}
			// The type feeds both the panels (mask 0x40064) and the optionButton1 helper, which
			// adds bit 7 for the recipient.
			if ((dirtyFlags & 0x400e4L) != 0L) {
				if (container != null) {
					conversationType = container.getConversationType();
				} else {
					conversationType = null;
				}
				long conversationTypeDirtyFlags = dirtyFlags & 0x40064L;
				if (conversationTypeDirtyFlags != 0L) {
					// A null type unboxes to 0, so it shows panelRight and hides panelLeft just as
					// type 0 does.
					conversationTypeValue = ViewDataBinding.safeUnbox(conversationType);
					isConversationType2 = conversationTypeValue == 2;
					boolean isConversationType0 = conversationTypeValue == 0;
					if (conversationTypeDirtyFlags != 0L) {
						if (isConversationType2) {
							// Bit 29 marks type not equal to 2 and lets the later test for type 1
							// run only in that case.
							dirtyFlags |= 0x40000000L;
						} else {
							dirtyFlags |= 0x20000000L;
						}
					}
					if ((dirtyFlags & 0x40064L) != 0L) {
						dirtyFlags |= isConversationType0 ? 67108864L : 33554432L;
					}
					if (isConversationType0) {
						panelRightVisibility = 0;
					} else {
						panelRightVisibility = 8;
					}
				} else {
					isConversationType2 = false;
					conversationTypeValue = 0;
					panelRightVisibility = 0;
				}
			} else {
				conversationType = null;
				isConversationType2 = false;
				conversationTypeValue = 0;
				panelRightVisibility = 0;
			}
			if ((dirtyFlags & 0x5802cL) != 0L && container != null) {
				confCallEnabled = container.getConfCallEnabled();
			} else {
				confCallEnabled = false;
			}
			if ((dirtyFlags & 0x401e4L) != 0L) {
				if (container != null) {
					recipientOneToOne = container.getRecipientOneToOne();
				} else {
					recipientOneToOne = null;
				}
				// 0x401a4 is the action-row mask; bit 31, set when there is no one-to-one
				// recipient, is the only gate for reading the recipient's phone number below.
				long recipientDirtyFlags = dirtyFlags & 0x401a4L;
				if (recipientDirtyFlags != 0L) {
					hasRecipientOneToOne = recipientOneToOne != null;
					if (recipientDirtyFlags != 0L) {
						if (hasRecipientOneToOne) {
							dirtyFlags |= 0x100000000L;
						} else {
							dirtyFlags |= 0x80000000L;
						}
					}
				} else {
					hasRecipientOneToOne = false;
				}
			} else {
				recipientOneToOne = null;
				hasRecipientOneToOne = false;
			}
		} else {
			container = null;
			adminInitiatorNumber = null;
			conversationName = null;
			conversationSubType = null;
			conversationType = null;
			recipientOneToOne = null;
			freeCallAllowedBoolean = false;
			panelRightVisibility = 0;
			isConversationType2 = false;
			conversationTypeValue = 0;
			callBtnEnabledBoolean = false;
			callButtonVisibility = 0;
			joinButtonVisibility = 0;
			pttButtonEnabled = false;
			canEditConversation = false;
			callInProgress = false;
			hasRecipientOneToOne = false;
			videoConferenceEnabled = false;
			videoButtonVisibility = 0;
			confCallEnabled = false;
		}
		// The phone number is read only when bit 31 says no one-to-one recipient exists and a
		// container is present.
		boolean hasRecipientPhoneNumber = (dirtyFlags & 0x80000000L) != 0L && container != null
				&& container.getRecipientOneToOnePhoneNumber() != null;
		boolean actionRowShown = true;
		boolean panelLeftShown;
		// Worked cases: type 1 sets bit 29 and gives panelLeft VISIBLE and panelRight GONE. Type 2
		// leaves bit 29 clear, but isConversationType2 forces the same result. Type 0 fails both
		// tests, so panelLeft is GONE and panelRight VISIBLE.
		if ((dirtyFlags & 0x20000000L) != 0L) {
			panelLeftShown = conversationTypeValue == 1;
		} else {
			panelLeftShown = false;
		}
		long panelLeftDirtyFlags = dirtyFlags & 0x40064L;
		int panelLeftVisibility;
		if (panelLeftDirtyFlags != 0L) {
			if (isConversationType2) {
				panelLeftShown = true;
			}
			if (panelLeftDirtyFlags != 0L) {
				dirtyFlags |= panelLeftShown ? 16777216L : 8388608L;
			}
			panelLeftVisibility = panelLeftShown ? 0 : 8;
		} else {
			panelLeftVisibility = 0;
		}
		long actionRowDirtyFlags = dirtyFlags & 0x401a4L;
		int actionRowVisibility;
		if (actionRowDirtyFlags != 0L) {
			// The row is VISIBLE when a recipient exists; otherwise it shows only if a phone
			// number exists, so a null recipient with a null number gives GONE (8).
			if (!hasRecipientOneToOne) {
				actionRowShown = hasRecipientPhoneNumber;
			}
			if (actionRowDirtyFlags != 0L) {
				dirtyFlags |= actionRowShown ? 1048576L : 524288L;
			}
			actionRowVisibility = actionRowShown ? 0 : 8;
		} else {
			actionRowVisibility = 0;
		}
		// Bits 1, 5 and 18 cover the ObservableBoolean, the view model and invalidateAll;
		// optionButton5's enabled state instead goes through its helper.
		if ((dirtyFlags & 0x40022L) != 0L) {
			this.callButton.setEnabled(callBtnEnabledBoolean);
			this.optionButton1.setEnabled(callBtnEnabledBoolean);
			this.optionButton2.setEnabled(callBtnEnabledBoolean);
			this.optionButton3.setEnabled(callBtnEnabledBoolean);
			this.optionButton4.setEnabled(callBtnEnabledBoolean);
		}
		// Only bit 18 attaches the listeners, so they are set once per invalidateAll and never
		// replaced by variable changes.
		if ((dirtyFlags & 0x40000L) != 0L) {
			this.callButton.setOnClickListener(this.oneClickPttListener);
			this.videoButton.setOnClickListener(this.videoConferenceListener);
			this.optionButton1.setOnClickListener(this.recipientCallListener);
			this.optionButton2.setOnClickListener(this.callBackInitiatorListener);
			this.optionButton3.setOnClickListener(this.conferenceCallListener);
			this.optionButton4.setOnClickListener(this.videoConferenceButtonListener);
			this.optionButton5.setOnClickListener(this.editGroupOrPttListener);
			this.labelThree.setOnClickListener(this.joinCallListener);
		}
		if ((dirtyFlags & 0x40424L) != 0L) {
			this.callButton.setVisibility(callButtonVisibility);
		}
		if ((dirtyFlags & 0x40824L) != 0L) {
			this.videoButton.setVisibility(videoButtonVisibility);
		}
		// titleText and labelTwo always receive the same conversation name.
		if ((dirtyFlags & 0x40224L) != 0L) {
			ConversationViewBindingUtilKt.setConversationName(this.titleText, conversationName);
			ConversationViewBindingUtilKt.setConversationName(this.labelTwo, conversationName);
		}
		if ((dirtyFlags & 0x400e4L) != 0L) {
			// The helper gets the raw, possibly null type together with the view model and
			// recipient, rather than the unboxed value.
			MessageActionBarViewBindingUtilKt.callButtonVisibility(this.optionButton1, conversationType, baseMessagingViewModel2, recipientOneToOne);
		}
		if ((dirtyFlags & 0x70025L) != 0L) {
			MessageActionBarViewBindingUtilKt.handleCallBackInitiatorButtonVisibility(this.optionButton2, adminInitiatorNumber, conversationSubType, freeCallAllowedBoolean);
		}
		if ((dirtyFlags & 0x5802cL) != 0L) {
			MessageActionBarViewBindingUtilKt.handleConferenceCallButtonVisibility(this.optionButton3, confCallEnabled, selectedBoolean, conversationSubType);
		}
		if ((dirtyFlags & 0x5082cL) != 0L) {
			// optionButton4 uses the same helper as optionButton3, but with the video-conference
			// flag and its own mask 0x5082c.
			MessageActionBarViewBindingUtilKt.handleConferenceCallButtonVisibility(this.optionButton4, videoConferenceEnabled, selectedBoolean, conversationSubType);
		}
		if ((dirtyFlags & 0x4342eL) != 0L) {
			// All seven inputs are recomputed under mask 0x4342e, so a change to any of its bits
			// refreshes optionButton5 as a whole.
			MessageActionBarViewBindingUtilKt.handleGroupNameEditOrStartWalkieTalkieButton(this.optionButton5, callInProgress, baseMessagingViewModel2, pttButtonEnabled, selectedBoolean, canEditConversation, callBtnEnabledBoolean);
		}
		if ((dirtyFlags & 0x401a4L) != 0L) {
			this.actionRow.setVisibility(actionRowVisibility);
		}
		if ((dirtyFlags & 0x400a4L) != 0L) {
			ConversationViewBindingUtilKt.setContactDisplayNumber(this.labelOne, recipientOneToOne);
		}
		if ((dirtyFlags & 0x44024L) != 0L) {
			MessageActionBarViewBindingUtilKt.handleJoinCallButtonVisibility(this.labelThree, joinButtonVisibility);
		}
		if ((dirtyFlags & 0x40064L) != 0L) {
			this.panelLeft.setVisibility(panelLeftVisibility);
			this.panelRight.setVisibility(panelRightVisibility);
		}
	}

	@Override
	public final void setSelected(Boolean selected) {
		this.selected = selected;
		synchronized (this) {
			mDirtyFlags = mDirtyFlags | 8;
		}
		notifyPropertyChanged(46);
		super.requestRebind();
	}

	@Override
	public final void setClickHandler(MessageActionBarClicked clickHandler) {
		// Bit 4 appears in no view mask, so a new handler changes no view; it only takes effect at
		// the next click.
		this.clickHandler = clickHandler;
		synchronized (this) {
			mDirtyFlags = mDirtyFlags | 16;
		}
		notifyPropertyChanged(56);
		super.requestRebind();
	}

	@Override
	public final void setViewModel(MessageActivityViewModel baseMessagingViewModel) {
		// Bit 5 is in nearly every mask, so a new view model recomputes almost all values and
		// registers its observables again.
		this.viewModel = baseMessagingViewModel;
		synchronized (this) {
			mDirtyFlags = mDirtyFlags | 32;
		}
		notifyPropertyChanged(57);
		super.requestRebind();
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			if (this.mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// Replaces rather than ORs the flags; bit 18 alone is enough because every
			// view-updating mask in executeBindings includes it.
			this.mDirtyFlags = 262144;
		}
		requestRebind();
	}

	@Override
	public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeViewModelFreeCallAllowed((StateFlow<Boolean>) object, fieldId);
			case 1:
				return onChangeViewModelCallBtnEnabled((ObservableBoolean) object, fieldId);
			case 2:
				return onChangeViewModelConversationBinding((BaseMessagingViewModel.ConversationBinding) object, fieldId);
			default:
				return false;
		}
	}

	private boolean onChangeViewModelFreeCallAllowed(StateFlow<Boolean> ViewModelFreeCallAllowed,
	                                                 int fieldId) {
		boolean result = true;
		// Field id 0 means the whole value changed; any other id is ignored and returns false.
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 1;
			}
		} else {
			result = false;
		}
		return result;
	}

	private boolean onChangeViewModelCallBtnEnabled(ObservableBoolean ViewModelCallBtnEnabled,
	                                                int fieldId) {
		boolean result = true;
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 2;
			}
		} else {
			result = false;
		}
		return result;
	}

	private boolean onChangeViewModelConversationBinding(
			BaseMessagingViewModel.ConversationBinding ViewModelConversationBinding, int fieldId) {
		// Each container property id sets its own bit: bit 2 for the whole object and bits 6 to 17
		// for single properties. For example, field id 30 sets bit 9 (512), which only the
		// conversation-name mask 0x40224 tests, so only titleText and labelTwo refresh.
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 4;
			}
			return true;
		} else if (fieldId == 32) {
			synchronized (this) {
				mDirtyFlags |= 64;
			}
			return true;
		} else if (fieldId == 67) {
			synchronized (this) {
				mDirtyFlags |= 128;
			}
			return true;
		} else if (fieldId == 68) {
			synchronized (this) {
				mDirtyFlags |= 256;
			}
			return true;
		} else if (fieldId == 30) {
			synchronized (this) {
				mDirtyFlags |= 512;
			}
			return true;
		} else if (fieldId == 66) {
			synchronized (this) {
				mDirtyFlags |= 1024;
			}
			return true;
		} else if (fieldId == 83) {
			synchronized (this) {
				mDirtyFlags |= 2048;
			}
			return true;
		} else if (fieldId == 15) {
			synchronized (this) {
				mDirtyFlags |= 4096;
			}
			return true;
		} else if (fieldId == 18) {
			synchronized (this) {
				mDirtyFlags |= 8192;
			}
			return true;
		} else if (fieldId == 53) {
			synchronized (this) {
				mDirtyFlags |= 16384;
			}
			return true;
		} else if (fieldId == 23) {
			synchronized (this) {
				mDirtyFlags |= 32768;
			}
			return true;
		} else if (fieldId == 31) {
			synchronized (this) {
				mDirtyFlags |= 65536;
			}
			return true;
		} else if (fieldId != 6) {
			return false;
		}
		synchronized (this) {
			mDirtyFlags |= 131072;
		}
		return true;
	}

	@Override
	public final boolean setVariable(int variableId, Object object) {
		// Ids 46, 56 and 57 go to their setters with a cast, so an object of the wrong type throws
		// ClassCastException; any other id returns false.
		if (46 == variableId) {
			setSelected((Boolean) object);
		} else if (56 == variableId) {
			setClickHandler((MessageActionBarClicked) object);
		} else if (57 == variableId) {
			setViewModel((MessageActivityViewModel) object);
		} else {
			return false;
		}
		return true;
	}
}
