/*
 * Image callback for the account screen that sets the given drawable, null included, on the
 * profile picture, in the same way for every type value.
 */
package app.settings

import android.graphics.drawable.Drawable

class ProfileImageSetter(val fragment: SettingAccountFragment, val type: Int): (Drawable?) -> Unit {
    override fun invoke(drawable: Drawable?) {
        when (type) {
            0 ->{fragment.binding.profilePicture.setImageDrawable(drawable)}
            else->{fragment.binding.profilePicture.setImageDrawable(drawable)}
        }
    }
}
