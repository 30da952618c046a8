/*
 * Stand-in for Google Play cloud save (com.google.android.gms.appstate.AppStateManager). Each
 * player's slots are kept in memory for the process, with a version that goes up on every write.
 * A client may write a slot only over the version it last loaded or wrote; when the slot was
 * changed elsewhere since (see changeFromAnotherDevice), the write gives a conflict holding both
 * copies and the version to resolve against. Status codes: 0 done, 2 the client is not connected
 * and must reconnect, 2002 no such slot.
 */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class AppStateManager {

    public static final Api API = new Api("AppStateManager.API");

    private static final int CLIENT_RECONNECT_REQUIRED = 2;
    private static final int STATE_KEY_NOT_FOUND = 2002;

    private static final class Slot {
        int version;
        byte[] data;
    }

    /** "account/key" -> the slot as the server holds it */
    private static final Map<String, Slot> slots = new HashMap<String, Slot>();
    /** client -> "account/key" -> the version that client last loaded or wrote */
    private static final Map<GoogleApiClient, Map<String, Integer>> seen = new WeakHashMap<GoogleApiClient, Map<String, Integer>>();

    private AppStateManager() {}

    public static class StateResult implements Result {
        final Status status;
        final int stateKey;
        final byte[] localData;

        StateResult(int statusCode, int stateKey, byte[] localData) {
            this.status = new Status(statusCode);
            this.stateKey = stateKey;
            this.localData = localData;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public StateLoadedResult getLoadedResult() {
            return this instanceof StateLoadedResult ? (StateLoadedResult) this : null;
        }

        public StateConflictResult getConflictResult() {
            return this instanceof StateConflictResult ? (StateConflictResult) this : null;
        }
    }

    public static class StateLoadedResult extends StateResult {
        StateLoadedResult(int statusCode, int stateKey, byte[] data) {
            super(statusCode, stateKey, data);
        }

        public byte[] getLocalData() {
            return localData;
        }
    }

    public static class StateConflictResult extends StateResult {
        private final String resolvedVersion;
        private final byte[] serverData;

        StateConflictResult(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
            super(0, stateKey, localData);
            this.resolvedVersion = resolvedVersion;
            this.serverData = serverData;
        }

        public int getStateKey() {
            return stateKey;
        }

        public String getResolvedVersion() {
            return resolvedVersion;
        }

        public byte[] getLocalData() {
            return localData;
        }

        public byte[] getServerData() {
            return serverData;
        }
    }

    private static PendingResult<StateResult> result(StateResult result) {
        return new PendingResult<StateResult>(result);
    }

    private static Map<String, Integer> seenBy(GoogleApiClient apiClient) {
        if (!seen.containsKey(apiClient)) {
            seen.put(apiClient, new HashMap<String, Integer>());
        }
        return seen.get(apiClient);
    }

    /**
     * A load here only ever gives a loaded result; the real service can also answer a load with a
     * conflict.
     */
    public static PendingResult<StateResult> load(GoogleApiClient apiClient, int stateKey) {
        synchronized (slots) {
            String account = apiClient.account(API);
            Slot slot = slots.get(account + "/" + stateKey);
            if (account == null || slot == null) {
                return result(new StateLoadedResult(account == null ? CLIENT_RECONNECT_REQUIRED : STATE_KEY_NOT_FOUND, stateKey, null));
            }
            seenBy(apiClient).put(account + "/" + stateKey, slot.version);
            return result(new StateLoadedResult(0, stateKey, slot.data.clone()));
        }
    }

    /**
     * Any key and any data size are taken here; the real service limits both, to getMaxNumKeys and
     * getMaxStateSize.
     */
    public static PendingResult<StateResult> updateImmediate(GoogleApiClient apiClient, int stateKey, byte[] data) {
        synchronized (slots) {
            String account = apiClient.account(API);
            return result(write(apiClient, account, stateKey, seenBy(apiClient).get(account + "/" + stateKey), data));
        }
    }

    /** Writes the data over the version that the conflict named. */
    public static PendingResult<StateResult> resolve(GoogleApiClient apiClient, int stateKey, String resolvedVersion, byte[] resolvedData) {
        synchronized (slots) {
            return result(write(apiClient, apiClient.account(API), stateKey, Integer.valueOf(resolvedVersion), resolvedData));
        }
    }

    private static StateResult write(GoogleApiClient apiClient, String account, int stateKey, Integer base, byte[] data) {
        if (account == null) {
            return new StateLoadedResult(CLIENT_RECONNECT_REQUIRED, stateKey, null);
        }
        Slot slot = slots.get(account + "/" + stateKey);
        if (slot != null && !Integer.valueOf(slot.version).equals(base)) {
            return new StateConflictResult(stateKey, String.valueOf(slot.version), data.clone(), slot.data.clone());
        }
        seenBy(apiClient).put(account + "/" + stateKey, store(account + "/" + stateKey, data));
        return new StateLoadedResult(0, stateKey, data.clone());
    }

    /** Stores a slot's new data; returns its new version. */
    private static int store(String slotId, byte[] data) {
        Slot slot = slots.get(slotId);
        if (slot == null) {
            slots.put(slotId, slot = new Slot());
        }
        slot.data = data.clone();
        return ++slot.version;
    }

    /** Writes a player's slot as another device of theirs would: this device's next write to it conflicts. */
    public static void changeFromAnotherDevice(String account, int stateKey, byte[] data) {
        synchronized (slots) {
            store(account + "/" + stateKey, data);
        }
    }
}
