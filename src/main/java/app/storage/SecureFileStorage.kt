package app.storage

import android.content.Context
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import app.async.FileSizeReporter
import app.di2.ComponentInfo
import app.provider.ContentProviderHelper
import app.storage2.MediaSource
import app.util2.ObjectStorage
import app.util3.ItemCounter
import com.google.firebase.components.ComponentRegistrar
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.serialization.ValidatingObjectInputStream
import com.dormeren.smartms.lib.template.serialization.ValidatorClassNameMatcher
import core.SdkEnvironment
import app.dispatch3.DispatchListener
import filestore.ErrorLogHelper
import logging.Logger2
import references.BufferedSource2
import references.ClosableResource
import references.Disposable2
import remote.FileStrategyBase
import app.scheduling.work.ActionResult
import app.scheduling.work.ResultStatus
import securefile.ModernFileSource
import sizing.SizedStorage
import sms.SmsRetrieverCallback
import sms.SmsRetrieverClient
import sms.SmsRetrieverProxy
import tasks.ResultTask
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectOutputStream
import java.io.OutputStreamWriter
import java.io.SequenceInputStream
import java.security.Provider
import javax.crypto.KeyAgreement

class SecureFileStorage : Disposable2, FileStrategyBase, IOFileStrategy, ObjectStorage, CompletionCallback, SizedStorage {

    // Sends the start request straight to the SMS retriever service over its binder (transaction 1)
    override fun listenSms(client: Any?, taskSource: Any?) {
        val smsClient = client as SmsRetrieverClient
        @Suppress("UNCHECKED_CAST")
        val task = taskSource as ResultTask<Void?>
        val service = smsClient.p() as SmsRetrieverProxy
        val callback = SmsRetrieverCallback(task)
        val data = Parcel.obtain()
        // The service checks this interface token before it reads the callback binder. It has to
        // be written first, and it has to match the service's descriptor.
        data.writeInterfaceToken("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService")
        data.writeStrongBinder(callback)
        val reply = Parcel.obtain()
        try {
            // The call is synchronous because the flags are 0. readException rethrows any
            // exception the service reported. The finally block recycles both parcels on success
            // and on failure.
            service.remote.transact(1, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    fun openInputStream(context: Context, path: String): ModernFileSource? {
        // A missing path gives null instead of letting the open call fail.
        if (!File(path).exists()) return null
        return ErrorLogHelper.open(this, context, path).source()
    }

    fun writeStream(context: Context, sourceInputStream: InputStream, destinationFilePath: String, append: Boolean) {
        if (!append) {
            val file = SecureFile.createSecureFile(destinationFilePath)
            // Any existing file is removed first, so the sink starts from an empty file rather
            // than overwriting part of old content.
            if (file != null && file.exists()) { file.delete() }
            val output = ErrorLogHelper.open(this, context, destinationFilePath).sink()
            val buffer = ByteArray(4096 - 4)
            var bytesRead: Int
            var totalSize = 0L
            while (sourceInputStream.read(buffer).also { bytesRead = it } != -1) {
                output.write(buffer, 0, bytesRead)
                totalSize += bytesRead
            }
            output.close()
            // The reported size counts only the bytes copied from the source. The append branch
            // reports nothing.
            FileSizeReporter.report(context, totalSize, destinationFilePath)
        } else {
            val file = SecureFile.createSecureFile(destinationFilePath)
            var oldDataStream: BufferedInputStream? = null
            if (file != null && file.exists()) {
                // The existing content is opened before the file is deleted, because the new file
                // is written at the same path. The SequenceInputStream then yields all old bytes
                // and then all new bytes.
                oldDataStream = BufferedInputStream(openInputStream(context, destinationFilePath))
                file.delete()
            }
            // When there is no existing file, only the incoming stream is copied, so append
            // behaves like a plain write.
            val newDataStream: InputStream = if (oldDataStream != null) SequenceInputStream(oldDataStream, sourceInputStream) else sourceInputStream
            val input = BufferedInputStream(newDataStream)
            val output = BufferedOutputStream(ErrorLogHelper.open(this, context, destinationFilePath).sink())
            val buffer = ByteArray(4096 - 4)
            var bytesRead2: Int
            // Closing the buffered input closes the SequenceInputStream and the streams it still
            // holds. The explicit close of the old stream afterwards happens on an already
            // exhausted stream.
            input.use {
                while (input.read(buffer).also { bytesRead2 = it } != -1) {
                    output.write(buffer, 0, bytesRead2)
                }
            }
            oldDataStream?.close()
            output.close()
        }
    }

    fun readText(context: Context, sourceFilePath: String): String? {
        val dataFile = File(sourceFilePath)
        // A missing file and a zero-length file both give null, never an empty string.
        if (!dataFile.exists() || dataFile.length() == 0L) return null
        val unencryptedFile = ErrorLogHelper.open(this, context, sourceFilePath).source()
        return unencryptedFile.use {
            val reader = BufferedReader(InputStreamReader(unencryptedFile))
            val text = StringBuilder()
            while (true) {
                val line = reader.readLine() ?: break
                // Every line gets a trailing "\n" whatever the original ending was. For example,
                // "a\r\nb" comes back as "a\nb\n", which is one character longer than the input.
                text.append(line).append("\n")
            }
            reader.close()
            text.toString()
        }
    }

    // Named components get a new component whose factory is wrapped; unnamed ones are kept as they are
    fun wrapComponents(registrar: ComponentRegistrar): List<ComponentInfo<*>> {
        val list = ArrayList<ComponentInfo<*>>()
        for (registered in registrar.components) {
            var component: ComponentInfo<*> = registered
            val name = component.name
            // Only named components are rebuilt. Every field is copied and just the factory is
            // replaced, so types, dependencies and events stay the same.
            if (name != null) {
                val factory = DispatchListener(11, name, component)
                component = ComponentInfo(
                    name,
                    component.providedTypes,
                    component.dependencies,
                    component.instantiation,
                    component.type,
                    factory,
                    component.publishedEvents
                )
            }
            list.add(component)
        }
        return list
    }

    override fun reportUnclosed(resourceWrapper: ClosableResource, stackTrace: Throwable?) {
        val resource = resourceWrapper.get()
        // If the referenced resource has already been cleared, the type is logged as null.
        val type = if (resource == null) null else resource.javaClass.name
        Logger2.warn(BufferedSource2::class.java, "Finalized without closing: %x %x (type = %s)", System.identityHashCode(this), System.identityHashCode(resourceWrapper), type)
    }

    override fun onCompletion(vCall: STWVCall) {
    }

    override fun onError(error: com.dormeren.smartms.lib.core.api.Error) {
        // The error is expected to be a CallError. A different subtype throws ClassCastException.
        error as CallError
    }

    override fun read(sourceFilePath: String): InputStream? {
        val context = SdkEnvironment.sdkState.context
        return openInputStream(context, sourceFilePath)
    }

    override fun readAsByteArray(sourceFilePath: String): ByteArrayInputStream? {
        val context = SdkEnvironment.sdkState.context

        if (File(sourceFilePath).exists()) {
            val secureInputStream = ErrorLogHelper.open(this, context, sourceFilePath).source()
            val output = ByteArrayOutputStream()
            // The buffer holds 4092 bytes, the same size used in writeStream.
            val buffer = ByteArray(1024 * 4 - 4)
            var bytesRead: Int
            while (secureInputStream.input.read(buffer).also { bytesRead = it } != -1) {
                output.write(buffer, 0, bytesRead)
            }

            // The collected bytes are decoded as UTF-8 and then encoded again. Bytes that are not
            // valid UTF-8 become U+FFFD, so the result matches the file only for valid UTF-8 text.
            return ByteArrayInputStream(output.toString("UTF-8")?.toByteArray(Charsets.UTF_8))
        }
        return null
    }

    override fun readContent(sourceFilePath: String): String? {
        val context = SdkEnvironment.sdkState.context
        return readText(context, sourceFilePath)
    }

    override fun readObject(context: Context, sourceFilePath: String, matcher: ValidatorClassNameMatcher?): Any? {
        return if (!File(sourceFilePath).exists()) {
            null
        } else {
            val secureInputStream = ErrorLogHelper.open(this, context, sourceFilePath).source()
            // The use block closes the secure stream even if deserialization throws.
            secureInputStream.use {
                val inputStream = ValidatingObjectInputStream(secureInputStream)
                // Without a matcher, no class validator is registered on the stream.
                if (matcher != null) { inputStream.validator(matcher) }
                inputStream.readObject()
            }
        }
    }

    override fun readString(sourceString: String): String? {
        return null
    }

    override fun onDestroy() {
    }

    override fun write(sourceInputStream: InputStream, destinationFilePath: String, append: Boolean) {
        val context = SdkEnvironment.sdkState.context
        writeStream(context, sourceInputStream, destinationFilePath, append)
    }

    override fun writeObject(context: Context, any: Any, destinationFilePath: String) {
        // The file is opened with the SDK context, not the context passed in.
        val context2 = SdkEnvironment.sdkState.context
        val dataFile = SecureFile.createSecureFile(destinationFilePath)
        // Deleting first ensures the serialized object is the only content of the file.
        if (dataFile != null && dataFile.exists()) { dataFile.delete() }
        val secureOutputStream = ErrorLogHelper.open(this, context2, destinationFilePath).sink()
        val objectOutputStream = ObjectOutputStream(secureOutputStream)
        objectOutputStream.use {
            objectOutputStream.writeObject(any)
            objectOutputStream.close()
            secureOutputStream.close()
        }
    }

    override fun writeString(sourceString: String): String? {
        return null
    }

    override fun write(sourceContent: String, destinationFilePath: String, append: Boolean) {
        val context = SdkEnvironment.sdkState.context
        if (append) {
            val file = SecureFile.createSecureFile(destinationFilePath)
            var existingContent: String? = null
            if (file != null && file.exists()) {
                // An empty existing file makes readText return null, which is mapped to "", so the
                // append starts from nothing.
                existingContent = readText(context, destinationFilePath) ?: ""
                file.delete()
            }
            val existing = existingContent ?: ""
            val secureOutputStream = ErrorLogHelper.open(this, context, destinationFilePath).sink()
            val bufferedWriter = BufferedWriter(OutputStreamWriter(secureOutputStream))
            // The old text as returned by readText is written back in full, followed by the new
            // content. Line endings that readText normalised stay normalised.
            bufferedWriter.write(existing + sourceContent)
            bufferedWriter.close()
            secureOutputStream.close()
        } else {
            val dataFile = SecureFile.createSecureFile(destinationFilePath)
            if (dataFile != null && dataFile.exists()) { dataFile.delete() }
            val secureOutputStream = ErrorLogHelper.open(this, context, destinationFilePath).sink()
            val writer = java.io.OutputStreamWriter(secureOutputStream)
            writer.write(sourceContent)
            writer.close()
            secureOutputStream.close()
            // The size is the UTF-8 byte count, not the character count. For example, "é" counts
            // as 2 and "ab" counts as 2.
            FileSizeReporter.report(context, sourceContent.toByteArray(Charsets.UTF_8).size.toLong(), destinationFilePath)
        }
    }

    override fun write(sourceBytes: ByteArray, destinationFilePath: String, append: Boolean) {
        val inputStream = ByteArrayInputStream(sourceBytes)
        inputStream.use {
            val context = SdkEnvironment.sdkState.context
            writeStream(context, inputStream, destinationFilePath, append)
        }
    }

    override fun getKeyAgreement(algorithm: String, provider: Provider?): KeyAgreement {
        // A null provider lets KeyAgreement pick the first installed provider that supports the
        // algorithm.
        return if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
    }

    override fun getMediaDataSource(context: Context, mediaUri: Uri, fileSize: Long): MediaDataSource? {
        return when (ContentProviderHelper.getUriType(mediaUri)) {
            in 1..21 -> {
                val mediaPath = ContentProviderHelper.getFilePath(context, mediaUri)
                if (mediaPath != null) {
                    ErrorLogHelper.openMediaSource(this, SdkEnvironment.sdkState.context, mediaPath, fileSize)
                } else null
            }
            else -> null
        }
    }

    override fun getMediaMetaDataRetriever(mediaFilePath: String, fileSize: Long): MediaMetadataRetriever? {
        val context = SdkEnvironment.sdkState.context
        val mediaSource: MediaSource? = ErrorLogHelper.openMediaSource(this, context, mediaFilePath, fileSize)
        // A retriever is created only when a media source could be opened, so callers never
        // receive one without a data source.
        if (mediaSource != null) {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(mediaSource)
            return retriever
        }
        return null
    }

    override fun getRootDirectoryPath(context: Context): String {
        val context2 = SdkEnvironment.sdkState.context
        // Mode 0 is Context.MODE_PRIVATE. getDir already creates the directory, so mkdirs only
        // runs if it was removed in between.
        val base = context2.getDir("SecureSmartMS_V2", 0)
        if (!base.exists()) { base.mkdirs() }
        return base.path
    }

    override fun getSize(collection: Any): Int {
        // The collection must be an ItemCounter. Any other type throws ClassCastException.
        return (collection as ItemCounter).itemCount()
    }

    companion object {
        var instance: SecureFileStorage? = null

        fun error(context: Any?, message: String): ActionResult<*> {
            return ActionResult(ResultStatus.ERROR, context, message)
        }
    }
}
