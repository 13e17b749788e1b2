package websocket

/** Wraps nv-websocket-client's OpeningHandshakeException. */
class WebSocketHandshakeException(cause: Throwable) : WebSocketException(cause)
