/*
 * Stand-in for au Market's billing library (com.kddi.market.alml.lib.ALMLClient). Like the real
 * one it binds the au Market app's service (package com.kddi.market) and hands each request on to
 * it; here the link is a Messenger. The market's answer comes back on the UI thread (main looper)
 * and goes to the request's callback. The members the game calls keep the library's one-letter
 * names; connect and IConnectionCallback are this stand-in's own.
 */
package com.kddi.market.alml.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Map;

public class ALMLClient {

    /** The library's result when au Market is not installed. */
    private static final int MARKET_NOT_INSTALLED = -1;
    private static final String MARKET_PACKAGE = "com.kddi.market";
    private static final String BIND_ACTION = "com.kddi.market.alml.BIND";
    // Requests, as the market's service reads them.
    private static final int ISSUE_RECEIPT = 1;
    private static final int CHECK_RECEIPT = 2;
    private static final int CONSUME_ITEM = 3;

    public interface IItemReceiptCallback {
        /** Receipt check: the unconsumed receipt, if any. */
        void c(int resultCode, String originalJson, String signature, Map<String, Object> extras);
        void b(int resultCode, String originalJson, String signature, Map<String, Object> extras);
        /** Receipt issue (purchase). */
        void a(int resultCode, String originalJson, String signature, Map<String, Object> extras);
        /** Consume. */
        void a(int resultCode, Map<String, Object> extras);
    }

    public interface IConnectionCallback {
        /** 0 when connected, else the library's error code. */
        void onConnect(int resultCode);
    }

    private Messenger market = null;

    public void connect(Context context, final IConnectionCallback callback) {
        try {
            context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onConnect(MARKET_NOT_INSTALLED);
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                market = new Messenger(service);
                callback.onConnect(0);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                market = null;
                callback.onConnect(MARKET_NOT_INSTALLED);
            }
        };
        Intent intent = new Intent(BIND_ACTION).setPackage(MARKET_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            callback.onConnect(MARKET_NOT_INSTALLED);
        }
    }

    /** Issues a receipt for itemId: au Market's purchase screen, answered by callback.a(4 args). */
    public void a(String packageName, IItemReceiptCallback callback, String itemId, String unused, String payload) {
        send(ISSUE_RECEIPT, callback, packageName, itemId, payload);
    }

    /** Asks for a receipt issued and not yet consumed, answered by callback.c. */
    public void a(String packageName, IItemReceiptCallback callback, String itemId, String unused, String payload, int count) {
        send(CHECK_RECEIPT, callback, packageName, itemId, payload);
    }

    /** Consumes itemId's receipt, answered by callback.a(2 args). */
    public void b(String packageName, IItemReceiptCallback callback, String itemId, String unused, String payload) {
        send(CONSUME_ITEM, callback, packageName, itemId, payload);
    }

    private void send(final int request, final IItemReceiptCallback callback, String packageName, String itemId, String payload) {
        Message message = Message.obtain(null, request);
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        data.putString("itemId", itemId);
        data.putString("payload", payload);
        message.setData(data);
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message answer) {
                String json = answer.getData().getString("receipt");
                String signature = answer.getData().getString("signature");
                if (request == ISSUE_RECEIPT) {
                    callback.a(answer.arg1, json, signature, null);
                } else if (request == CHECK_RECEIPT) {
                    callback.c(answer.arg1, json, signature, null);
                } else {
                    callback.a(answer.arg1, (Map<String, Object>) null);
                }
            }
        });
        try {
            market.send(message);
        } catch (RemoteException e) {
            // The market has gone: no answer comes, as with a dead service on the device.
            market = null;
        }
    }
}
