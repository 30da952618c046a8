/* Stand-in for a Google Play saved game (com.google.android.gms.games.snapshot.Snapshot). */
package com.google.android.gms.games.snapshot;

public class Snapshot {

    final SnapshotMetadata metadata;
    final SnapshotContents contents;

    Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
