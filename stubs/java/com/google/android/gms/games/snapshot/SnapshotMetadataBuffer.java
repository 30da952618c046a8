/* Stand-in for a list of saved games (com.google.android.gms.games.snapshot.SnapshotMetadataBuffer). */
package com.google.android.gms.games.snapshot;

import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {

    private final List<SnapshotMetadata> snapshots;

    SnapshotMetadataBuffer(List<SnapshotMetadata> snapshots) {
        this.snapshots = snapshots;
    }

    public int getCount() {
        return snapshots.size();
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return snapshots.iterator();
    }
}
