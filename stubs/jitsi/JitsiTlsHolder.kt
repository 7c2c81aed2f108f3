package jitsi

/**
 * Stand-in for the Jitsi Meet SDK's (React Native) OkHttp client factory slot, which no registry
 * serves here: the application puts in it the factory whose buildHttpClient() gives the client
 * with its own TLS socket factory and trust manager.
 */
object JitsiTlsHolder {
    @JvmStatic
    var listener: Any? = null
}
