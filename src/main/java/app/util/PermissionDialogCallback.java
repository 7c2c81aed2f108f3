/*
 * Two callbacks for a permission dialog's allow and deny outcomes.
 */
package app.util;

public interface PermissionDialogCallback {

    void onCallbackAllowPermissionDialog();

    void onCallbackDeniedPermissionDialog();
}
