// Stand-in for Google Play services' object wrapper: a Binder holding a byte array.
package wrapper;

import android.os.Binder;

public final class ByteArrayWrapper extends Binder {
    public final byte[] value;

    public ByteArrayWrapper(byte[] value) {
        this.value = value;
    }
}
