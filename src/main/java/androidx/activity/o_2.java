package androidx.activity;

import app.nativebridge.NativeBridge;
import app.nativebridge.PromptButtonListener;

/** Runnable posted by NativeBridge; kind 13 opens the app's autostart (app details) settings. */
public final class o_2 implements Runnable {
    public final int kind;
    public final Object target;

    public o_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 13 -> PromptButtonListener.openAutostartSettings(((NativeBridge) target).activity);
            default -> { }
        }
    }
}
