package videoconference2

import android.util.Pair
import android.util.Patterns
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.internal_ktx.messaging.factory.AttachmentFactory
import app.download.HttpResult
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.google.gson.GsonBuilder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.error.MeetingRoomError
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.logger.Logger
import meetingroom.ErrorResponse
import meetingroom.MeetingRoomListResult
import meetingroom.MeetingRoomPrivateUrlData
import meetingroom.VideoConferencePrivateUrlData
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRooms
import app.download.HttpRequestWrapper
import app.download.UrlProvider
import app.giphy.util.ContactsUpdater
import net.gotev.uploadservice.NameValue
import android.content.Context
import app.di.PreferenceStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import kotlin.math.max
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Maps meeting-room HTTP results to MeetingRoomError values and writes meeting-room calendar
 * events as .ics files.
 */
object VideoConferenceManager {

    /** The name the startup task reaches the manager by. */
    @JvmStatic
    fun getInstance(): VideoConferenceManager = this

    /** Meeting rooms are allowed by the company settings ("AllowMeetingRoom"). */
    fun isMeetingRoomAllowed(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("AllowMeetingRoom", false)

    /** Video conferencing is allowed by the company settings ("AllowVideoConference"). */
    fun isVideoConferencingAllowed(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("AllowVideoConference", false)
    private val threadIdPattern = "ThreadID=([a-fA-F0-9-]+)".toRegex()

    /**
     * The links in the text that carry a conference thread id (meeting room and video conference
     * links); an error 18 when there is none.
     */
    fun getConferenceLinkFromText(text: String): ApiResult<List<String>> {
        val links = ArrayList<String>()
        val matcher = Patterns.WEB_URL.matcher(text)
        while (matcher.find()) {
            val link = matcher.group()
            if (threadIdPattern.containsMatchIn(link)) links.add(link)
        }
        return if (links.isEmpty()) ApiResult.Error(MeetingRoomError(18, "Link is not a meeting room or a video conference"))
        else ApiResult.Success(links)
    }

    /** Creates a meeting room of this access type and label (POST meeting_room_edit/create). */
    suspend fun createMeetingRoom(roomType: String, label: String): ApiResult<HttpResult> =
        editMeetingRoom(NotificationHelper("create", roomType, label, null))

    /** Changes the access type and label of a meeting room (POST meeting_room_edit/update). */
    suspend fun updateMeetingRoom(roomType: String, label: String, meetingRoomUuid: String): ApiResult<HttpResult> =
        editMeetingRoom(NotificationHelper("update", roomType, label, meetingRoomUuid))

    /** Deletes a meeting room (POST meeting_room_edit/delete). */
    suspend fun deleteMeetingRoom(meetingRoomUuid: String): ApiResult<HttpResult> =
        editMeetingRoom(NotificationHelper("delete", meetingRoomUuid = meetingRoomUuid))

    /** Sends the edit request off the main thread; status 17 is success, any other result is mapped to its MeetingRoomError. */
    private suspend fun editMeetingRoom(request: NotificationHelper): ApiResult<HttpResult> = withContext(Dispatchers.IO) {
        val result = request.execute()
        if (result != null && result.type == 17) ApiResult.Success(result)
        else ApiResult.Error(if (result != null) toMeetingRoomError(result) else MeetingRoomError(8, "Meeting room unsupported action"))
    }

    /**
     * The meeting rooms the user created ("OwnedRooms") and joined ("JoinedRooms"), from GET
     * meeting_room_list.
     */
    suspend fun getMeetingRoomList(): ApiResult<STWMeetingRooms> =
        getFromServer("meeting_room_list", MeetingRoomListResult::class.java) { rooms ->
            STWMeetingRooms(rooms.getOwnedRooms()?.map { it.toMeetingRoom() }, rooms.getJoinedRooms()?.map { it.toMeetingRoom() })
        }

    /**
     * The private url (time based authentication) of the meeting room the link names by its
     * thread id, from GET meeting_room_private_url/<threadId>; an error 18 when the link has none.
     */
    suspend fun getPrivateUrlFromLink(link: String): ApiResult<String> {
        val threadId = threadIdPattern.find(link)?.groupValues?.get(1)
            ?: return ApiResult.Error(MeetingRoomError(18, "Link is not a meeting room or a video conference"))
        return getFromServer("meeting_room_private_url/$threadId", MeetingRoomPrivateUrlData::class.java) { it.getMeetingRoomUrl() }
    }

    /**
     * The private url of the video conference of this thread and conference type ("video-conf",
     * meeting room ...), from GET video_conference_private_url/<conferenceType>/<threadId>.
     */
    suspend fun getVideoConferenceUrl(threadId: String, conferenceType: String): ApiResult<String> =
        getFromServer("video_conference_private_url/$conferenceType/$threadId", VideoConferencePrivateUrlData::class.java) { it.getVideoconfUrl() }

    /** GETs <base>/<path> off the main thread; a status 17 body is parsed as [type] and mapped, any other result is mapped to its MeetingRoomError. */
    private suspend fun <T, R> getFromServer(path: String, type: Class<T>, map: (T) -> R): ApiResult<R> = withContext(Dispatchers.IO) {
        val url = ContactsUpdater.getBaseUrl()?.append("/")?.append(path)?.toString()
        val headers = arrayListOf<Any?>(NameValue("Content-Type", "application/json"))
        val result = if (url != null) HttpRequestWrapper(1).performRequest("GET", headers, "", true, UrlProvider { url }) else null
        if (result == null || result.type != 17 || result.data == null) {
            ApiResult.Error(if (result != null) toMeetingRoomError(result) else MeetingRoomError(8, "Meeting room unsupported action"))
        } else try {
            ApiResult.Success(map(GsonBuilder().create().fromJson(result.data.toString(), type)))
        } catch (e: Exception) {
            ApiResult.Error(MeetingRoomError(8, "Meeting room unsupported action"))
        }
    }

    fun toMeetingRoomError(result: HttpResult): MeetingRoomError {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VideoConferenceManager", "handleError"),
            "VOIP",
            "request code : ${result.responseCode}  data :${result.data}"
        )
        // A 404 is mapped before the body is parsed, so its body is never read.
        if (result.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            return MeetingRoomError(17, "Thread id not found")
        }
        // Any parse failure, including a body that is not JSON, gets the same code as an unknown
        // error string.
        return try {
            val errorBody: ErrorResponse =
                GsonBuilder().create().fromJson(result.data.toString(), ErrorResponse::class.java)
            when (errorBody.getError()) {
                "MEETING_ROOM_UNAUTHORIZED" -> MeetingRoomError(16, "Meeting room unauthorized")
                "MEETING_ROOM_INVALID_TYPE" -> MeetingRoomError(3, "Invalid type")
                "MEETING_ROOM_DUPLICATE_LABEL" -> MeetingRoomError(2, "Duplicate label")
                "MEETING_ROOM_UUID_NOT_FOUND" -> MeetingRoomError(5, "meeting room not found")
                "MEETING_ROOM_FEATURE_NOT_ALLOWED" -> MeetingRoomError(4, "feature is not allowed")
                "MEETING_ROOM_LIMIT_REACHED" -> MeetingRoomError(6, "meeting room limit reached")
                "MEETING_ROOM_UNSUPPORTED_ACTION" -> MeetingRoomError(1, "Meeting room unsupported action")
                else -> MeetingRoomError(8, "Meeting room unsupported action")
            }
        } catch (e: Exception) {
            MeetingRoomError(8, "Meeting room unsupported action")
        }
    }

    /**
     * Returns the written .ics file, or null when the attachment or its path is missing, the
     * target leaves the room event directory, or an IOException occurs.
     */
    suspend fun createMeetingRoomEvent(context : Context, meetingRoom: STWMeetingRoom, startDate: Long, endDate: Long): File? {
        Logger.i(
            Pair.create("VideoConferenceManager", "createMeetingRoomEvent"),
            "VOIP",
            "start create Meeting Room"
        )
        val calendar = Attachment.Calendar(
            meetingRoom.creationDate, startDate, endDate,
            meetingRoom.label, meetingRoom.type, meetingRoom.link, null,
            false, true
        )
        val attachment = run {
            AttachmentFactory.createAttachmentEntity(context, calendar, false)
        } ?: return null

        val attachmentPath = attachment.originalPath ?: return null

        try {
            //copy to the user having its own Calendar App
            val getFileToCopy = SecureFileStorage().read(attachmentPath)
            // The trailing separator makes the label a file name inside the directory rather than
            // a suffix of the directory name.
            val roomEventDir = AppStorage.getRoomEventDir() + File.separatorChar
            val addVideoConfFile =
                File(roomEventDir + meetingRoom.label + ".ics")
            // The label comes from the room and may contain path segments such as "../", so the
            // resolved target is checked before anything is written.
            if (!isInsideDir(File(roomEventDir), addVideoConfFile)) {
                Logger.w(
                    Pair.create("VideoConferenceManager", "createMeetingRoomEvent"),
                    "VOIP",
                    "Meeting room event file is outside the room event directory"
                )
                getFileToCopy?.close()
                return null
            }
            var bytes: ByteArray? = null
            getFileToCopy?.use { getFileToCopy ->
                // available() is only an estimate, so the buffer starts at no less than 8192
                // bytes.
                val bufferLen = max(8192, getFileToCopy.available())
                val output = ByteArrayOutputStream(bufferLen)
                getFileToCopy.copyTo(output, 8192)
                bytes = output.toByteArray()
            }
            // When read returns null, no bytes are written but the File object is still returned.
            bytes?.let {
                FileOutputStream(addVideoConfFile).use { out ->
                    out.write(it)
                }
            }
            return addVideoConfFile
        } catch (e: IOException) {
            Logger.w(
                Pair.create("VideoConferenceManager", "createMeetingRoomEvent"),
                "VOIP",
                "IOException occurred"
            )
        }
        return null
    }

    /**
     * Deletes the meeting room event files written to the room event directory for sharing (by
     * mail or another calendar app).
     */
    fun deleteAllMeetingRoomEventSharedByMail() {
        Logger.i(
            Pair.create("VideoConferenceManager", "deleteAllMeetingRoomEventSharedByMail"),
            "VOIP",
            "delete meeting room events"
        )
        File(AppStorage.getRoomEventDir()).listFiles()?.forEach { it.delete() }
    }

    /**
     * True only when a strict ancestor of the canonical file equals the canonical base. Canonical
     * paths resolve ".." and symlinks, so "dir/../x.ics" is rejected.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val base = baseDir.canonicalFile
        var parent = file.canonicalFile.parentFile
        while (parent != null) {
            if (parent == base) return true
            parent = parent.parentFile
        }
        return false
    }
}
