package app.http2;

import android.content.Context;
import android.content.res.Resources;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;

public final class HttpResult {

    /**
     * Status code of the HTTP response
     */
    public int mResponseCode;

    /**
     * Type of HTTP result (String response, file download, etc)
     */
    public int mType;

    /**
     * Content of HTTP result (String response, error messages, etc)
     */
    public Object mData;

    public HttpResult() {}

    @Override
    public String toString() {
        // mResponseType is always printed as 0. It is not a field.
        return "HttpResult{" +
                "mResponseType=0" +
                ", mResponseCode=" + mResponseCode +
                ", mType=" + mType +
                ", mData=" + mData +
                '}';
    }

    // The resource is read on class initialisation; its value is not kept
    static
    {
        final Context mainApplication = MainApplication.getContext();
        final Resources resources = mainApplication.getResources();
        // Reading this runs once, when the class is first loaded. It needs MainApplication's
        // context to be ready, or class initialisation fails.
        resources.getInteger(R.integer.http_channel_listen_timeout);
    }
}
