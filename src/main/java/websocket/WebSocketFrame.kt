package websocket

/** Wraps an nv-websocket-client WebSocketFrame. */
class WebSocketFrame(val frame: com.neovisionaries.ws.client.WebSocketFrame)
