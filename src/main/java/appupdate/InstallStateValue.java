/*
 * Immutable value holder for install progress: status, byte counts, error code and package name.
 * It provides field-by-field equality, a matching hash and a readable toString. packageName is
 * required, so equals, hashCode and toString can use it without null checks.
 */
package appupdate;

import com.google.android.play.core.install.InstallState;

public final class InstallStateValue extends InstallState {
    public final int installStatus;
    public final long bytesDownloaded;
    public final long totalBytesToDownload;
    public final int installErrorCode;
    public final String packageName;

    public InstallStateValue(int installStatus, long bytesDownloaded, long totalBytesToDownload, int installErrorCode, String packageName) {
        this.installStatus = installStatus;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.installErrorCode = installErrorCode;
        // A null package name throws NullPointerException after the other fields are set, so the
        // object is never usable without one.
        if (packageName != null) {
            this.packageName = packageName;
            return;
        }
        throw new NullPointerException("Null packageName");
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InstallState)) {
            return false;
        }
        InstallStateValue installStateValue = (InstallStateValue) obj;
        return this.installStatus == installStateValue.installStatus && this.bytesDownloaded == installStateValue.bytesDownloaded && this.totalBytesToDownload == installStateValue.totalBytesToDownload && this.installErrorCode == installStateValue.installErrorCode && this.packageName.equals(installStateValue.packageName);
    }

    public final int hashCode() {
        int i = this.installStatus;
        long j = this.bytesDownloaded;
        int i2 = (int) (j ^ (j >>> 32));
        long j2 = this.totalBytesToDownload;
        // Each field is XORed in and then multiplied by 1000003. The longs are first folded to int
        // as high XOR low bits, so fields equal under equals always hash the same.
        return ((((((((i ^ 1000003) * 1000003) ^ i2) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ this.installErrorCode) * 1000003) ^ this.packageName.hashCode();
    }

    public final String toString() {
        int i = this.installStatus;
        long j = this.bytesDownloaded;
        long j2 = this.totalBytesToDownload;
        int i2 = this.installErrorCode;
        String str = this.packageName;
        // The capacity is the package name length plus 131 for the fixed text and numbers;
        // StringBuilder grows if that is exceeded.
        StringBuilder sb = new StringBuilder(str.length() + 131);
        sb.append("InstallState{installStatus=");
        sb.append(i);
        sb.append(", bytesDownloaded=");
        sb.append(j);
        sb.append(", totalBytesToDownload=");
        sb.append(j2);
        sb.append(", installErrorCode=");
        sb.append(i2);
        sb.append(", packageName=");
        sb.append(str);
        sb.append("}");
        return sb.toString();
    }
}
