package app.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.call.CallVideoViewModel
import app.callhandler.CallOutHandler
import app.call.outgoing2.ServiceWrapper
import app.callstate.CallLabel
import app.db.coroutine.ConferenceInteractor
import ptt.PttRepository
import app.ptt3.PttTopic
import app.ptt.viewmodel.PttInviteViewModel
import app.voip.onetoone.ViewModelCache
import app.call.freecall.ComponentHolder
import freecall.FreeCallRepository
import voip.conference.ConferenceViewModel

/**
 * Chooses what to build only from kind, never from modelClass, and casts the result unchecked to
 * T. A caller asking for a class other than the branch's wrapper fails at its own use site. Every
 * branch shares ViewModelCache keyed by displayName alone. If a different kind already cached an
 * object under the same name, this branch's cast of that object throws.
 */
class ViewModelFactory(private val type: CallLabel, private val context: Context, private val kind: Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val ctx = context
        val t = type

        // The cached instance is looked up by call name and stored back before being cast
        return when (kind) {
            0 -> {
                // A hit returns the existing CallVideoViewModel. A second create for the same
                // displayName therefore wraps the instance built by the first.
                val video = ViewModelCache.get(t.displayName())
                    ?: CallVideoViewModel(ctx, t)

                // The put runs on hits as well, re-storing the same object, so the cache always
                // holds whatever this call wrapped.
                ViewModelCache.put(t.displayName(), video)
                ServiceClient(video as CallVideoViewModel) as T
            }

            1 -> {
                val conf = ViewModelCache.get(t.displayName())
                    ?: ConferenceInteractor(ctx, t)

                ViewModelCache.put(t.displayName(), conf)
                ConferenceViewModel(conf as ConferenceInteractor) as T
            }

            2 -> {
                val call = ViewModelCache.get(t.displayName())
                    ?: CallOutHandler(ctx, t)

                ViewModelCache.put(t.displayName(), call)
                ServiceWrapper(call as CallOutHandler) as T
            }

            3 -> {
                val file = ViewModelCache.get(t.displayName())
                    ?: FreeCallRepository(ctx, t)

                ViewModelCache.put(t.displayName(), file)
                ComponentHolder(file as FreeCallRepository) as T
            }

            else -> {
                // Any kind other than 0 to 3 ends up here. For example, kind 7 builds a
                // PttInviteViewModel over a PttRepository.
                val repo = ViewModelCache.get(t.displayName())
                    ?: PttRepository(ctx, t)

                ViewModelCache.put(t.displayName(), repo)
                PttInviteViewModel(repo as PttRepository) as T
            }
        }
    }

}
