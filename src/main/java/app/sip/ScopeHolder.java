package app.sip;

import Cn.E_2;
import Cn.N;

/**
 * Shared coroutine scope built once when the class loads.
 */
public abstract class ScopeHolder {
    public static final Hn.e_2 scope = E_2.b(b8.g_2.w(
            E_2.d(),
            N.a
    ));
}
