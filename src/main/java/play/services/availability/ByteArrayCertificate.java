package play.services.availability;

import java.util.Arrays;

public final class ByteArrayCertificate extends GoogleCertificate {
    public final byte[] certificateBytes;

    public ByteArrayCertificate(byte[] bArr) {
        // Only the first 25 bytes feed the hash, zero-padded if shorter. The array itself is
        // stored uncopied.
        super(Arrays.copyOfRange(bArr, 0, 25));
        this.certificateBytes = bArr;
    }

    @Override
    public final byte[] getCertificateBytes() {
        return this.certificateBytes;
    }
}
