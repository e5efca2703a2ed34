package app.nativebridge;

/** Runnable posted by NativeBridge; kind 13 opens the app's autostart (app details) settings. */
public final class AutostartSettingsTask implements Runnable {
    public final int kind;
    public final Object target;

    public AutostartSettingsTask(int kind, Object target) {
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
