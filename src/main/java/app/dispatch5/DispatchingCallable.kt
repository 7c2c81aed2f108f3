package app.dispatch5

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.settings.InstantReplayDetailFragment
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack
import com.dormeren.smartms.lib.core.service.LoginAuthenticationHandler

/**
 * One fixed action picked by kind, handed out as a plain function.
 * Kind 14: the OpenID Connect logout post-execute (first: the LoginAuthenticationHandler,
 * second: the LogoutCallBack); once the end session is done, the direct logout goes on.
 * Kind 11 marks a pending audio redirection in NewApiAudioHelper (first: the helper,
 * second: its done callback); invoked once the communication device reached the awaited
 * output, it runs the done callback.
 * Kind 27: the instant replay button of the floating PTT button (first: the PttRepository,
 * second: the FragmentManager): shows the instant replay details of the current PTT call.
 * Kind 9: the same button of the direct-mode channel screen (first: the DMChannelRepository,
 * second: the FragmentManager): the details of its direct-mode call, whose session id is the one
 * DMChannelRepository.updateInstantReplay reads the bursts of.
 */
class DispatchingCallable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kind 22: the favorite process view's deferred listener registration (first: the
            // MyBusinessFavoriteProcessViewKt, second: an adapter.StateListener), run once its
            // FavoriteProcessAdapter exists; kind 10 removes the listener when the fragment's
            // favorite-state flow closes (first: the TemplateListFragment).
            22 -> {
                (first as com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt).adapter
                    ?.itemListeners?.add(second as adapter.StateListener)
            }
            10 -> {
                (first as app.mybusiness2.TemplateListFragment).mBinding.favoriteProcessView.adapter
                    ?.itemListeners?.remove(second as adapter.StateListener)
            }
            11 -> (second as () -> Any?)()
            // Kind 8: a process package downloaded (first: the DownloadServiceListener, second: its
            // OperationInfo): its callback, taken out under the map lock as the error path does,
            // handles the downloaded file (ProcessDownloadCallback.onTransferStarted).
            8 -> {
                val listener = first as app.attachment.download.DownloadServiceListener
                val info = second as net.gotev.uploadservice.OperationInfo
                synchronized(listener.pendingCallbacks) {
                    listener.pendingCallbacks.remove(info.operationId)
                }?.onTransferStarted(info.totalBytes, info.operationId)
            }
            14 -> LoginAuthenticationHandler.logout(second as LogoutCallBack?)
            9 -> {
                // Without a direct-mode call there is nothing to replay and no dialog is shown.
                val call = (first as app.brarotec.DMChannelRepository).dmChannel
                if (call != null) {
                    showInstantReplay(call.sessionID)
                }
            }
            27 -> {
                // Without a current PTT call there is nothing to replay and no dialog is shown.
                val call = (first as ptt.PttRepository).pttCall
                if (call != null) {
                    showInstantReplay(call.sessionID)
                }
            }
        }
    }

    /** The instant replay details of the call [sessionId], shown on the FragmentManager (second). */
    private fun showInstantReplay(sessionId: String?) {
        val fragment = InstantReplayDetailFragment()
        fragment.arguments = Bundle().apply { putString("SESSION_ID", sessionId) }
        fragment.show(second as FragmentManager, "InstantReplayDetailFragment")
    }
}
