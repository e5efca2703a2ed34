package locus;

import android.content.LocusId;

/** Ties a notification to its conversation shortcut. */
public final class LocusKey {
    public final String id;

    public LocusKey(String id) {
        this.id = id;
    }

    public LocusId toLocusId() {
        return new LocusId(id);
    }
}
