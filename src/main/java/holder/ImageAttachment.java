package holder;

import android.net.Uri;

/** An image shared with a chat message: its content URI and MIME type. */
public final class ImageAttachment {
    public final int kind;
    public final Uri uri;
    public final String mimeType;

    public ImageAttachment(int kind, Uri uri, String mimeType) {
        this.kind = kind;
        this.uri = uri;
        this.mimeType = mimeType;
    }
}
