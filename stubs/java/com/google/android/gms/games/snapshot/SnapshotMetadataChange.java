/* Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange: only "no change". */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {}
}
