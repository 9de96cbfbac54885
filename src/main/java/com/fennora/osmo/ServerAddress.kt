package com.fennora.osmo

import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import com.fennora.osmo.log.Log
import com.fennora.osmo.ui.FailureDetail
import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@StabilityInferred(parameters = 0)
class ServerAddress private constructor() {
    @JvmField
    var address: String = ""  // hostname or IP address
    @JvmField
    var port = 0              // port number
    @JvmField
    var path: String = ""     // path in the URL
    @JvmField
    var useSSL = false         // indicates whether SSL protected communication is to be used
    /**
     * This is UNKNOWN until getServerIP sets it from the scheme, and it goes back to UNKNOWN when
     * parsing or resolution fails.
     */
    private var protocol = Protocol.UNKNOWN

    /**
     * Returns TRUE when the server is reached over HTTP or HTTPS, FALSE otherwise.
     */
    val isHTTP: Boolean
        get() = protocol == Protocol.HTTP

    /**
     * Returns TRUE when the server is reached over SIP, FALSE otherwise.
     */
    val isSIP: Boolean
        get() = protocol == Protocol.SIP

    val isUnknown: Boolean
        get() = protocol == Protocol.UNKNOWN

    val ipString: String
        get() {
            if (protocol == Protocol.UNKNOWN) return "0.0.0.0"
            val result = StringBuilder()
            // An IPv6 literal gets brackets so its colons are not confused with the port
            // separator; for example, address "::1" with port 5061 gives "[::1]:5061".
            if (address.contains(":") && !address.startsWith("["))
                result.append("[").append(address).append("]")
            else
                result.append(address)
            result.append(":").append(port)
            // Only SIP carries its path in ipString; for HTTP, getUrlAddress appends the path
            // itself.
            if (protocol == Protocol.SIP && !TextUtils.isEmpty(path))
                result.append(path)
            return result.toString()
        }

    private enum class Protocol {
        UNKNOWN, SIP, HTTP
    }

    companion object {
        /**
         * This is shared by every call, so a change is logged once rather than on each parse.
         */
        private var lastIpString: String? = null

        /**
         * Parses the given server string into a ServerAddress. When parsing or name resolution
         * fails, the returned object's protocol is UNKNOWN.
         */
        @JvmStatic
        fun getServerIP(inputStr: String): ServerAddress {
            // runBlocking holds the calling thread until the IO-dispatched parse and any DNS
            // lookup finish.
            return runBlocking {
                withContext(Dispatchers.IO) {
                    val result = ServerAddress()
                    try {
                        // Empty input logs a warning and returns with the protocol left UNKNOWN.
                        if (TextUtils.isEmpty(inputStr)) {
                            Log.w("[ServerAddress]", "Invalid input parameter")
                            return@withContext result
                        }
                        val iPv6End = inputStr.lastIndexOf("]")
                        var portStart = inputStr.lastIndexOf(":")
                        val protocolEnd = inputStr.indexOf("://")
                        val portEnd: Int
                        val hostStart: Int
                        var portString: String
                        // Scheme matching ignores case, and hostStart skips the scheme. The
                        // default ports are 8081 for http, 8443 for https and 5061 otherwise. For
                        // HTTP, portEnd is the first "/" after "://"; for SIP it is the last "/".
                        if (inputStr.lowercase().startsWith("http://")) {
                            result.protocol = Protocol.HTTP
                            hostStart = 7
                            portEnd = inputStr.indexOf("/", protocolEnd + 3)
                            portString = "8081"
                            result.useSSL = false
                        } else if (inputStr.lowercase().startsWith("https://")) {
                            portString = "8443"
                            hostStart = 8
                            portEnd = inputStr.indexOf("/", protocolEnd + 3)
                            result.protocol = Protocol.HTTP
                            result.useSSL = true
                        } else {
                            result.protocol = Protocol.SIP
                            portString = "5061"
                            hostStart = 0
                            portEnd = inputStr.lastIndexOf("/")
                        }
                        var hostEnd: Int
                        // When there is a bracket and no colon after it, portStart becomes -1, so
                        // colons inside the IPv6 literal are not read as a port.
                        if (iPv6End > 0) {
                            // No port follows the closing bracket of an IPv6 literal
                            val colonAfterBracket = inputStr.substring(iPv6End).lastIndexOf(":")
                            if (colonAfterBracket < 0) {
                                portStart = colonAfterBracket
                            }
                        }
                        if (portStart > hostStart) {
                            hostEnd = portStart
                            if (portEnd > hostEnd) {
                                portString = inputStr.substring(hostEnd + 1, portEnd)
                            } else if (portEnd < 0 && iPv6End > 0) {
                                // The host portion is enclosed in brackets and no path follows, like in "[::1]:5061"
                                portString =
                                    inputStr.substring(inputStr.lastIndexOf(":") + 1)
                            } else {
                                portString = inputStr.substring(hostEnd + 1)
                            }
                        } else if (portEnd > hostStart) {
                            // When there is no port but a path follows, the host ends where the
                            // path begins, and the default port is kept.
                            hostEnd = portEnd
                        } else {
                            hostEnd = inputStr.length
                        }
                        if (portEnd > hostStart) {
                            result.path = inputStr.substring(portEnd)
                        } else if (result.protocol == Protocol.HTTP) {
                            // HTTP without an explicit path falls back to "/axis/services"; SIP
                            // leaves the path empty.
                            result.path = "/axis/services"
                        }
                        // We suppose here that the last field of the InetAddress object's toString() method
                        // contains the IP address information.
                        if (result.protocol == Protocol.SIP) {
                            // A host that cannot be resolved throws UnknownHostException, which is
                            // handled below.
                            var inetAddress =
                                InetAddress.getByName(
                                    inputStr.substring(
                                        hostStart,
                                        hostEnd
                                    )
                                )
                            if (iPv6End > 0)
                                inetAddress =
                                    InetAddress.getByName((inputStr.substring(hostStart, hostEnd)))
                            // InetAddress.toString() has the form "hostname/literal", so the part
                            // after the slash is the numeric address.
                            val addressString = inetAddress.toString()
                            val split = addressString.split("/".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()

                            // Watch out! Sometimes there is a leading slash.
                            result.address = split[1]
                        } else {
                            // HTTP hosts are kept as lowercased names and are not resolved.
                            result.address = inputStr.substring(hostStart, hostEnd).lowercase()
                        }

                        // A port that is not numeric throws, and the generic catch then marks the
                        // result UNKNOWN.
                        result.port = portString.toInt()

                        val ipString = result.ipString
                        if (ipString != lastIpString) {
                            Log.d("[ServerAddress]", "The server IP address has changed: $ipString")
                            lastIpString = ipString
                        }
                    } catch (ue: UnknownHostException) {
                        // FailureDetail records the resolution failure before the result is marked
                        // UNKNOWN.
                        FailureDetail.setBit(7)
                        Log.w("[ServerAddress]", "Unable to resolve fqdn $inputStr")
                        result.protocol = Protocol.UNKNOWN
                    } catch (e: Exception) {
                        Log.e("[ServerAddress]", "getServerIP Exception: ", e)
                        result.protocol = Protocol.UNKNOWN
                    }
                    result
                }
            }
        }

        /**
         * Returns the URL address for the given server string.
         */
        @JvmStatic
        fun getUrlAddress(inputString: String): String {
            return getUrlAddress(getServerIP(inputString))
        }

        /**
         * Returns an URL address, or empty string when no server address is given.
         */
        @JvmStatic
        fun getUrlAddress(serverAddress: ServerAddress?): String {
            var result = ""
            if (serverAddress != null) {
                if (serverAddress.isHTTP) {
                    result += if (serverAddress.useSSL) "https://" else "http://"
                }
                result += serverAddress.ipString
                if (!serverAddress.isSIP && !TextUtils.isEmpty(serverAddress.path))
                    result += serverAddress.path
            }
            return result
        }
    }
}
