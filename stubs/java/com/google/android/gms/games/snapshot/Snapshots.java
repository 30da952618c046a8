/*
 * Stand-in for Google Play saved games (com.google.android.gms.games.snapshot.Snapshots). Each
 * player's snapshots (name -> contents) are kept in memory for the process. Status codes: 0 done,
 * 2 the client is not connected and must reconnect, 4000 no snapshot of that name.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Snapshots {

    private static final int CLIENT_RECONNECT_REQUIRED = 2;
    private static final int SNAPSHOT_NOT_FOUND = 4000;

    /** account -> snapshot name -> contents */
    private static final Map<String, Map<String, byte[]>> saved = new HashMap<String, Map<String, byte[]>>();

    static class SnapshotResult implements Result {
        private final Status status;

        SnapshotResult(int statusCode) {
            status = new Status(statusCode);
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    public static class OpenSnapshotResult extends SnapshotResult {
        private final Snapshot snapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot) {
            super(statusCode);
            this.snapshot = snapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }

    public static class CommitSnapshotResult extends SnapshotResult {
        CommitSnapshotResult(int statusCode) {
            super(statusCode);
        }
    }

    public static class DeleteSnapshotResult extends SnapshotResult {
        DeleteSnapshotResult(int statusCode) {
            super(statusCode);
        }
    }

    public static class LoadSnapshotsResult extends SnapshotResult {
        private final SnapshotMetadataBuffer snapshots;

        LoadSnapshotsResult(int statusCode, SnapshotMetadataBuffer snapshots) {
            super(statusCode);
            this.snapshots = snapshots;
        }

        public SnapshotMetadataBuffer getSnapshots() {
            return snapshots;
        }
    }

    /** The signed-in player's snapshots, or null when the client is not connected. */
    private static Map<String, byte[]> player(GoogleApiClient apiClient) {
        String account = apiClient.account(Games.API);
        if (account == null) {
            return null;
        }
        if (!saved.containsKey(account)) {
            saved.put(account, new LinkedHashMap<String, byte[]>());
        }
        return saved.get(account);
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String fileName, boolean createIfNotFound) {
        synchronized (saved) {
            Map<String, byte[]> files = player(apiClient);
            int status = files == null ? CLIENT_RECONNECT_REQUIRED
                    : files.containsKey(fileName) || createIfNotFound ? 0 : SNAPSHOT_NOT_FOUND;
            Snapshot snapshot = null;
            if (status == 0) {
                if (!files.containsKey(fileName)) {
                    files.put(fileName, new byte[0]);
                }
                snapshot = new Snapshot(new SnapshotMetadata(fileName), new SnapshotContents(files.get(fileName)));
            }
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(status, snapshot));
        }
    }

    /** Saves the snapshot's contents under its name. */
    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient apiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        synchronized (saved) {
            Map<String, byte[]> files = player(apiClient);
            if (files != null) {
                // The snapshot stays usable after this; Play services close it on commit.
                files.put(snapshot.metadata.uniqueName, snapshot.contents.bytes());
            }
            return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(files == null ? CLIENT_RECONNECT_REQUIRED : 0));
        }
    }

    /** Lists the player's snapshots. */
    public PendingResult<LoadSnapshotsResult> load(GoogleApiClient apiClient, boolean forceReload) {
        synchronized (saved) {
            Map<String, byte[]> files = player(apiClient);
            ArrayList<SnapshotMetadata> list = new ArrayList<SnapshotMetadata>();
            for (String name : files == null ? new ArrayList<String>() : files.keySet()) {
                list.add(new SnapshotMetadata(name));
            }
            return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult(files == null ? CLIENT_RECONNECT_REQUIRED : 0,
                    new SnapshotMetadataBuffer(list)));
        }
    }

    public PendingResult<DeleteSnapshotResult> delete(GoogleApiClient apiClient, SnapshotMetadata metadata) {
        synchronized (saved) {
            Map<String, byte[]> files = player(apiClient);
            int status = files == null ? CLIENT_RECONNECT_REQUIRED
                    : files.remove(metadata.uniqueName) != null ? 0 : SNAPSHOT_NOT_FOUND;
            return new PendingResult<DeleteSnapshotResult>(new DeleteSnapshotResult(status));
        }
    }
}
