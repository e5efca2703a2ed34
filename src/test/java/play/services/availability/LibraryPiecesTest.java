/*
 * Unit tests, run under Robolectric, for assorted library classes. Runnables dispatch on an
 * integer kind, an availability handler posts a notification only for certain messages and package
 * states, and a binder-backed certificate hashes a byte prefix. Install error and state value
 * types and a JSON wrapper with lenient getters are also covered. Each test builds the objects
 * directly and checks the results through shadows of the notification manager, package manager and
 * log.
 */
package play.services.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;
import android.webkit.WebView;

import app.nativebridge.TypedRunnable;

import appupdate.InstallErrorException;
import appupdate.InstallStateValue;

import com.getcapacitor.CallbackHolder;
import com.getcapacitor.NotificationRunnable;
import com.getcapacitor.TypedJsonObject;

import controller.ClientController;
import controller.WebViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import records.ViewRecord;
import wrapper.ByteArrayWrapper;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void notificationRunnableKindZeroHandsStringsToCallback() {
        List<String> got = new ArrayList<>();
        CallbackHolder holder = new CallbackHolder();
        holder.callback = (image, title, body, url) -> got.addAll(List.of(image, title, body, url));
        // Kind 0 hands the four strings to the holder's callback in the order image, title, body,
        // url.
        new NotificationRunnable(holder, "i", "t", "b", "u", 0).run();
        assertEquals(List.of("i", "t", "b", "u"), got);
    }

    @Test
    public void typedRunnableRunsControllerThenListener() {
        List<String> order = new ArrayList<>();
        // An empty anonymous ViewRecord serves only as an identity to compare against.
        ViewRecord record = new ViewRecord() {};
        // Kind 1 passes the record and flag to the WebViewController, then runs the listener.
        new TypedRunnable((controller.WebViewController) (r, flag) -> order.add("attach " + (r == record) + " " + flag),
                record, true, () -> order.add("done"), 1).run();
        ClientController client = new ClientController();
        WebViewHolder holder = new WebViewHolder();
        holder.webView = new WebView(RuntimeEnvironment.getApplication());
        client.delegate = (webView, flag) -> order.add("apply " + (webView == holder.webView) + " " + flag);
        // Kind 2 with a ClientController passes the holder's WebView and the flag to
        // client.delegate, then runs the listener.
        new TypedRunnable(client, holder, false, () -> order.add("done"), 2).run();
        // A null listener is tolerated: the delegate still runs, and no "done" entry is added.
        new TypedRunnable(client, holder, true, null, 2).run();
        assertEquals(List.of("attach true true", "done", "apply true false", "done", "apply true true"), order);
    }

    @Test
    public void errorResolutionNotifiesOnlyForResolvableResults() {
        Application context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        ErrorResolutionHandler handler = new ErrorResolutionHandler(new AvailabilityService(), context);
        // With no services package installed, message 1 is expected to post one notification that
        // carries a tap intent.
        handler.handleMessage(Message.obtain(handler, 1));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertNotNull(posted.get(0).contentIntent);

        manager.cancelAll();
        // Installing the services package at MIN_VERSION makes the same message post nothing.
        PackageInfo gms = new PackageInfo();
        gms.packageName = AvailabilityService.PACKAGE;
        gms.setLongVersionCode(ConnectionResultCodes.MIN_VERSION);
        shadowOf(context.getPackageManager()).installPackage(gms);
        handler.handleMessage(Message.obtain(handler, 1));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Message 2 posts nothing but logs a warning naming the message code under the
        // GoogleApiAvailability tag.
        handler.handleMessage(Message.obtain(handler, 2));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GoogleApiAvailability").get(0).msg.contains("message: 2"));
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("GoogleApiAvailability").get(0).type);
    }

    @Test
    public void certificateBinderCallsAndEquality() throws Exception {
        // A 30-byte array that is zero except for byte 3, which is 7.
        byte[] bytes = new byte[30];
        bytes[3] = 7;
        ByteArrayCertificate cert = new ByteArrayCertificate(bytes);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token must come first in the request parcel.
        data.writeInterfaceToken("com.google.android.gms.common.internal.ICertData");
        // Code 1 replies with an empty exception header and then a binder that wraps the very same
        // array, which assertSame checks.
        assertTrue(cert.transact(1, data, reply, 0));
        // Each reply is rewound before it is read, and data is rewound before it is sent again.
        reply.setDataPosition(0);
        reply.readException();
        assertSame(bytes, ((ByteArrayWrapper) reply.readStrongBinder()).value);

        data.setDataPosition(0);
        reply.setDataPosition(0);
        assertTrue(cert.transact(2, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(cert.hashCode(), reply.readInt());
        data.setDataPosition(0);
        // An unknown transaction code returns false.
        assertFalse(cert.transact(3, data, Parcel.obtain(), 0));

        // Only the first 25 bytes feed the hash; a shorter array is zero-padded.
        byte[] longer = bytes.clone();
        // Changing byte 28, past the hashed prefix, keeps the hash equal but breaks equality,
        // which compares the whole content.
        longer[28] = 1;
        assertEquals(cert.hashCode(), new ByteArrayCertificate(longer).hashCode());
        assertNotEquals(cert, new ByteArrayCertificate(longer));
        assertEquals(cert, new ByteArrayCertificate(bytes.clone()));
        // A 4-byte array with 7 at index 3 hashes like the 30-byte one, because the missing bytes
        // count as zeros.
        byte[] shortBytes = {0, 0, 0, 7};
        assertEquals(cert.hashCode(), new ByteArrayCertificate(shortBytes).hashCode());
        // A different array, or an object that is not a certificate, is never equal.
        assertNotEquals(new ByteArrayCertificate(new byte[] {1}), cert);
        assertNotEquals(cert, "cert");
    }

    @Test
    public void installErrorMessages() {
        // A negative code gets a message that names its constant. An unlisted positive code such
        // as 7 gets an empty suffix, and 0 is rejected.
        assertTrue(new InstallErrorException(-6).getMessage().startsWith("Install Error(-6): "));
        assertTrue(new InstallErrorException(-6).getMessage().contains("#ERROR_INSTALL_NOT_ALLOWED)"));
        assertEquals("Install Error(7): ", new InstallErrorException(7).getMessage());
        IllegalArgumentException zero = assertThrows(IllegalArgumentException.class, () -> new InstallErrorException(0));
        assertEquals("errorCode should not be 0.", zero.getMessage());
    }

    @Test
    public void installStateValueEqualityAndText() {
        // Arguments are status, bytes downloaded, total bytes, error code and package name.
        // Equality and hash cover every field, and a null package name throws.
        InstallStateValue a = new InstallStateValue(2, 10, 100, 0, "p");
        assertEquals(a, new InstallStateValue(2, 10, 100, 0, "p"));
        assertEquals(a.hashCode(), new InstallStateValue(2, 10, 100, 0, "p").hashCode());
        assertNotEquals(a, new InstallStateValue(2, 11, 100, 0, "p"));
        assertNotEquals(a, new InstallStateValue(2, 10, 100, 0, "q"));
        assertEquals("InstallState{installStatus=2, bytesDownloaded=10, totalBytesToDownload=100, installErrorCode=0, packageName=p}", a.toString());
        assertThrows(NullPointerException.class, () -> new InstallStateValue(2, 10, 100, 0, null));
    }

    @Test
    public void typedJsonObjectDefaultsSilentPutsAndWrap() throws Exception {
        // The getters return null or the given default instead of throwing: for a missing key, a
        // JSON null, or a value of the wrong type such as "no" read as an int.
        TypedJsonObject json = new TypedJsonObject("{\"s\":\"x\",\"n\":null,\"i\":\"no\",\"o\":{\"k\":1},\"b\":true}");
        assertEquals("x", json.getString("s"));
        assertNull(json.getString("missing"));
        assertEquals("d", json.getStringOrDefault("n", "d"));
        assertEquals(5, (int) json.getIntOrDefault("i", 5));
        assertEquals(true, json.getBooleanOrDefault("b", false));
        assertEquals(false, json.getBooleanOrDefault("s", false));
        assertEquals(1, (int) json.getWrappedObjectOrDefault("o", null).getIntOrDefault("k", 0));
        assertNull(json.getWrappedObjectOrDefault("s", null));
        // Putting NaN, which JSON cannot hold, returns the same object without storing the key or
        // throwing; a null key is ignored the same way.
        assertSame(json, json.put("bad", Double.NaN));
        json.putObjectSilently(null, "v");
        assertFalse(json.has("bad"));
        // wrap exposes the keys and values of a plain JSONObject through the typed wrapper.
        TypedJsonObject wrapped = TypedJsonObject.wrap(new JSONObject("{\"a\":1,\"b\":[2]}"));
        assertEquals(2, wrapped.length());
        assertEquals(1, wrapped.getInt("a"));
    }
}
