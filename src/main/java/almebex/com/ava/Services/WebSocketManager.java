/*
 * Keeps one shared WebSocket connection to the url_socket address built from the device ID and
 * appID. connect does nothing while the current socket is open; otherwise it creates a new client
 * and starts connecting on the library's own thread. Incoming text messages can trigger an app
 * data reset, a close, or a sync of the Tasks table. A closed connection is retried up to three
 * times in a row, and the count resets on each successful open.
 */
package almebex.com.ava.Services;

import android.content.Context;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.SyncHelper;
import almebex.com.ava.R;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketManager {

    /**
     * Shared by all callers and set to null in onClose, so the next connect builds a new client.
     */
    private static WebSocketClient socket;

    /**
     * Counts consecutive reconnects started from onClose; onOpen sets it back to 0.
     */
    static int reconnectCount = 0;

    public static void connect(final Context context) {
        // A socket still in the CONNECTING state is not OPEN either, so a call made during
        // connection replaces the field with a new client.
        if (socket == null || socket.getReadyState() != WebSocket.READYSTATE.OPEN) {
            URI uri = null;
            try {
                // The format string receives deviceId and then appID as its two arguments.
                String webSocketUrl = context.getString(R.string.url_socket, AppUtils.deviceId, context.getString(R.string.appID));
                uri = new URI(webSocketUrl);
            } catch (URISyntaxException e) {
                // An invalid URI is logged and no connection is attempted; reconnectCount is left
                // unchanged.
                e.printStackTrace();
                return;
            }

            socket = new WebSocketClient(uri, new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i("Websocket", "Opened");
                    WebSocketManager.reconnectCount = 0;
                }

                @Override
                public void onMessage(String message) {

                    if (message.equals("Reset")) {
                        Log.i("Websocket", "Reset");
                        AppUtils.resetAppData(context);
                    } else if (message.equals("close")) {
                        // close() leads to onClose, which nulls the field and may reconnect, so a
                        // "close" message does not by itself stop reconnection.
                        WebSocketManager.socket.close();
                    } else if (message.equals(AppUtils.deviceId)) {
                        Log.i("Websocket", "Task : " + message);
                        SyncHelper.syncTable(AppConstants.PageType.Tasks, context);
                    } else {
                        Log.i("Websocket", message);
                    }

                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i("Websocket", "Closed" + reason);
                    WebSocketManager.socket = null;
                    // Retry a limited number of times after the connection closes
                    if (WebSocketManager.reconnectCount < 3) {
                        WebSocketManager.reconnectCount++;
                        WebSocketManager.connect(context);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // Errors are only logged; reconnection is handled in onClose.
                    Log.i("Websocket", "error" + ex.getMessage());
                }
            };

            socket.connect();
        }
    }
}
