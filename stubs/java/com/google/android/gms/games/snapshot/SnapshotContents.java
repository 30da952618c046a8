/*
 * Stand-in for an open saved game's contents (com.google.android.gms.games.snapshot.SnapshotContents):
 * a copy the player reads and writes until it is committed.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    /** Declared as Play services declare it (a failed read); reading memory does not fail. */
    public byte[] readFully() throws IOException {
        return bytes();
    }

    /**
     * Returns nothing here; Play services' writeBytes returns a boolean.
     */
    public synchronized void writeBytes(byte[] content) {
        data = content.clone();
    }

    synchronized byte[] bytes() {
        return data.clone();
    }
}
