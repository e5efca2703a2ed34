// Stand-in for Firebase Messaging's message: the data payload is the intent's string extras,
// less the keys Firebase adds itself.
package messaging;

import android.os.Bundle;

import java.util.HashMap;

public final class PushMessage {
    private final Bundle extras;

    public PushMessage(Bundle extras) {
        this.extras = extras;
    }

    public HashMap<String, String> getData() {
        HashMap<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !isFirebaseKey(key)) data.put(key, (String) value);
        }
        return data;
    }

    private static boolean isFirebaseKey(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                || key.equals("message_type") || key.equals("collapse_key");
    }
}
