package net.gotev.uploadservice;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;
import com.dormeren.smartms.lib.template.security.SecureFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * This class handles the binary file download job.
 */
public class BinaryDownloadTask extends HttpOperationTask {
    @Override
    public final int getRequestType() {
        return 2;
    }

    @Override
    public final long getFileLength() {
        // With an IO file strategy the partial data sits in a temp file named by task id, so its
        // size is the real progress so far.
        File tmpFile = null;
        if (taskParameters.getIOFileStrategy() != null) {
            tmpFile = FileUtil.newTempAttachmentFile(context, taskParameters.getId());
        }
        if (tmpFile != null && FileUtil.isExist(context, tmpFile.getPath())) {
            return FileUtil.getFileSize(context, tmpFile.getPath());
        }
        // Falls back to the length of the target file; throws if no file was set.
        return taskParameters.getFiles().get(0).length();
    }

    @Override
    public final void onSuccess() {
        // The path is read before the list is cleared, and a repeated path is recorded only once.
        String path = taskParameters.getFiles().get(0).getAbsolutePath();

        if (!completedFiles.contains(path)) {
            completedFiles.add(path);
        }
        taskParameters.getFiles().clear();
    }

    @Override
    public final void transfer() throws IOException {
        long requestedRange = httpParameters.getRange();

        // resume from the data already stored in the temp file, if any
        long range = requestedRange;
        if (taskParameters.getIOFileStrategy() != null) {
            File tmpFile = FileUtil.newTempAttachmentFile(context, taskParameters.getId());
            if (tmpFile == null) {
                throw new IOException("Error when trying to get range from temp file!");
            }
            if (FileUtil.isExist(context, tmpFile.getPath())) {
                range = FileUtil.getFileSize(context, tmpFile.getPath());
            }
        }

        // The header is added only when the range changed; setRange already added one for the
        // requested value.
        if (requestedRange != range) {
            httpParameters.addRequestHeader("Range", "bytes=" + range + "-");
        }
        connection.setHeaders(httpParameters.getRequestHeaders(), false, 0);

        int serverResponseCode = connection.getServerResponseCode();
        Logger.debug("BinaryDownloadTask", "Server responded with HTTP " + serverResponseCode + " to " + "download");

        if (2 == serverResponseCode / 100) {
            // A 200 reply carries the full body, so saved bytes are only kept for a 206 reply,
            // whose content length covers only the remaining bytes: 3000 remaining plus range
            // 5000 gives 8000.
            if (serverResponseCode != 206) {
                range = 0;
            }
            totalLength = connection.getContentLength() + range;

            String path = "";

            if (taskParameters != null)
                path = taskParameters.getFiles().get(0).getAbsolutePath();

            File file = SecureFile.createSecureFile(path);
            if ((file != null) && (file.getParentFile() != null) && (!file.getParentFile().exists())) {
                file.getParentFile().mkdirs();
            }

            InputStream serverResponseBodyStream = connection.getServerResponseBodyStream();
            // The response is written out as it arrives, so memory use stays bounded whatever
            // the size of the body.
            try {
                IOFileStrategy ioFileStrategy = taskParameters.getIOFileStrategy();
                File tmpFile = null;
                if (file != null && ioFileStrategy != null) {
                    tmpFile = FileUtil.newTempAttachmentFile(context, taskParameters.getId());
                    if (tmpFile == null) {
                        throw new IOException("Error when trying to get range from temp file!");
                    }
                }

                // Counting the bytes already on disk keeps progress and the completion check in
                // the same units as totalLength.
                bytesTransferred += range;

                // Append only when resuming; at range 0 any stale data is overwritten.
                boolean ended = false;
                try (FileOutputStream out = file == null ? null
                        : new FileOutputStream(tmpFile != null ? tmpFile.getPath() : file.getPath(), range != 0)) {
                    byte[] buf = new byte[4096];
                    int read = 0;
                    while (serverResponseBodyStream != null && (read = serverResponseBodyStream.read(buf)) != -1) {
                        // A stopped task keeps what it already wrote, so a later run can resume
                        // from it.
                        if (!running) {
                            break;
                        }
                        if (out != null) {
                            out.write(buf, 0, read);
                        }
                        bytesTransferred += read;
                        broadcastProgress(bytesTransferred, totalLength);
                    }
                    ended = read == -1;
                }

                // The stored file is written through the strategy only once every byte is
                // present, or the body was read to its end when no length is given; otherwise
                // the temp file stays for the next resume.
                if (tmpFile != null && (bytesTransferred == totalLength || (connection.getContentLength() < 0 && ended))) {
                    try (FileInputStream in = new FileInputStream(tmpFile)) {
                        ioFileStrategy.write(in, file.getPath(), false);
                        FileUtil.deleteQuietly(context, tmpFile);
                    }
                }
            } finally {
                if (serverResponseBodyStream != null) {
                    serverResponseBodyStream.close();
                }
            }
        }

        if (running) {
            onResponseReceived(serverResponseCode, connection.getServerResponseBody(), connection.getServerResponseHeaders());
        }
    }
}
