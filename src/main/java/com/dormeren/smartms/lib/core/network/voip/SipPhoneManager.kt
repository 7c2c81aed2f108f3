package com.dormeren.smartms.lib.core.network.voip

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.RegisterParameters
import com.dormeren.smartms.voip.Transport
import com.dormeren.smartms.voip.UA

/**
 * The SIP phone endpoint: a second UA, beside the voip manager's one, that carries PHONE sessions
 * to a plain SIP server. It registers only once configureSipPhone has given it a server; the
 * configuration is kept in memory only, so the password is never written to storage.
 */
object SipPhoneManager {

    @JvmField
    val phoneUA: UA = UA.createPhoneUA()

    private var host: String? = null
    private var port: Int = 5060
    private var transport: String = "tcp"
    private var login: String? = null
    private var pwd: String? = null
    private var registered: Boolean = false

    /** Stores the SIP server parameters and registers the phone UA with them. */
    @JvmStatic
    @Synchronized
    fun configureSipPhone(host: String, port: Int, transport: String, login: String, pwd: String?) {
        this.host = host
        this.port = port
        this.transport = transport
        this.login = login
        this.pwd = pwd
        if (registered) {
            phoneUA.endRegister()
            registered = false
        }
        connectAndRegisterPhoneUA()
    }

    /** Unregisters the phone UA and forgets the SIP server parameters. */
    @JvmStatic
    @Synchronized
    fun resetSipPhoneConfiguration() {
        if (registered) {
            phoneUA.endRegister()
            registered = false
        }
        host = null
        port = 5060
        transport = "tcp"
        login = null
        pwd = null
    }

    /** Registers the phone UA when a server is configured; without one nothing is done. */
    @JvmStatic
    @Synchronized
    fun connectAndRegisterPhoneUA() {
        val serverHost = host
        if (serverHost.isNullOrBlank() || registered) {
            return
        }
        val params = RegisterParameters()
        params.setSubscriberMsisdn(login)
        params.setSubscriberPassword(pwd)
        params.setHosts(serverHost)
        params.setPorts(port.toString())
        params.setTransport(
            when (transport.lowercase()) {
                "udp" -> Transport.UDP
                "tls" -> Transport.TLS
                else -> Transport.TCP
            }
        )
        registered = phoneUA.connectAndRegister(params)
        Logger.i(
            Pair.create("SipPhoneManager", "connectAndRegisterPhoneUA"), "SIP_PHONE",
            "result for phone UA connectAndRegister = $registered"
        )
    }
}
