/*
 * Concrete BaseViewModel subclass that declares no members of its own.
 */
package app.dispatch3;

import com.dormeren.smartms.ui.viewmodel.BaseViewModel;

public final class DefaultViewModel extends BaseViewModel {
}
