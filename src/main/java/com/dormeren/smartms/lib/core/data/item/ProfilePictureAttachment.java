/*
 * A profile picture attachment of type 1 with a default JPEG extension and MIME type. It adds a
 * robot flag to BaseAttachment. The flag travels in a Bundle under the key "mIsRobot":
 * writeBundleToParcel puts it there, and readFromBundle reads it back, called from the Parcel
 * constructor.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ProfilePictureAttachment extends BaseAttachment {

    public static final Parcelable.Creator<ProfilePictureAttachment> CREATOR = new ProfilePictureAttachmentCreator();
    private boolean mIsRobot;

    public ProfilePictureAttachment() {
        super();
        // Keeps the stored type equal to the 1 that attachmentType returns.
        setAttachmentType(1);
    }

    @Override
    public int attachmentType() {
        return 1;
    }

    @Override
    public BaseAttachment createCopy() {
        // The copy is a fresh attachment that takes only the robot flag from this one.
        ProfilePictureAttachment profilePictureAttachment = new ProfilePictureAttachment();
        profilePictureAttachment.setRobot(this.isRobot());
        return profilePictureAttachment;
    }

    public boolean isRobot() {
        return mIsRobot;
    }

    public void setRobot(boolean isRobot) {
        this.mIsRobot = isRobot;
    }

    @Override
    public String defaultExtension() {
        return "jpg";
    }

    @Override
    public String defaultMimeType() {
        return "image/jpeg";
    }

    @Override
    public void writeBundleToParcel(Bundle bundle) {
        // This key must match the one readFromBundle reads.
        bundle.putBoolean("mIsRobot", mIsRobot);
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        // The base class reads its part first; a missing key gives false.
        mIsRobot = bundle.getBoolean("mIsRobot");
    }

    /**
     * The bundle is read with the context class loader, or the class's own loader when there is
     * none. With a null bundle, the object keeps its defaults and the robot flag is false.
     */
    public ProfilePictureAttachment(Parcel in) {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader == null) {
            contextClassLoader = ProfilePictureAttachment.class.getClassLoader();
        }
        if (contextClassLoader != null) {
            Bundle bundle = in.readBundle(contextClassLoader);
            if (bundle != null) {
                readFromBundle(bundle);
            }
        }
    }
}
