/*
 * Keeps one OkHttp WebSocket open to a URL, passes text and binary messages and connection state
 * to a listener, and reconnects. The static m_webSocket marks the current socket, and every
 * callback compares against it so events from replaced sockets do not change state or start
 * reconnects. Three paths reconnect: onClosing reopens after 5 seconds with the same client,
 * onFailure waits 5 to 19 seconds and calls Connect_WS, and a watchdog thread started by the
 * constructor checks every 60 seconds. Connect creates the client, so it must run before any
 * reconnect can succeed, and close sets m_boolClosing, which stops reconnects and ends the
 * watchdog loop.
 */
package jalnora.SIV.PTT;

import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class clsPTT_Websocket extends WebSocketListener {
    private String URL_WEBSOCKET = "";
    /**
     * Static, so every instance of this class shares one current socket.
     */
    private static WebSocket m_webSocket;
    /**
     * Set only by close; Connect does not clear it, so a Connect after close gets no automatic
     * reconnects.
     */
    private Boolean m_boolClosing = false;
    volatile OkHttpClient client;
    /**
     * Set true only when the current socket opens, and read by the watchdog.
     */
    volatile Boolean isConnected = false;
    private EventListener listener;
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    public interface EventListener {
        void DataReceived (ByteString bytes);
        void MessageReceived (String strMessage);
        void Log_Error(String strMessage, StackTraceElement[] Ligne);
        void Log_Event(String strEvent);
        void ConnectionState (eConnectionState etsState);
    }

    public enum eConnectionState {
        Connecting,
        Connected,
        Disconnected
    }

    clsPTT_Websocket(EventListener listener) {
        super();
        this.listener = listener;

        Thread thrWatchDog = new Thread("PTT_WatchDog") {
            public void run() {
                try {Thread.sleep(10000);} catch (InterruptedException e) {e.printStackTrace();}
                WatchDog();
            }
        };
        thrWatchDog.start();
    }

    public String getURL() {
        return URL_WEBSOCKET;
    }

    /**
     * Closes any previous socket, reports Connecting and builds a new OkHttpClient on every call
     * before opening the socket.
     */
    void Connect (String URL) {
        try {
            if (m_webSocket!=null) {
                m_webSocket.close(NORMAL_CLOSURE_STATUS, "Connection closed, reconnect asked");
                m_webSocket = null;
            }

            if (listener != null) {
                listener.ConnectionState(eConnectionState.Connecting);
            }
            URL_WEBSOCKET = URL;

            client = new OkHttpClient();
            Connect_WS();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close () {
        this.m_boolClosing = true;
        if (m_webSocket!=null) {
            m_webSocket.close(NORMAL_CLOSURE_STATUS, "Connection closed");
        }
        m_webSocket = null;
    }

    /**
     * Messages are dropped without notice when no socket exists.
     */
    void send (String strMessage) {
        if (m_webSocket == null) return;
        listener.Log_Event("sent: " + strMessage);
        m_webSocket.send(strMessage);
    }

    void send (ByteString bytData) {
        if (m_webSocket == null) return;
        m_webSocket.send(bytData);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (listener != null) {
            listener.MessageReceived(text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (listener != null) {
            listener.DataReceived(bytes);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Only the current socket sets isConnected, but the listener is told Connected for any
        // socket that opens.
        if (webSocket.equals(m_webSocket)) this.isConnected = true;
        if (listener != null) {
            listener.ConnectionState(eConnectionState.Connected);
            listener.Log_Event("Open : " + response.message());
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        if (webSocket.equals(m_webSocket)) isConnected = false;
        // Answers the peer's close with status 1000 to complete the close handshake.
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
        listener.Log_Event("Closing : " + code + " / " + reason);
        if (!m_boolClosing) {
            if (webSocket.equals(m_webSocket)) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Request request = new Request.Builder().url(URL_WEBSOCKET).build();
                // Reopens with the existing client, without evicting its connection pool, unless
                // close or Connect ran during the sleep.
                if (!m_boolClosing && webSocket.equals(m_webSocket)) m_webSocket = client.newWebSocket(request, this);
            }
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        if (webSocket.equals(m_webSocket)) {
            isConnected = false;
            if (listener != null) {
                listener.ConnectionState(eConnectionState.Disconnected);
            }
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Only a failure of the current socket leads to a reconnect; failures of replaced sockets
        // are only logged.
        boolean booReConnect = webSocket.equals(m_webSocket);
        if (booReConnect) {
            listener.Log_Event("Error : " + t.getMessage());
            isConnected=false;
            if (listener != null) {
                listener.ConnectionState(eConnectionState.Connecting);
            }
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            try {
                // nextInt(15) gives 0 to 14, so the wait is 5 to 19 seconds; a draw of 7 sleeps 12
                // seconds.
                int sleepValue = new Random().nextInt(15) + 5;
                listener.Log_Event("Sleeping x " + sleepValue + " before reconnecting");
                Thread.sleep(sleepValue * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The socket is checked again after the sleep so that a Connect or close made
            // meanwhile is not undone by a second connection.
            if (webSocket.equals(m_webSocket)) Connect_WS();
        } else {
            listener.Log_Event("Error : " + t.getMessage() + " Stopping because not the last object");
        }
    }
    /**
     * Cancels and closes any current socket, evicts all pooled connections so the new handshake
     * opens a new connection, then opens the new socket with this object as its listener.
     */
    private void Connect_WS () {
        try {
            Request request = new Request.Builder().url(URL_WEBSOCKET).build();
            if (m_webSocket != null) {
                try {
                    m_webSocket.cancel();
                } catch (Exception ignored) {}
                try {
                    m_webSocket.close(NORMAL_CLOSURE_STATUS, null);
                } catch (Exception ignored) {}
                try {
                    m_webSocket = null;
                } catch (Exception ignored) {}
            }
            if ((client != null) && (client.connectionPool() != null)) {
                client.connectionPool().evictAll();
            }
            m_webSocket = client.newWebSocket(request, this);
        } catch (Exception e) {
            listener.Log_Error(e.toString(), e.getStackTrace());
        }
    }
    /**
     * Reconnects only on the second disconnected check in a row. For example, disconnected at 0 s
     * sets the flag, still disconnected at 60 s calls Connect_WS, and the flag stays set, so each
     * later disconnected check reconnects again until a connected check clears it.
     */
    private void WatchDog () {
        boolean booLastTime_isConnected_was_False = false;

        while (!m_boolClosing) {
            try {
                listener.Log_Event(" Watchdog: " + (isConnected.toString()) + " " + booLastTime_isConnected_was_False);
                if ((!isConnected) && (!booLastTime_isConnected_was_False)) {
                    booLastTime_isConnected_was_False = true;
                } else if ((!isConnected) && (booLastTime_isConnected_was_False)) {
                    listener.ConnectionState(eConnectionState.Connecting);
                    Connect_WS();
                } else if (booLastTime_isConnected_was_False) {
                    booLastTime_isConnected_was_False = false;
                }

                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                listener.Log_Error(e.toString(), e.getStackTrace());
            }
        }
    }
}
