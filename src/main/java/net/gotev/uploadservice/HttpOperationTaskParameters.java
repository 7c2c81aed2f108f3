package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.gotev.uploadservice.stream.DownloadedStream;
import net.gotev.uploadservice.stream.UploadStreamReader;

/**
 * The HTTP side of an operation: method, headers, body parameters, user agent, TLS, streaming
 * mode and the byte range to resume from. The stream reader and the download stream are kept by
 * reference only (the parameters travel inside the process) and are not written to a parcel.
 */
public final class HttpOperationTaskParameters implements Parcelable {

    public String method = "POST";
    public String customUserAgent;
    public boolean useTls;
    public boolean usesFixedLengthStreamingMode = true;
    public long range;
    public final ArrayList<NameValue> requestHeaders = new ArrayList<>();
    public final ArrayList<NameValue> requestParameters = new ArrayList<>();
    public DownloadedStream downloadedStream;
    public UploadStreamReader iInputStreamReader;

    public HttpOperationTaskParameters() {
    }

    public void addRequestHeader(String name, String value) {
        requestHeaders.add(new NameValue(name, value));
    }

    public void addRequestParameter(String name, String value) {
        requestParameters.add(new NameValue(name, value));
    }

    public ArrayList<NameValue> getRequestHeaders() {
        return requestHeaders;
    }

    public ArrayList<NameValue> getRequestParameters() {
        return requestParameters;
    }

    public boolean isCustomUserAgentDefined() {
        return customUserAgent != null && !customUserAgent.isEmpty();
    }

    public String getCustomUserAgent() {
        return customUserAgent;
    }

    public void setCustomUserAgent(String userAgent) {
        customUserAgent = userAgent;
    }

    public String getMethod() {
        return method;
    }

    /** A null or empty method leaves the current one. */
    public void setMethod(String method) {
        if (method != null && !method.isEmpty()) this.method = method;
    }

    public boolean isUseTls() {
        return useTls;
    }

    public void setUseTls(boolean useTls) {
        this.useTls = useTls;
    }

    public boolean isUsesFixedLengthStreamingMode() {
        return usesFixedLengthStreamingMode;
    }

    public void setUsesFixedLengthStreamingMode(boolean fixedLength) {
        usesFixedLengthStreamingMode = fixedLength;
    }

    public long getRange() {
        return range;
    }

    public void setRange(long range) {
        this.range = range;
    }

    public DownloadedStream getDownloadedStream() {
        return downloadedStream;
    }

    public void setDownloadedStream(DownloadedStream stream) {
        downloadedStream = stream;
    }

    public UploadStreamReader getiInputStreamReader() {
        return iInputStreamReader;
    }

    public void setiInputStreamReader(UploadStreamReader reader) {
        iInputStreamReader = reader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(method);
        parcel.writeString(customUserAgent);
        parcel.writeInt(useTls ? 1 : 0);
        parcel.writeInt(usesFixedLengthStreamingMode ? 1 : 0);
        parcel.writeLong(range);
        parcel.writeTypedList(requestHeaders);
        parcel.writeTypedList(requestParameters);
    }

    private HttpOperationTaskParameters(Parcel in) {
        method = in.readString();
        customUserAgent = in.readString();
        useTls = in.readInt() == 1;
        usesFixedLengthStreamingMode = in.readInt() == 1;
        range = in.readLong();
        in.readTypedList(requestHeaders, NameValue.CREATOR);
        in.readTypedList(requestParameters, NameValue.CREATOR);
    }

    public static final Creator<HttpOperationTaskParameters> CREATOR = new Creator<HttpOperationTaskParameters>() {
        @Override
        public HttpOperationTaskParameters createFromParcel(Parcel in) {
            return new HttpOperationTaskParameters(in);
        }

        @Override
        public HttpOperationTaskParameters[] newArray(int size) {
            return new HttpOperationTaskParameters[size];
        }
    };
}
