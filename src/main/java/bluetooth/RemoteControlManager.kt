package bluetooth

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioManager
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.core.models.enums.RenditionType
import com.giphy.sdk.core.network.response.MediaResponse
import com.giphy.sdk.ui.views.GifView
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.data.item.MessageHolder
import com.dormeren.smartms.lib.hardware.api.headset.HeadsetMediaButtonReceiver
import com.dormeren.smartms.lib.hardware.logger.Logger
import app.contact.ui.CompanyContactsObserver
import contacts.MimeTypeTable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.locks.ReentrantLock
import app.template.download.TaskExecutor
import app.process3.ProcessListViewModel2

/**
 * Each constructor fills only the slots one role needs, and each override casts those slots to
 * that role's type, so calling a method for a role the instance was not built for throws
 * ClassCastException.
 */
class RemoteControlManager : Rm.k_2, N5.a_2<MediaResponse>, STWProcessDeleteCallback {
    var delegate: Any? = null
    var target: Any? = null
    var extra: Any? = null
    var holder: Any? = null

    constructor(
        viewLevelObjectReference: Xl.a_2?, propertyOrKnob: Any?,
        extraValue: Any?, bitmap: Any?) {
        this.delegate = viewLevelObjectReference
        this.target = propertyOrKnob
        this.extra = extraValue
        this.holder = bitmap
    }

    constructor(executor: TaskExecutor) {
        this.delegate = executor.item as MessageHolder
    }

    constructor()

    /**
     * Forwards to the wrapped Rm.k_2 in delegate unchanged.
     */
    override fun M(event: Ym.f_2, holdersDescriptionCopy: dn.f_2) {
        (delegate as Rm.k_2).M(event, holdersDescriptionCopy)
    }

    override fun R(participant: Ym.f_2): Rm.l {
        return (delegate as Rm.k_2).R(participant)
    }

    override fun S(stale: Ym.f_2, state: Any) {
        (delegate as Rm.k_2).S(stale, state)
    }

    // Ends the wrapped visitor, then stores the single collected element in the enclosing list
    override fun b() {
        (target as Rm.k_2).b()
        ((extra as De.d_2).a as ArrayList<Any?>).add(dn.a_2(Yl.n_2.P0(holder as ArrayList<*>) as Am.c_2))
    }

    /**
     * The media is applied only if the view still shows the same id, so a late response for an
     * earlier request does not overwrite newer media; the callback in delegate still gets the
     * result either way.
     */
    override fun c(mediaResponse: MediaResponse?, error: Throwable?) {
        if (mediaResponse != null) {
            val media: Media? = mediaResponse.data;
            if (media?.id == (target as GifView).mediaId){
                (target as GifView).setMedia(mediaResponse.data,(extra as RenditionType),
                        (holder as Drawable));
            }
        }
        error?.printStackTrace();
        (delegate as Function2<Any?, Throwable?, Any>?)?.invoke(mediaResponse, error);
    }

    /**
     * Does nothing until target holds the reflected unregister method. getInstance never sets
     * target, so the singleton alone does not make this call do anything.
     */
    fun unregisterRemoteControl() {
        val method = target as Method?
        if (method == null) {
            return
        }
        try {
            method.invoke(extra as AudioManager, holder as ComponentName)
            Logger.debug("MediaButtonManager", "unregisterRemoteControl : unregisterRemoteControl success")
        } catch (e: InvocationTargetException) {
            // The exception thrown inside the invoked method is in cause, not in the wrapper's own
            // message.
            val cause = e.cause
            Logger.error("MediaButtonManager", "unregisterRemoteControl : unregisterRemoteControl failure : InvocationTargetException with cause = $cause")
        } catch (e: IllegalAccessException) {
            Logger.error("MediaButtonManager", "unregisterRemoteControl : unregisterRemoteControl failure : IllegalAccessException with exception = " + e.message)
        }
    }

    // Stores the given table, if any, and runs the block on both observers while holding the lock
    fun runLocked(mimeTypeTable: MimeTypeTable?, db: Function2<CompanyContactsObserver?, CompanyContactsObserver?, Any?>) {
        val lock: ReentrantLock = holder as ReentrantLock
        lock.lock()
        try {
            mimeTypeTable?.let { this.extra = it }
            val model: CompanyContactsObserver? = this.delegate as CompanyContactsObserver?
            val property: CompanyContactsObserver? = this.target as CompanyContactsObserver?
            db(model, property)
        }
        finally {
            // Unlock in finally so an exception from the block cannot leave the lock held.
            lock.unlock()
        }
    }

    override fun error(error: MyBusinessError) {
        (holder as Function0<Any>).invoke()
    }

    override fun g(classKey: Ym.b_2, key: Ym.f_2): Rm.k_2 {
        return (delegate as Rm.k_2).g(classKey, key)
    }

    /**
     * The callback runs before the list is reloaded with the stored Context.
     */
    override fun onDeleted(value: Int) {
        (delegate as Function1<Int, Any>).invoke(value)
        (target as ProcessListViewModel2).loadProcesses((extra as Context))
    }

    override fun q(first: Ym.f_2, query: Ym.b_2, last: Ym.f_2) {
        (delegate as Rm.k_2).q(first, query, last)
    }

    companion object {
        // Singleton
        var instance : RemoteControlManager? = null
        var requestCount = 0
        /**
         * @param context : to retrieve [AudioManager] system service
         * @return RemoteControlManager Singleton
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): RemoteControlManager {
            if (instance == null) {
                val manager = RemoteControlManager()
                manager.extra = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                manager.holder = ComponentName(context.packageName, HeadsetMediaButtonReceiver::class.java.name)
                instance = manager
            }
            return instance!!
        }
    }
}
