/* Stand-in for a saved game's metadata (com.google.android.gms.games.snapshot.SnapshotMetadata). */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {

    final String uniqueName;

    SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}
