/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient. Connecting signs in with the
 * device's Google account (AccountManager type "com.google"; the first one when there are several),
 * reported on the main looper to onConnected; with no such account, onConnectionFailed gets
 * SIGN_IN_REQUIRED.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks connectedListener;
        private final OnConnectionFailedListener failedListener;
        private final Set<Api> apis = new HashSet<Api>();

        public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.connectedListener = connectedListener;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder config;
    private volatile boolean connecting;
    /** The signed-in account's name while connected, else null. */
    private volatile String accountName;

    private GoogleApiClient(Builder config) {
        this.config = config;
    }

    public void connect() {
        if (connecting || accountName != null) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                Account[] accounts = AccountManager.get(config.context).getAccountsByType("com.google");
                if (accounts.length == 0) {
                    config.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                } else {
                    accountName = accounts[0].name;
                    config.connectedListener.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        accountName = null;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return accountName != null;
    }

    /** For the stand-in services: the account a call to the given API acts for; null when not connected. */
    public String account(Api api) {
        if (!config.apis.contains(api)) {
            throw new IllegalStateException("GoogleApiClient is not configured to use " + api);
        }
        return accountName;
    }
}
