package callid

import com.dormeren.smartms.voip.Configuration
import java.util.UUID

/** Gives the native voip stack the local id of each new call: a random UUID, as the app's own local call ids are. */
class CallIdGenerator : Configuration.CallIdGeneratorInterface {
    override fun getCallId(): String = UUID.randomUUID().toString()
}
