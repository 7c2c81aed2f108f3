/*
 * Deferred view work for the options settings screen, chosen by type. Type 0 scrolls the scroll
 * view vertically to the profile row's top offset. Any other type hides the geolocation row, since
 * 8 is View.GONE.
 */
package app.settings;

public final class ViewUpdateRunnable implements Runnable {
    public final int type;
    public final SettingOptionsFragment owner;

    public ViewUpdateRunnable(SettingOptionsFragment settingOptionsFragment, int i) {
        this.type = i;
        this.owner = settingOptionsFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                SettingOptionsFragment settingOptionsFragment = this.owner;
                settingOptionsFragment.mScrollView.scrollTo(0, settingOptionsFragment.mProfileRow.getTop());
                return;
            default:
                this.owner.mGeolocationRow.setVisibility(8);
                return;
        }
    }
}
