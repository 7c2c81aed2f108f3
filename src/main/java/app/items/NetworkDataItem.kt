/*
 * Gson model for network settings: ports, two TLS flags and the dedicated network section, which
 * is the only field declared non-null.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class NetworkDataItem(
    @field:SerializedName("ports")
    val ports: PortsDataItem?,
    @field:SerializedName("osm_use_tls")
    val osmUseTls: Boolean?,
    @field:SerializedName("aaf_use_tls")
    val aafUseTls: Boolean?,
    @field:SerializedName("dedicated_network")
    val dedicatedNetwork: DedicatedNetworkDataItem,
)
