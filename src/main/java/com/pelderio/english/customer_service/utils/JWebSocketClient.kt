/*
 * Base WebSocket client whose four callbacks each only write one log line. It is open so
 * subclasses can override them to act on the connection opening or closing, on incoming text and
 * on errors.
 */
package com.pelderio.english.customer_service.utils

import com.pelderio.english.utils.LogManager
import java.net.URI
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

open class JWebSocketClient(serverUri: URI) : WebSocketClient(serverUri) {

    companion object {
        /**
         * This resolves from this class itself, so subclasses log under the same tag.
         */
        private val TAG = JWebSocketClient::class.java.canonicalName
    }

    override fun onOpen(handshakedata: ServerHandshake?) {
        LogManager.e(TAG, "onOpen()")
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        LogManager.e(TAG, "onClose()")
    }

    override fun onMessage(message: String?) {
        LogManager.e(TAG, "onMessage() $message")
    }

    override fun onError(ex: Exception?) {
        LogManager.e(TAG, "onError() Exception is ${ex?.localizedMessage}")
    }

}
