/*
 * Binder stub serving certificate data: code 1 replies with the bytes wrapped as a binder, and
 * code 2 with contentHash. contentHash is computed once from exactly 25 bytes. Equality compares
 * that hash first and then the full byte arrays from getCertificateBytes.
 */
package play.services.availability;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import base.BinderStub;
import wrapper.ByteArrayWrapper;

public abstract class GoogleCertificate extends BinderStub implements IInterface {
    public final int contentHash;

    public GoogleCertificate(byte[] contentBytes) {
        super("com.google.android.gms.common.internal.ICertData", 1);
        // Anything other than exactly 25 bytes throws IllegalArgumentException.
        if (contentBytes.length == 25) {
            this.contentHash = Arrays.hashCode(contentBytes);
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * ISO-8859-1 maps each char to one byte, and every Java platform must support it, so the
     * AssertionError is not expected to occur.
     */
    public static byte[] toLatin1Bytes(String text) {
        try {
            return text.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        try {
            if (!(obj instanceof GoogleCertificate)) {
                return false;
            }
            GoogleCertificate googleCertificate = (GoogleCertificate) obj;
            // Different hashes reject cheaply before the full byte arrays are fetched and
            // compared.
            if (googleCertificate.contentHash != this.contentHash) {
                return false;
            }
            byte[] otherBytes = new ByteArrayWrapper(googleCertificate.getCertificateBytes()).value;
            return Arrays.equals(getCertificateBytes(), otherBytes);
        } catch (RemoteException e) {
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            return false;
        }
    }

    public abstract byte[] getCertificateBytes() throws RemoteException;

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
        if (code == 1) {
            byte[] certificateBytes = getCertificateBytes();
            ByteArrayWrapper wrapper = new ByteArrayWrapper(certificateBytes);
            reply.writeNoException();
            reply.writeStrongBinder(wrapper);
            return true;
        } else if (code != 2) {
            return false;
        } else {
            reply.writeNoException();
            reply.writeInt(this.contentHash);
            return true;
        }
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.contentHash;
    }
}
