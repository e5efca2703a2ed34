package androidx.activity;

/** Throw helpers: callers follow each call with {@code throw null}, which is never reached. */
public final class e_2 {
    private e_2() {}

    public static void k(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void m(String message) {
        throw new NullPointerException(message);
    }
}
