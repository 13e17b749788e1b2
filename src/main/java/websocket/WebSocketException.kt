package websocket

/** Wraps an nv-websocket-client WebSocketException. */
open class WebSocketException(cause: Throwable) : Exception(cause.message, cause)
