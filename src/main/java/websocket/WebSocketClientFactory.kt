/*
 * Wraps one nv-websocket-client factory; the timeout and SSL context set beforehand apply to
 * sockets it creates afterwards, each returned wrapped in a WebSocketClient.
 */
package websocket

import com.neovisionaries.ws.client.WebSocketFactory
import javax.net.ssl.SSLContext

/** Thin wrapper over nv-websocket-client's WebSocketFactory. */
class WebSocketClientFactory {
    private val factory = WebSocketFactory()

    fun setConnectionTimeout(timeout: Int) {
        factory.connectionTimeout = timeout
    }

    fun setSslContext(context: SSLContext) {
        factory.sslContext = context
    }

    fun createSocket(uri: String): WebSocketClient = WebSocketClient(factory.createSocket(uri))
}
