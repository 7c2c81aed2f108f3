/*
 * Uploads one file as a raw request body, reading state held by the base HTTP task:
 * taskParameters, httpParameters, connection, totalLength, running, completedFiles and context.
 * transfer sets the headers for the bytes still to send, then uploadFile opens a stream and passes
 * it to writeStream with the resume offset. The server's answer is forwarded only while the task
 * is still running. When the parameters carry an IO strategy, the file is first copied through it
 * into a temporary attachment file, which is reused if it already exists and deleted after a
 * successful write. The static copy helpers move bytes through an 8 KB buffer.
 */
package net.gotev.uploadservice;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.gotev.uploadservice.http.HttpConnection;

public class BinaryUploadTask extends HttpOperationTask {


    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void onSuccess() {
        OperationTaskParameters operationTaskParameters = taskParameters;
        if (operationTaskParameters == null) {
            return;
        }

        String filePath;
        // Only the first file is handled, so the file list must hold at least one entry or get(0)
        // throws.
        filePath = operationTaskParameters.getFiles().get(0).getAbsolutePath();
        // The check keeps the path from being added twice to completedFiles when onSuccess runs
        // again for the same file.
        if (!completedFiles.contains(filePath)) {
            completedFiles.add(filePath);
        }
        // Clearing the list leaves nothing for get(0) to find, so the other methods here cannot
        // run again on these parameters afterwards.
        operationTaskParameters.getFiles().clear();
    }

    @Override
    public long getFileLength() {
        OperationTaskParameters operationTaskParameters = taskParameters;
        if (operationTaskParameters == null)
            return 0;

        // The bytes sent are the file as the IO strategy reads it (decrypted); the request gives that size in
        // setFileSize, while the file on disk is longer.
        if (operationTaskParameters.getIOFileStrategy() != null && operationTaskParameters.fileSize > 0)
            return operationTaskParameters.fileSize;
        // Without a strategy, or with no positive fileSize, the length of the first file on disk
        // is used.
        return operationTaskParameters.getFiles().get(0).length();
    }

    /**
     * Sends the file from the requested range on, then reports the server's answer while the
     * task still runs.
     */
    @Override
    public void transfer() throws IOException {
        long range = httpParameters.getRange();
        // The declared body length is what remains after the resume offset; for example,
        // totalLength 1000 and range 400 announce 600 bytes.
        connection.setHeaders(httpParameters.getRequestHeaders(), httpParameters.isUsesFixedLengthStreamingMode(),
                totalLength - range);
        uploadFile(connection, range);
        int serverResponseCode = connection.getServerResponseCode();
        Logger.debug("BinaryUploadTask", "Server responded with HTTP " + serverResponseCode + " to upload");
        // A task stopped during the upload still reads the response code, but the response is not
        // handed on.
        if (running) {
            onResponseReceived(serverResponseCode, connection.getServerResponseBody(), connection.getServerResponseHeaders());
        }
    }

    public void uploadFile(@NonNull HttpConnection connection, long bytesAlreadyUploaded) throws IOException {
        InputStream stream = null;
        OperationTaskParameters operationTaskParameters = taskParameters;
        if (operationTaskParameters == null)
            throw new IOException("no file exist for upload!");

        File tempAttachmentFile = null;
        String fileUri = operationTaskParameters.getFiles().get(0).getAbsolutePath();

        IOFileStrategy ioFileStrategy = operationTaskParameters.getIOFileStrategy();
        if (ioFileStrategy != null) {
            tempAttachmentFile = FileUtil.newTempAttachmentFile(context, taskParameters.getId());
            if (tempAttachmentFile == null)
                throw new IOException("no file exist for upload!");


            // An existing temp file is reused, so a retry does not read the source through the
            // strategy again.
            if (FileUtil.isExist(context, tempAttachmentFile.getPath())) {
                stream = new FileInputStream(tempAttachmentFile);
            } else {
                // copy the content of the file from its original place to
                // a temporary location
                InputStream tempInputStream = ioFileStrategy.read(fileUri);
                try (FileOutputStream _fileOutputStream = new FileOutputStream(tempAttachmentFile, false)) {
                    FileUtil.copy(tempInputStream, _fileOutputStream);
                    stream = new FileInputStream(tempAttachmentFile);
                } finally {
                    // The source stream is closed whether or not the copy succeeded.
                    FileUtil.closeQuietly(tempInputStream);
                }
            }
        } else {
            OperationFile operationFile = operationTaskParameters.getFiles().get(0);
            stream = operationFile.getStream();
        }

        if (stream == null)
            throw new IOException("stream is null!");

        try {
            // The resume offset goes to writeStream along with the stream; on failure the stream
            // is closed and the same exception is rethrown.
            writeStream(stream, bytesAlreadyUploaded);
        } catch (IOException e) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        try {
            stream.close();
        } catch (IOException e) {
        }

        // Only a successful write reaches this point, so after a failure the temp file stays on
        // disk for the reuse check above.
        if (tempAttachmentFile != null) {
            FileUtil.deleteQuietly(context, tempAttachmentFile);
        }

    }


    public static int copy(@NonNull final InputStream _input,
                           @NonNull final OutputStream _output) throws IOException {

        final long count = copyLarge(_input, _output);

        // Counts above Integer.MAX_VALUE give -1 even though every byte was written; for example,
        // copying 3 GB returns -1, so callers needing the real count should use copyLarge.
        if (count > Integer.MAX_VALUE) {

            return -1;
        }

        return (int) count;
    }


    public static long copyLarge(@NonNull final InputStream _input,
                                 @NonNull final OutputStream _output) throws IOException {

        return copyLarge(_input, _output, new byte[8192]);
    }

    public static long copyLarge(@NonNull final InputStream _input,
                                 @NonNull final OutputStream _output, @NonNull final byte[] _buffer) throws IOException {

        long _count = 0;
        int _n;
        // The loop ends only when read returns -1; a read of zero bytes writes nothing and leaves
        // the count unchanged.
        while (-1 != (_n = _input.read(_buffer))) {

            _output.write(_buffer, 0, _n);

            _count += _n;
        }

        return _count;
    }
}
