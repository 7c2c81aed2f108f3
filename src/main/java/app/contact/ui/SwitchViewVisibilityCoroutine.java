/*
 * Configures the three-tab switch view on contact screens from four permission flags: cellular
 * calls, call-out, directory activation and public visibility. One class serves a vCard search
 * activity, a VoIP search activity and a contact fragment, chosen by type. invoke copies the four
 * Booleans into a new instance with the same type and target and runs invokeSuspend at once. Every
 * path shows the right tab when the directory is active and some call is allowed, shows the center
 * tab when public visibility is allowed, and hides the switcher when neither holds. The two
 * activity paths also store the public visibility flag on the activity and reach the view through
 * getMBinding, while the fragment path skips any step whose binding is missing.
 */
package app.contact.ui;

import text.StringFormatter;
import android.util.Pair;
import android.view.View;


import app.databinding.ContentHeaderBinding;
import app.databinding.BaseSelectContactBinding;
import kotlin.Unit;
import com.dormeren.smartms.contact.activity.VCardSearchActivityKt;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import contact.ContactFragment;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function5;
import logging.LogHelper;
import kotlin.ResultKt;

public final class SwitchViewVisibilityCoroutine extends SuspendLambda implements Function5<Object, Object, Object, Object, Object, Object> {
    /**
     * These four flags are filled only by invoke on the new instance before invokeSuspend reads
     * them; a freshly constructed instance has all four false.
     */
    public boolean isPublicVisibilityAllowed;
    public boolean isCallOutAllowed;
    public boolean isDirectoryActivated;
    public boolean isCellularCallAllowed;
    // 0: vCard search screen, 1: VoIP search screen, otherwise the contact fragment
    public final int type;
    /**
     * Must match type: it is cast to the vCard activity, the VoIP activity or ContactFragment, and
     * a mismatched pair throws ClassCastException.
     */
    public final Object target;

    public SwitchViewVisibilityCoroutine(int type, Continuation continuation, Object target) {
        // The arity 5 matches the four flags plus the continuation that invoke receives.
        super(5, continuation);
        this.type = type;
        this.target = target;
    }

    /**
     * Arguments arrive as cellular, call-out, directory, public visibility, then the continuation;
     * all four are Boolean, so swapping two changes which tabs appear without any error.
     */
    @Override
    public final Object invoke(Object o, Object o1, Object o2, Object o3, Object o4) {
        int type = this.type;
        // Each cast unboxes, so a null flag throws NullPointerException before any view is
        // touched.
        boolean cellularCallAllowed = (Boolean) o;
        boolean callOutAllowed = (Boolean) o1;
        boolean directoryActivated = (Boolean) o2;
        boolean publicVisibilityAllowed = (Boolean) o3;
        Continuation continuation = (Continuation) o4;
        // Every case builds a fresh instance so one call's flags never leak into another; the
        // cases differ only in the type they pass and the cast they apply to target.
        switch (type) {
            case 0:
                {
                    SwitchViewVisibilityCoroutine coroutine = new SwitchViewVisibilityCoroutine(0, continuation, (VCardSearchActivityKt) target);
                    coroutine.isCellularCallAllowed = cellularCallAllowed;
                    coroutine.isCallOutAllowed = callOutAllowed;
                    coroutine.isDirectoryActivated = directoryActivated;
                    coroutine.isPublicVisibilityAllowed = publicVisibilityAllowed;
                    Unit unit = Unit.INSTANCE;
                    // invokeSuspend runs straight through without suspending, so the switcher is
                    // fully updated when invoke returns Unit.
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
            case 1:
                {
                    SwitchViewVisibilityCoroutine coroutine = new SwitchViewVisibilityCoroutine(1, continuation, (VoipSearchActivityKt) target);
                    coroutine.isCellularCallAllowed = cellularCallAllowed;
                    coroutine.isCallOutAllowed = callOutAllowed;
                    coroutine.isDirectoryActivated = directoryActivated;
                    coroutine.isPublicVisibilityAllowed = publicVisibilityAllowed;
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
            default:
                {
                    // Any type other than 0 or 1 becomes 2 here; invokeSuspend sends every type
                    // other than 0 and 1 to the fragment path, so the result is the same.
                    SwitchViewVisibilityCoroutine coroutine = new SwitchViewVisibilityCoroutine(2, continuation, (ContactFragment) target);
                    coroutine.isCellularCallAllowed = cellularCallAllowed;
                    coroutine.isCallOutAllowed = callOutAllowed;
                    coroutine.isDirectoryActivated = directoryActivated;
                    coroutine.isPublicVisibilityAllowed = publicVisibilityAllowed;
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (type) {
            case 0:
                {
                    // throwOnFailure rethrows only a failed Result; invoke passes Unit, so it
                    // continues.
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    boolean cellularCallAllowed = this.isCellularCallAllowed;
                    boolean callOutAllowed = isCallOutAllowed;
                    boolean directoryActivated = isDirectoryActivated;
                    boolean publicVisibilityAllowed = isPublicVisibilityAllowed;
                    BaseSelectContactActivity activity = (VCardSearchActivityKt) target;
                    // The flag is stored on the activity even when the switcher ends up hidden,
                    // and before any tab is changed.
                    activity.setPublicVisibilityAllowed(publicVisibilityAllowed);
                    // All four flags are logged under the CONTACT tag before the decision, which
                    // helps trace why a given tab set appeared.
                    STWLoggerHelper.LOGGER.i(Pair.create("VCardSearchActivityKt",
                            "setMyCompanyMyContactsAndDirectoriesSwitchViewsVisibility"), "CONTACT",
                            StringFormatter.concat(" isDirectoryActivated: " + directoryActivated + ", isCallOutAllowed " + callOutAllowed +
                            ", isCellularCallAllowed ", cellularCallAllowed, ", isPublicVisibilityAllowed ", publicVisibilityAllowed));
                    // noCallAllowed is true only when both call-out and cellular calls are off;
                    // for example, call-out off with cellular on gives false, so calls still count
                    // as allowed.
                    boolean noCallAllowed = !callOutAllowed && !cellularCallAllowed;
                    // && binds tighter than ||, so this reads (directory active and some call
                    // allowed) or public visibility allowed; the switcher is hidden only when both
                    // halves fail.
                    if (directoryActivated && !noCallAllowed || publicVisibilityAllowed) {
                        if (directoryActivated && !noCallAllowed) {
                            // A usable directory without public visibility shows the right tab and
                            // hides the center one; for example, directory on, cellular on and
                            // public visibility off.
                            if (!publicVisibilityAllowed) {
                                // Each visible branch selects tab 0 before making the switcher
                                // visible and toggling tabs, so the first tab is selected
                                // whichever tabs remain.
                                activity.getMBinding().contactsInclude.switchView.switchToTab(0);
                                activity.getMBinding().contactsInclude.switchView.setVisibility(View.VISIBLE);
                                activity.getMBinding().contactsInclude.switchView.hideCenterTab();
                                activity.getMBinding().contactsInclude.switchView.showRightTab();
                            } else {
                                // A usable directory with public visibility shows both the right
                                // and the center tab.
                                activity.getMBinding().contactsInclude.switchView.switchToTab(0);
                                activity.getMBinding().contactsInclude.switchView.setVisibility(View.VISIBLE);
                                activity.getMBinding().contactsInclude.switchView.showRightTab();
                                activity.getMBinding().contactsInclude.switchView.showCenterTab();
                            }
                        } else {
                            // Reached only when public visibility is on but the directory half
                            // failed, for example directory off, or directory on with both call
                            // flags off; the right tab is hidden and the center tab is shown.
                            activity.getMBinding().contactsInclude.switchView.switchToTab(0);
                            activity.getMBinding().contactsInclude.switchView.setVisibility(View.VISIBLE);
                            activity.getMBinding().contactsInclude.switchView.hideRightTab();
                            activity.getMBinding().contactsInclude.switchView.showCenterTab();
                            // setCenterBackground is called only in this branch, with two fixed
                            // resource ids and false; the other visible branches leave the center
                            // background as it was.
                            activity.getMBinding().contactsInclude.switchView.setCenterBackground(2131232036, 2131232037, false);
                        }
                    } else {
                        // For example, all flags false, or directory on with both call flags off
                        // and public visibility off: the switcher returns to tab 0 and is set
                        // GONE, and the show and hide state of each tab is left as it was.
                        activity.getMBinding().contactsInclude.switchView.switchToTab(0);
                        activity.getMBinding().contactsInclude.switchView.setVisibility(View.GONE);
                    }
                    return unit;
                }
            case 1:
                {
                    // The VoIP case applies exactly the same rules as case 0 with a different log
                    // label, so a change to the tab rules must be made in both activity cases and
                    // in the fragment case.
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    boolean cellularCallAllowed = this.isCellularCallAllowed;
                    boolean callOutAllowed = isCallOutAllowed;
                    boolean directoryActivated = isDirectoryActivated;
                    boolean publicVisibilityAllowed = isPublicVisibilityAllowed;
                    BaseSelectContactActivity activity = (VoipSearchActivityKt) target;
                    // As in case 0, the flag is stored on the activity before the switcher is
                    // changed.
                    activity.setPublicVisibilityAllowed(publicVisibilityAllowed);
                    STWLoggerHelper.LOGGER.i(Pair.create("VoipSearchActivityKt",
                            "setMyCompanyMyContactsAndDirectorySwitchViewsVisibility"), "CONTACT",
                            StringFormatter.concat(" isDirectoryActivated: " + directoryActivated + ", isCallOutAllowed " + callOutAllowed +
                            ", isCellularCallAllowed ", cellularCallAllowed, ", isPublicVisibilityAllowed ", publicVisibilityAllowed));
                    boolean noCallAllowed = !callOutAllowed && !cellularCallAllowed;
                    // Same grouping as case 0: (directory active and some call allowed) or public
                    // visibility allowed.
                    if (directoryActivated && !noCallAllowed || publicVisibilityAllowed) {
                        if (directoryActivated && !noCallAllowed) {
                            if (!publicVisibilityAllowed) {
                                activity.getMBinding().contactsInclude.switchView.switchToTab(0);
                                activity.getMBinding().contactsInclude.switchView.setVisibility(View.VISIBLE);
                                activity.getMBinding().contactsInclude.switchView.hideCenterTab();
                                activity.getMBinding().contactsInclude.switchView.showRightTab();
                            } else {
                                activity.getMBinding().contactsInclude.switchView.switchToTab(0);
                                activity.getMBinding().contactsInclude.switchView.setVisibility(View.VISIBLE);
                                activity.getMBinding().contactsInclude.switchView.showRightTab();
                                activity.getMBinding().contactsInclude.switchView.showCenterTab();
                            }
                        } else {
                            activity.getMBinding().contactsInclude.switchView.switchToTab(0);
                            activity.getMBinding().contactsInclude.switchView.setVisibility(View.VISIBLE);
                            activity.getMBinding().contactsInclude.switchView.hideRightTab();
                            activity.getMBinding().contactsInclude.switchView.showCenterTab();
                            // Same fixed resource ids and false flag as the center background call
                            // in case 0.
                            activity.getMBinding().contactsInclude.switchView.setCenterBackground(2131232036, 2131232037, false);
                        }
                    } else {
                        // Hidden outcome as in case 0: tab 0 is selected, then the view is set
                        // GONE.
                        activity.getMBinding().contactsInclude.switchView.switchToTab(0);
                        activity.getMBinding().contactsInclude.switchView.setVisibility(View.GONE);
                    }
                    return unit;
                }
            default:
                {
                    // The fragment path does not call setPublicVisibilityAllowed, unlike the two
                    // activity paths.
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    boolean cellularCallAllowed = this.isCellularCallAllowed;
                    boolean callOutAllowed = isCallOutAllowed;
                    boolean directoryActivated = isDirectoryActivated;
                    boolean publicVisibilityAllowed = isPublicVisibilityAllowed;
                    // fragment.binding can be null, so each step below reads it again and checks
                    // binding, header and switchView, skipping only that step when any of them is
                    // null.
                    ContactFragment fragment = (ContactFragment) target;
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "setSwitchViewVisibility"), "CONTACT",
                            StringFormatter.concat(" isDirectoryActivated: " + directoryActivated + ", isCallOutAllowed " + callOutAllowed +
                            ", isCellularCallAllowed ", cellularCallAllowed, ", isPublicVisibilityAllowed ", publicVisibilityAllowed));
                    // Same condition as the activity cases: true only when call-out and cellular
                    // calls are both off.
                    boolean noCallAllowed = !callOutAllowed && !cellularCallAllowed;
                    if (directoryActivated && !noCallAllowed || publicVisibilityAllowed) {
                        if (directoryActivated && !noCallAllowed) {
                            // Same outcome as the activity cases: right tab shown and center tab
                            // hidden when public visibility is off.
                            if (!publicVisibilityAllowed) {
                                ContentHeaderBinding binding1 = fragment.binding;
                                if (binding1 != null) {
                                    BaseSelectContactBinding header = binding1.header;
                                    if (header != null) {
                                        SwitchViewKt switchView = header.switchView;
                                        if (switchView != null) {
                                            switchView.switchToTab(0);
                                        }
                                    }
                                }
                                ContentHeaderBinding binding2 = fragment.binding;
                                if (binding2 != null) {
                                    BaseSelectContactBinding header = binding2.header;
                                    if (header != null) {
                                        View switchView = header.switchView;
                                        if (switchView != null) {
                                            // 0 is the value of View.VISIBLE.
                                            switchView.setVisibility(0);
                                        }
                                    }
                                }
                                ContentHeaderBinding binding3 = fragment.binding;
                                if (binding3 != null) {
                                    BaseSelectContactBinding header = binding3.header;
                                    if (header != null) {
                                        SwitchViewKt switchView = header.switchView;
                                        if (switchView != null) {
                                            switchView.hideCenterTab();
                                        }
                                    }
                                }
                                // showRightTab comes last here, after hideCenterTab, the same
                                // order as the activity cases.
                                ContentHeaderBinding binding4 = fragment.binding;
                                if (binding4 != null) {
                                    BaseSelectContactBinding header = binding4.header;
                                    if (header != null) {
                                        SwitchViewKt switchView = header.switchView;
                                        if (switchView != null) {
                                            switchView.showRightTab();
                                        }
                                    }
                                }
                            } else {
                                // Public visibility on with a usable directory: tab 0 is selected,
                                // the switcher is shown, and then the right and center tabs are
                                // shown.
                                ContentHeaderBinding binding1 = fragment.binding;
                                if (binding1 != null) {
                                    BaseSelectContactBinding header = binding1.header;
                                    if (header != null) {
                                        SwitchViewKt switchView = header.switchView;
                                        if (switchView != null) {
                                            switchView.switchToTab(0);
                                        }
                                    }
                                }
                                ContentHeaderBinding binding2 = fragment.binding;
                                if (binding2 != null) {
                                    BaseSelectContactBinding header = binding2.header;
                                    if (header != null) {
                                        View switchView = header.switchView;
                                        if (switchView != null) {
                                            switchView.setVisibility(0);
                                        }
                                    }
                                }
                                ContentHeaderBinding binding3 = fragment.binding;
                                if (binding3 != null) {
                                    BaseSelectContactBinding header = binding3.header;
                                    if (header != null) {
                                        SwitchViewKt switchView = header.switchView;
                                        if (switchView != null) {
                                            switchView.showRightTab();
                                        }
                                    }
                                }
                                ContentHeaderBinding binding4 = fragment.binding;
                                if (binding4 != null) {
                                    BaseSelectContactBinding header = binding4.header;
                                    if (header != null) {
                                        SwitchViewKt switchView = header.switchView;
                                        if (switchView != null) {
                                            switchView.showCenterTab();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Public visibility on with the directory half failed: right tab
                            // hidden, center tab shown, and the center background gets the same
                            // arguments as in the activity cases.
                            ContentHeaderBinding binding1 = fragment.binding;
                            if (binding1 != null) {
                                BaseSelectContactBinding header = binding1.header;
                                if (header != null) {
                                    SwitchViewKt switchView = header.switchView;
                                    if (switchView != null) {
                                        switchView.switchToTab(0);
                                    }
                                }
                            }
                            ContentHeaderBinding binding2 = fragment.binding;
                            if (binding2 != null) {
                                BaseSelectContactBinding header = binding2.header;
                                if (header != null) {
                                    View switchView = header.switchView;
                                    if (switchView != null) {
                                        switchView.setVisibility(0);
                                    }
                                }
                            }
                            ContentHeaderBinding binding3 = fragment.binding;
                            if (binding3 != null) {
                                BaseSelectContactBinding header = binding3.header;
                                if (header != null) {
                                    SwitchViewKt switchView = header.switchView;
                                    if (switchView != null) {
                                        switchView.hideRightTab();
                                    }
                                }
                            }
                            ContentHeaderBinding binding4 = fragment.binding;
                            if (binding4 != null) {
                                BaseSelectContactBinding header = binding4.header;
                                if (header != null) {
                                    SwitchViewKt switchView = header.switchView;
                                    if (switchView != null) {
                                        switchView.showCenterTab();
                                    }
                                }
                            }
                            // This fifth step is the only place on the fragment path where
                            // setCenterBackground is called, matching the activity cases.
                            ContentHeaderBinding binding5 = fragment.binding;
                            if (binding5 != null) {
                                BaseSelectContactBinding header = binding5.header;
                                if (header != null) {
                                    SwitchViewKt switchView = header.switchView;
                                    if (switchView != null) {
                                        switchView.setCenterBackground(2131232036, 2131232037, false);
                                    }
                                }
                            }
                        }
                    } else {
                        // Hidden outcome: only two steps run, so as in the activity cases each tab
                        // keeps its previous show and hide state.
                        ContentHeaderBinding binding1 = fragment.binding;
                        if (binding1 != null) {
                            BaseSelectContactBinding header = binding1.header;
                            if (header != null) {
                                SwitchViewKt switchView = header.switchView;
                                if (switchView != null) {
                                    switchView.switchToTab(0);
                                }
                            }
                        }
                        ContentHeaderBinding binding2 = fragment.binding;
                        if (binding2 != null) {
                            BaseSelectContactBinding header = binding2.header;
                            if (header != null) {
                                View switchView = header.switchView;
                                if (switchView != null) {
                                    // 8 is the value of View.GONE.
                                    switchView.setVisibility(8);
                                }
                            }
                        }
                    }
                    return unit;
                }
        }
    }
}
