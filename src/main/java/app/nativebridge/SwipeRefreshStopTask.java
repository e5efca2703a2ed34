package app.nativebridge;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Menghentikan animasi pull-to-refresh; mode selain 0 hanya bila sedang refresh. */
public final class SwipeRefreshStopTask implements Runnable {
    public final int mode;
    public final SwipeRefreshLayout[] layouts;

    public SwipeRefreshStopTask(SwipeRefreshLayout[] layouts, int mode) {
        this.mode = mode;
        this.layouts = layouts;
    }

    @Override
    public final void run() {
        // The layout is read from slot 0 each run, so a layout placed there after this task was
        // built is still used. A null slot makes the task do nothing.
        switch (mode) {
            case 0 -> {
                SwipeRefreshLayout r = layouts[0];
                if (r != null) r.setRefreshing(false);
            }
            // Non-zero modes call setRefreshing(false) only while the layout is refreshing.
            default -> {
                SwipeRefreshLayout r = layouts[0];
                if (r != null && r.isRefreshing()) r.setRefreshing(false);
            }
        }
    }
}
