package websocket

/** Wraps nv-websocket-client's HostnameUnverifiedException. */
class WebSocketCertificateException(cause: Throwable) : WebSocketException(cause)
