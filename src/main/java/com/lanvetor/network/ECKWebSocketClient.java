/*
 * Wraps the Java-WebSocket client to turn server frames into maps for a single delegate and to
 * keep the link alive with pings. Binary frames are gunzipped to a string and fed into the text
 * handler. The text handler parses the JSON into a map, hands it to the delegate and then records
 * a dot event. A 30-second timer on the main looper sends a ping. The timer restarts whenever the
 * socket opens, a text message arrives or a pong comes back, so a ping goes out only after 30
 * seconds without such traffic. Close, closing and error all clear the connected flag and cancel
 * the timer; close and error also report to the delegate.
 */
package com.lanvetor.network;

import android.os.Handler;
import android.os.Looper;

import com.lanvetor.util.ECKMapJsonUtil;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.dot.ChatDotManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class ECKWebSocketClient extends WebSocketClient
{

    private static final String TAG = "ECKWebSocketClient";
    /**
     * Receives open, message, close and error events; the manager sets it after construction and
     * clears it before a reconnect, so every use checks it for null.
     */
    ECKWebSocketClientDelegate _delegate;
    /**
     * Read by the manager before sending; set true in onOpen before the delegate is told, and
     * false on closing, close or error.
     */
    boolean isConnect;

    /**
     * Bound to the main looper, so heartbeat runs happen on the main thread whatever thread the
     * socket callbacks use.
     */
    private final Handler heartbeatHandler = new Handler(Looper.getMainLooper());

    private final Runnable heartbeatRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            sendKeepAlive();
        }
    };

    /**
     * The URI constructor throws URISyntaxException for a malformed url, which the caller has to
     * handle.
     */
    ECKWebSocketClient(String url) throws URISyntaxException
    {
        super(new URI(url));
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f)
    {
        // A pong answers the last ping, so the next ping is scheduled 30 seconds from now.
        super.onWebsocketPong(conn, f);
        SDKLog.d(TAG, "收到心跳包!");
        startKeepAlive();
    }

    @Override
    public void onOpen(ServerHandshake handshakedata)
    {
        SDKLog.d(TAG, "已经连接到服务器");
        try
        {
            // The flag must be set before the delegate runs: the delegate sends the login command,
            // and sendData refuses to send while this flag is false.
            isConnect = true;
            // 开启心跳
            startKeepAlive();
            // Socket连接成功
            if (_delegate != null)
            {
                _delegate.onWebSocketDidOpen();
            }
        }
        catch (Exception e)
        {
            SDKLog.d(TAG, "ECKWebSocketClient-onOpen-e:" + e);
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes)
    {
        SDKLog.d(TAG, "收到二进制数据");
        // The frame must hold a gzip stream; any other payload makes the GZIPInputStream
        // constructor throw an IOException, which is only logged, and the message is dropped.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes.array());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gzipInputStream = null;
        try
        {
            gzipInputStream = new GZIPInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int count;
            // Reads in 1 KB chunks until read returns -1 at the end of the decompressed data.
            while ((count = gzipInputStream.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            gzipInputStream.close();
            out.close();
            // toString decodes with the platform default charset; the text is then passed to the
            // text handler, so binary and text frames share one path.
            String message = out.toString();
            onMessage(message);
        }
        catch (IOException e)
        {
            SDKLog.d(TAG, "ECKWebSocketClient-onMessage(bytes)-e:" + e);
        }
        finally
        {
            // Closes the stream again if decoding failed part way; closing an already closed
            // stream has no effect.
            if (gzipInputStream != null)
            {
                try
                {
                    gzipInputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

    }

    @Override
    public void onMessage(String message)
    {
        SDKLog.d(TAG, "收到服务器数据:" + message);
        // Any incoming text, even an empty one, pushes the next ping 30 seconds out.
        startKeepAlive();
        // 收到服务器消息
        if (message.length() < 1)
        {
            return;
        }
        try
        {
            if (_delegate != null)
            {
                // Parsing happens only when a delegate is set; invalid JSON throws a
                // JSONException, which skips both the delegate call and the dot event.
                Map<String, Object> data = ECKMapJsonUtil.mapForJsonObject(new JSONObject(message));
                _delegate.onWebSocketReceiveMessage(data);
            }
            final Map<String, String> dotMap = new HashMap<String, String>();
            dotMap.put("onMessage", message);
            ChatDotManager.get().dot("TAG_RECEIVE_MESSAGE", new JSONObject(dotMap));
        }
        catch (Exception e)
        {
            SDKLog.d(TAG, "ECKWebSocketClient-onMessage(s)-e:" + e);
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote)
    {
        // Cancels the pending ping so no heartbeat fires after the socket is gone, then lets the
        // delegate react; in the manager, that schedules a reconnect.
        isConnect = false;
        // 关闭心跳
        heartbeatHandler.removeCallbacks(heartbeatRunnable);

        SDKLog.d(TAG, "Socket已关闭:" + String.format(Locale.US, "Code:%d Reason:%s Remote:%b", code, reason, remote));
        if (_delegate != null)
        {
            _delegate.onWebSocketDidClose(code, reason, remote);
        }
    }

    @Override
    public void onClosing(int code, String reason, boolean remote)
    {
        super.onClosing(code, reason, remote);
        // Clears the flag and the timer without telling the delegate; only onClose and onError
        // notify it.
        isConnect = false;
        // 关闭心跳
        heartbeatHandler.removeCallbacks(heartbeatRunnable);

        SDKLog.d(TAG, "Socket正在关闭:" + String.format(Locale.US, "Code:%d Reason:%s Remote:%b", code, reason, remote));
    }

    @Override
    public void onError(Exception ex)
    {
        isConnect = false;
        // 关闭心跳
        heartbeatHandler.removeCallbacks(heartbeatRunnable);

        SDKLog.d(TAG, "Socket发生错误::" + ex);
        if (_delegate != null)
        {
            _delegate.onWebSocketDidError(ex);
        }
    }

    public void onFragment(Framedata frame)
    {
        SDKLog.d(TAG, "收到心跳包");
    }

    private void startKeepAlive()
    {
        // Removing first keeps at most one heartbeat pending, so frequent messages keep pushing
        // the single ping further out instead of queuing many.
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        heartbeatHandler.postDelayed(heartbeatRunnable, 30 * 1000);
    }

    private void sendKeepAlive()
    {
        try
        {
            // Both the local flag and the library's open state must be true for a ping to go out.
            // This method never reschedules itself, so the next ping is scheduled only when a
            // pong, a text message or a new open arrives.
            if (isConnect)
            {
                if (this.isOpen())
                {
                    PingFrame frame = new PingFrame();
                    frame.setFin(true);
                    sendFrame(frame);
                    SDKLog.d(TAG, "发出心跳包");
                }
                else
                {
                    SDKLog.d(TAG, "sendKeepAlive Socket未打开");
                }
            }
        }
        catch (Exception e)
        {
            SDKLog.d(TAG, "ECKWebSocketClient-sendKeepAlive-e:" + e);
        }
    }
}
