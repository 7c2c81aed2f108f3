package app.config3;

import Cn.E_2;
import Cn.N;

/**
 * Holds one application-wide coroutine scope created once at class load.
 */
public abstract class AppScopeHolder {
    public static final Hn.e_2 scope = E_2.b(b8.g_2.w(E_2.d(), N.a));
}
