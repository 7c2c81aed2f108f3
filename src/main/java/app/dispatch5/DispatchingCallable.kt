package app.dispatch5

import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack
import com.dormeren.smartms.lib.core.service.LoginAuthenticationHandler

/**
 * One fixed action picked by kind, handed out as a plain function.
 * Kind 14: the OpenID Connect logout post-execute (first: the LoginAuthenticationHandler,
 * second: the LogoutCallBack); once the end session is done, the direct logout goes on.
 * Kind 11 only marks a pending audio redirection in NewApiAudioHelper (first: the helper,
 * second: its done callback).
 */
class DispatchingCallable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            14 -> LoginAuthenticationHandler.logout(second as LogoutCallBack?)
        }
    }
}
