package org.jitsi.meet.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.URL;

/**
 * Stand-in for the Jitsi Meet SDK's JitsiMeetConferenceOptions (org.jitsi.react:jitsi-meet-sdk,
 * which no registry serves here): the options a conference is joined with, passed to the SDK's
 * activity as an intent extra.
 */
public class JitsiMeetConferenceOptions implements Parcelable {
    private URL serverURL;
    private String room;
    private String token;
    private boolean videoMuted;
    private Bundle userInfo;
    private Bundle featureFlags = new Bundle();

    private JitsiMeetConferenceOptions() {
    }

    public URL getServerURL() {
        return serverURL;
    }

    public String getRoom() {
        return room;
    }

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setServerURL(URL url) {
            options.serverURL = url;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setToken(String token) {
            options.token = token;
            return this;
        }

        public Builder setVideoMuted(boolean muted) {
            options.videoMuted = muted;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            options.userInfo = userInfo != null ? userInfo.asBundle() : null;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            options.featureFlags.putBoolean(flag, value);
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(serverURL);
        dest.writeString(room);
        dest.writeString(token);
        dest.writeByte((byte) (videoMuted ? 1 : 0));
        dest.writeBundle(userInfo);
        dest.writeBundle(featureFlags);
    }

    public static final Creator<JitsiMeetConferenceOptions> CREATOR = new Creator<JitsiMeetConferenceOptions>() {
        @Override
        public JitsiMeetConferenceOptions createFromParcel(Parcel in) {
            JitsiMeetConferenceOptions o = new JitsiMeetConferenceOptions();
            o.serverURL = (URL) in.readSerializable();
            o.room = in.readString();
            o.token = in.readString();
            o.videoMuted = in.readByte() != 0;
            o.userInfo = in.readBundle(JitsiMeetConferenceOptions.class.getClassLoader());
            o.featureFlags = in.readBundle(JitsiMeetConferenceOptions.class.getClassLoader());
            return o;
        }

        @Override
        public JitsiMeetConferenceOptions[] newArray(int size) {
            return new JitsiMeetConferenceOptions[size];
        }
    };
}
