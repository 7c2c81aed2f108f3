/*
 * Plain holder for a ring tone's display name, an id string and a base Uri, which are set and read
 * through getters and setters with no other logic.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.net.Uri;

public class MgmRingTone {
    private String mSoundName;
    private String mUriId;
    private Uri mUriPrefix ;


    public String getSoundName() {
        return mSoundName;
    }

    public String getUriId() {
        return mUriId;
    }

    public Uri getUriPrefix() {
        return mUriPrefix;
    }

    public void setSoundName(String mSoundName) {
        this.mSoundName = mSoundName;
    }

    public void setUriId(String mUriId) {
        this.mUriId = mUriId;
    }

    public void setUriPrefix(Uri mUriPrefix) {
        this.mUriPrefix = mUriPrefix;
    }
}
