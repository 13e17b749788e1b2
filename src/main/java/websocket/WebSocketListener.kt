package websocket

/** Callbacks of a [WebSocketClient], as in nv-websocket-client's WebSocketAdapter; each does nothing. */
abstract class WebSocketListener {
    open fun onDisconnected(ws: WebSocketClient, serverFrame: WebSocketFrame?, clientFrame: WebSocketFrame?, closedByServer: Boolean) {}

    open fun onError(ws: WebSocketClient?, e: WebSocketException?) {}

    open fun onTextMessage(ws: WebSocketClient, message: String) {}

    open fun onUnexpectedError(ws: WebSocketClient, e: WebSocketException) {}

    open fun handleCallbackError(ws: WebSocketClient, e: Throwable) {}
}
