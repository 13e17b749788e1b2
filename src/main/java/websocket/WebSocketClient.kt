/*
 * Adapts nv-websocket-client's WebSocket to this package's types: listener callbacks receive this
 * wrapper and wrapped frames, and library exceptions from connect and the callbacks are mapped by
 * wrap onto WebSocketException subclasses. The other calls pass straight through to the socket.
 */
package websocket

import com.neovisionaries.ws.client.HostnameUnverifiedException
import com.neovisionaries.ws.client.OpeningHandshakeException
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import java.net.URI
import com.neovisionaries.ws.client.WebSocketException as NvWebSocketException
import com.neovisionaries.ws.client.WebSocketFrame as NvWebSocketFrame

/** Thin wrapper over nv-websocket-client's WebSocket; its exceptions become this package's. */
class WebSocketClient(private val socket: WebSocket) {

    fun addHeader(name: String, value: String) {
        socket.addHeader(name, value)
    }

    /**
     * Each call registers a new adapter on the socket; client is captured so listeners are handed
     * this wrapper, not the library socket.
     */
    fun addListener(listener: WebSocketListener) {
        val client = this
        socket.addListener(object : WebSocketAdapter() {
            override fun onDisconnected(ws: WebSocket, serverFrame: NvWebSocketFrame?, clientFrame: NvWebSocketFrame?, closedByServer: Boolean) =
                listener.onDisconnected(client, serverFrame?.let(::WebSocketFrame), clientFrame?.let(::WebSocketFrame), closedByServer)

            // A null library error is passed on as null.
            override fun onError(ws: WebSocket?, cause: NvWebSocketException?) = listener.onError(client, cause?.let(::wrap))

            override fun onTextMessage(ws: WebSocket, text: String) = listener.onTextMessage(client, text)

            override fun onUnexpectedError(ws: WebSocket, cause: NvWebSocketException) = listener.onUnexpectedError(client, wrap(cause))

            override fun handleCallbackError(ws: WebSocket, cause: Throwable) = listener.handleCallbackError(client, cause)
        })
    }

    /**
     * Only the library's WebSocketException is converted; any other exception propagates
     * unchanged.
     */
    fun connect() {
        try {
            socket.connect()
        } catch (e: NvWebSocketException) {
            throw wrap(e)
        }
    }

    fun disconnect() {
        socket.disconnect()
    }

    fun isOpen(): Boolean = socket.isOpen

    fun sendText(text: String) {
        socket.sendText(text)
    }

    fun sendBinary(data: ByteArray) {
        socket.sendBinary(data)
    }

    fun getUri(): URI = socket.uri

    /**
     * Handshake and hostname failures get their own subclasses so callers can tell them apart;
     * every other library exception becomes the plain WebSocketException.
     */
    private fun wrap(e: NvWebSocketException): WebSocketException = when (e) {
        is OpeningHandshakeException -> WebSocketHandshakeException(e)
        is HostnameUnverifiedException -> WebSocketCertificateException(e)
        else -> WebSocketException(e)
    }
}
