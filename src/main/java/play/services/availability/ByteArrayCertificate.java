/*
 * Certificate backed by a raw byte array. The parent hash is taken from the first 25 bytes, and
 * Arrays.copyOfRange pads shorter arrays with zeros so the parent always gets exactly 25. The
 * caller's array is stored as given.
 */
package play.services.availability;

import java.util.Arrays;

public final class ByteArrayCertificate extends GoogleCertificate {
    public final byte[] certificateBytes;

    public ByteArrayCertificate(byte[] certificateBytes) {
        super(Arrays.copyOfRange(certificateBytes, 0, 25));
        this.certificateBytes = certificateBytes;
    }

    @Override
    public final byte[] getCertificateBytes() {
        return this.certificateBytes;
    }
}
