package almebex.com.ava.Services;

import android.content.Context;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.SyncHelper;
import almebex.com.ava.R;

import org.a.e.h;

public class WebSocketManager {

    private static org.a.a.c socket;

    static int reconnectCount = 0;

    public static void connect(final Context context) {
        if (socket == null || socket.c() != org.a.c_2.a_2.OPEN) {
            URI uri = null;
            try {
                String webSocketUrl = context.getString(R.string.url_socket, AppUtils.deviceId, context.getString(R.string.appID));
                uri = new URI(webSocketUrl);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            }

            socket = new org.a.a.c(uri, new org.a.b.c()) {
                @Override
                public void a(h handshakedata) {
                    Log.i("Websocket", "Opened");
                    WebSocketManager.reconnectCount = 0;
                }

                @Override
                public void a(String message) {

                    if (message.equals("Reset")) {
                        Log.i("Websocket", "Reset");
                        AppUtils.resetAppData(context);
                    } else if (message.equals("close")) {
                        WebSocketManager.socket.b();
                    } else if (message.equals(AppUtils.deviceId)) {
                        Log.i("Websocket", "Task : " + message);
                        SyncHelper.syncTable(AppConstants.PageType.Tasks, context);
                    } else {
                        Log.i("Websocket", message);
                    }

                }

                @Override
                public void a(int code, String reason, boolean remote) {
                    Log.i("Websocket", "Closed" + reason);
                    WebSocketManager.socket = null;
                    // Retry a limited number of times after the connection closes
                    if (WebSocketManager.reconnectCount <= 3) {
                        WebSocketManager.reconnectCount++;
                        WebSocketManager.connect(context);
                    }
                }

                @Override
                public void a(Exception ex) {
                    Log.i("Websocket", "error" + ex.getMessage());
                }
            };

            socket.a();
        }
    }
}
