/*
 * Runs one of two UI actions chosen by mode. Mode 0 shows a dialog that cannot be cancelled and
 * that asks the user to allow autostart and unrestricted battery use, with each button's action
 * given to PromptButtonListener under codes 0, 1 and 2. Any other mode enables or disables the
 * first layout in a shared one-element SwipeRefreshLayout array. The type of payload depends on
 * mode: a MainActivity for 0 and a SwipeRefreshLayout[] otherwise, so a mismatch throws
 * ClassCastException.
 */
package app.nativebridge;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralratia.app.MainActivity;

/**
 * Runnable UI: mode 0 menampilkan dialog izin latar belakang (showBackgroundNotificationsPrompt),
 * mode lain mengatur status pull-to-refresh (setPullRefreshEnabled).
 */
public final class DeferredUiTask implements Runnable {
    public final int mode;
    public final Object payload;
    /**
     * In mode 0 this is whether autostart is already on; in other modes it is the enabled state
     * given to the refresh layout.
     */
    public final boolean flag;

    public DeferredUiTask(Object payload, boolean flag, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                MainActivity activity = (MainActivity) payload;
                boolean isAutostartEnabled = flag;
                // Becomes true only when PowerManager reports the app as ignoring battery
                // optimizations. It stays false when the service is missing or the call throws, so
                // the battery button stays active.
                boolean isBatteryOptimized = false;

                try {
                    android.os.PowerManager pm =
                            (android.os.PowerManager)
                                    activity.getSystemService(android.content.Context.POWER_SERVICE);
                    if (pm != null) {
                        isBatteryOptimized = pm.isIgnoringBatteryOptimizations(activity.getPackageName());
                    }
                } catch (Exception ignored) {
                }

                try {
                    android.app.AlertDialog.Builder builder =
                            new android.app.AlertDialog.Builder(activity);
                    builder.setTitle("Aktifkan Notifikasi Latar Belakang");
                    StringBuilder message = new StringBuilder();
                    message.append(
                                    "Demi kelancaran menerima pesan chat dan notifikasi pesanan baru secara real-time, mohon aktifkan izin latar belakang aplikasi Anda:\n\n")
                            .append("1. Autostart: Izinkan aplikasi otomatis berjalan di latar belakang.\n")
                            .append(
                                    "2. Hemat Baterai: Ubah setelan menjadi \"Tidak Dibatasi\" (Unrestricted) agar notifikasi tidak diblokir OS.");
                    builder.setMessage(message.toString());
                    // Each step either gets a button that opens its settings or a check-mark label
                    // with no listener. The neutral button is always there, so the dialog can
                    // still be closed even though it cannot be cancelled.
                    if (!isAutostartEnabled) {
                        builder.setPositiveButton(
                                "1. Buka Pengaturan Autostart",
                                new PromptButtonListener(activity, 0));
                    } else {
                        builder.setPositiveButton("✓ Autostart: Sudah Diaktifkan", null);
                    }
                    if (!isBatteryOptimized) {
                        builder.setNegativeButton(
                                "2. Buka Pengaturan Baterai",
                                new PromptButtonListener(activity, 1));
                    } else {
                        builder.setNegativeButton("✓ Baterai: Tidak Dibatasi", null);
                    }
                    builder.setNeutralButton(
                            "Nanti Saja / Mengerti",
                            new PromptButtonListener(activity, 2));
                    android.app.AlertDialog dialog = builder.create();
                    // With the dialog not cancellable, back or an outside tap does not close it;
                    // only a button does.
                    dialog.setCancelable(false);
                    dialog.show();
                    // Buttons are disabled after show() because AlertDialog creates them only when
                    // it is shown, and getButton returns null before that.
                    if (isAutostartEnabled) {
                        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                    if (isBatteryOptimized) {
                        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                    }
                } catch (Exception ignored) {
                }
            }
            default -> {
                SwipeRefreshLayout[] layouts = (SwipeRefreshLayout[]) payload;
                // Only element 0 is read, and a null element leaves the layout unchanged.
                SwipeRefreshLayout r = layouts[0];
                if (r != null) r.setEnabled(flag);
            }
        }
    }
}
