// Stand-in for Google Play services' handler base: a Handler on the given looper.
package base;

import android.os.Handler;
import android.os.Looper;

public class HandlerBase extends Handler {
    public final int kind;

    public HandlerBase(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
    }
}
