package utils

/**
 * The profile picture options dialog's hand-back (AttachmentUtilKt.showProfilePictureOptions):
 * the "remove" choice calls onDeletePicture; SettingAccountFragment deletes the account picture.
 */
interface ProfilePictureCallback {
    fun onDeletePicture()
}
