package androidx.fragment.app;

import android.view.View;

/** Holds the decor view handed to the system bar controllers. */
public final class q_2 {
    public final View view;

    public q_2(View view) {
        this.view = view;
    }
}
