/*
 * Extends the java-websocket client to keep the link alive and forward events to one
 * WebSocketListener. A ping is scheduled 30 seconds after the last open, pong or text frame.
 * Traffic keeps pushing it back, and an idle link pings every 30 seconds while pongs return.
 * Binary frames are read as gzip and delivered both as decoded text and as the raw buffer.
 * isConnected reports mConnected, which is set on open and cleared on close, closing or error;
 * each of these also cancels the pending ping.
 */
package com.dalrolio.chat.common.core.transport;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;

public class ChatWebSocketClient extends WebSocketClient {
    private static final String TAG = "ChatWebSocketClient";
    private final WebSocketListener mListener;
    public boolean mConnected;


    /**
     * 发送保持连接的消息
     */
    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendKeepAlive();
        }
    };
    /**
     * Main-looper handler, so each ping runs on the main thread 30 s after it is scheduled.
     */
    private final Handler mHeartBeat = new Handler(Looper.getMainLooper());

    /**
     * Throws URISyntaxException for an unparsable address; ChatTransport catches this in connect
     * and reconnectImpl.
     */
    public ChatWebSocketClient(String uri, WebSocketListener listener) throws URISyntaxException {
        super(new URI(uri));
        mListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        super.onWebsocketPong(conn, f);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "receive server pong!, \nclient: " + this);
        }

        // A pong reschedules the next ping, which keeps the 30-second ping cycle going.
        startKeepAlive();
        mListener.onPong();
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        try {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connected webSocket..., \nclient: " + this);
            }

            // Set before the listener runs, so ChatTransport.isConnected() is already true when
            // the auto-login listener sends its command.
            mConnected = true;


            startKeepAlive();
            mListener.onOpen(this);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onOpen err:", e);
            }
        }
    }

    @Override
    public void onMessage(ByteBuffer message) {
        GZIPInputStream ungzip = null;
        try {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "receive byte message.");
            }

            ByteArrayInputStream byteIn = new ByteArrayInputStream(message.array());
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            ungzip = new GZIPInputStream(byteIn);
            byte[] buffer = new byte[1024];
            int n;
            // Copies the unzipped stream in 1 KB chunks until read returns -1.
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }

            // Decodes with the platform default charset and passes the text through
            // onMessage(String), so it reaches the listener before the raw buffer does. Data that
            // is not gzip throws earlier, is logged, and delivers nothing.
            String msg = out.toString();
            onMessage(msg);
            mListener.onMessage(this, message);
            ungzip.close();
            out.close();
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onMessageByte err:", e);
            }
        } finally {
            if (ungzip != null) {
                try {
                    ungzip.close();
                } catch (Exception ignored) {
                }
            }
        }

    }

    @Override
    public void onMessage(String message) {
        try {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "receive message: " + message + ", \nclient: " + this);
            }

            // Any text frame, even an empty one, postpones the next ping.
            startKeepAlive();

            if (TextUtils.isEmpty(message)) {
                SDKLog.d(TAG, "receive message is empty!");
                return;
            }


            mListener.onMessage(this, message);

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onMessage err:", e);
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        try {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "close code: " + code + ", reason: " + reason + ", remote: " + remote + ", \nclient:" + this);
            }

            mConnected = false;
            // Cancelling the pending ping keeps it from firing after the link has closed.
            mHeartBeat.removeCallbacks(mHeartBeatRunnable);
            mListener.onClose(this, code, reason, remote);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onClose err:", e);
            }
        }

    }

    @Override
    public void onClosing(int code, String reason, boolean remote) {
        super.onClosing(code, reason, remote);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "closing code: " + code + ", reason: " + reason + ", remote: " + remote + ", \nclient: " + this);
        }

        mConnected = false;
        mHeartBeat.removeCallbacks(mHeartBeatRunnable);
        mListener.onClosing(this, code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "err:" + ex + ", \nclient: " + this);
        }

        mConnected = false;
        mHeartBeat.removeCallbacks(mHeartBeatRunnable);
        mListener.onError(this, ex);
    }

    /**
     * Removing first leaves at most one ping pending.
     */
    private void startKeepAlive() {
        mHeartBeat.removeCallbacks(mHeartBeatRunnable);
        mHeartBeat.postDelayed(mHeartBeatRunnable, 30 * 1000L);
    }

    private void sendKeepAlive() {
        try {
            // Skips the ping when either mConnected or the library's isOpen() says the link is
            // down. No ping is scheduled here; the returning pong does that.
            if (mConnected) {
                if (isOpen()) {
                    PingFrame pingFrame = new PingFrame();
                    pingFrame.setFin(true);
                    sendFrame(pingFrame);

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "send keep alive package...");
                    }
                } else {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "WebSocket not conned, ignore send keep alive package!");
                    }
                }
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "sendKeepAlive err:", e);
            }
        }
    }
}
