package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import java.util.ArrayList;

import net.gotev.uploadservice.http.CallbackUrlSource;

/**
 * What every operation carries: its id, files, retry count, notification id and config, whether
 * files are deleted once sent, the expected size, and the file strategy and URL source. These
 * travel inside the process (an intent extra that is never parcelled); only the id and the
 * numbers are written to a parcel.
 */
public final class OperationTaskParameters implements Parcelable {

    public String id;
    public int maxRetries;
    public boolean autoDeleteSuccessfullyCompletedFiles;
    public long notificationId;
    public long fileSize;
    public final ArrayList<OperationFile> files = new ArrayList<>();
    public OperationNotificationConfig notificationConfig;
    public IOFileStrategy ioFileStrategy;
    public CallbackUrlSource callbackUrlSource;

    public OperationTaskParameters() {
    }

    public String getId() {
        return id;
    }

    public ArrayList<OperationFile> getFiles() {
        return files;
    }

    public void addFile(OperationFile file) {
        files.add(file);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isAutoDeleteSuccessfullyCompletedFiles() {
        return autoDeleteSuccessfullyCompletedFiles;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public OperationNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public IOFileStrategy getIOFileStrategy() {
        return ioFileStrategy;
    }

    public CallbackUrlSource getCallbackUrlSource() {
        return callbackUrlSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(maxRetries);
        parcel.writeInt(autoDeleteSuccessfullyCompletedFiles ? 1 : 0);
        parcel.writeLong(notificationId);
        parcel.writeLong(fileSize);
    }

    private OperationTaskParameters(Parcel in) {
        id = in.readString();
        maxRetries = in.readInt();
        autoDeleteSuccessfullyCompletedFiles = in.readInt() == 1;
        notificationId = in.readLong();
        fileSize = in.readLong();
    }

    public static final Creator<OperationTaskParameters> CREATOR = new Creator<OperationTaskParameters>() {
        @Override
        public OperationTaskParameters createFromParcel(Parcel in) {
            return new OperationTaskParameters(in);
        }

        @Override
        public OperationTaskParameters[] newArray(int size) {
            return new OperationTaskParameters[size];
        }
    };
}
