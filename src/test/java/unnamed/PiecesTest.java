/*
 * Robolectric tests of smaller classes in this package. They check value equality of LogRequest
 * and CompositeKey, and ServiceFactory building services wired to the application context and
 * registry. They also check ModuleInstallClient turning binders into interfaces,
 * UnsafeMemoryAccessor reading and writing inside a byte array, InsetsWrapper shrinking system
 * insets, and PopupTouchListener running or skipping a delayed action.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Insets;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.PopupWindow;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {
    @Test
    public void logRequestsCompareByValue() {
        DefaultClientInfo client = new DefaultClientInfo();
        ArrayList<Object> events = new ArrayList<>();
        LogRequest a = new LogRequest(1, 2, client, 3, "src", events);
        LogRequest b = new LogRequest(1, 2, client, 3, "src", new ArrayList<>());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // A change in the fourth argument alone, 3 to 4, makes the requests unequal.
        assertNotEquals(a, new LogRequest(1, 2, client, 4, "src", events));
        // An object of another type is never equal to a LogRequest.
        assertNotEquals(a, new LogEvent() {});
    }

    @Test
    public void serviceFactoryBuildsEachServiceWithTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        // ServiceLocator must be initialized before the factories look up the registry.
        ServiceLocator.initialize(app);
        Object registry = ServiceLocator.getInstance().get(ServiceRegistry.class);
        // Kind 0 builds a FaceDetectorService, 1 a FaceLivenessService carrying the app id, and 2
        // a ConfigService.
        FaceDetectorService detector = (FaceDetectorService) new ServiceFactory(0).create(new RequestConfig());
        assertSame(app, detector.context);
        assertSame(registry, detector.registry);
        FaceLivenessService liveness = (FaceLivenessService) new ServiceFactory(1).create(new ProcessRequest("app-1"));
        assertEquals("app-1", liveness.appId);
        assertSame(registry, liveness.registry);
        ConfigService config = (ConfigService) new ServiceFactory(2).create(new ConfigRequest(true));
        assertSame(app, config.context);
        // After these calls LogConfig.INSTANCE is among the log bridge's destinations.
        assertTrue(LogBridge.getInstance().destinations.contains(LogConfig.INSTANCE));
    }

    @Test
    public void moduleInstallClientReusesALocalProxyAndWrapsARemoteBinder() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionCallbacks callbacks = new ConnectionCallbacks() {
            @Override public void onConnected(Bundle hint) {}
            @Override public void onConnectionSuspended(int cause) {}
        };
        ModuleInstallClient client = new ModuleInstallClient(app, Looper.getMainLooper(), 1, ClientSettings.createDefault(app), callbacks, result -> {});
        Binder local = new Binder();
        ModuleInstallServiceProxy proxy = new ModuleInstallServiceProxy(local, client.getServiceDescriptor(), 0);
        // After attachInterface, the binder's local interface is the proxy, so
        // createServiceInterface hands back that same object.
        local.attachInterface(proxy, client.getServiceDescriptor());
        assertSame(proxy, client.createServiceInterface(local));
        Binder remote = new Binder();
        // A binder with no local interface is wrapped, and the wrapper's asBinder returns it.
        assertSame(remote, client.createServiceInterface(remote).asBinder());
        assertNull(client.createServiceInterface(null));
    }

    @Test
    public void unsafeAccessorRoundTripsPrimitivesInAnArray() throws Exception {
        // theUnsafe is read by reflection from the private static field.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe unsafe = (Unsafe) f.get(null);
        UnsafeMemoryAccessor m = new UnsafeMemoryAccessor(unsafe);
        byte[] a = new byte[24];
        // Addresses are the array base offset plus the byte index.
        long base = Unsafe.ARRAY_BYTE_BASE_OFFSET;
        // The double fills bytes 0 to 7 and the float 8 to 11; bytes 12 and 15 stay untouched and
        // must read 0.
        m.putDouble(a, base, 1.5);
        m.putFloat(a, base + 8, -2.25f);
        m.putByte(a, base + 13, (byte) 0x7f);
        m.putBoolean(a, base + 14, true);
        // The getters take the offset first and the array second, the reverse of the setters.
        assertEquals(1.5, m.getDouble(base, a), 0);
        assertEquals(-2.25f, m.getFloat(base + 8, a), 0);
        assertEquals(0x7f, a[13]);
        assertEquals(1, a[14]);
        assertEquals(0, a[12] | a[15]);
        assertTrue(m.getBoolean(base + 14, a));
        assertFalse(m.getBoolean(base + 15, a));
    }

    @Test
    public void compositeKeysAreEqualByAllThreeParts() {
        PrimaryKey p = new PrimaryKey();
        SecondaryKey s = new SecondaryKey();
        assertEquals(new CompositeKey(p, s, "t"), new CompositeKey(p, s, "t"));
        // Keys with null second and third parts still compare equal.
        assertEquals(new CompositeKey(p, null, null), new CompositeKey(p, null, null));
        assertNotEquals(new CompositeKey(p, s, "t"), new CompositeKey(p, s, "u"));
        // A different SecondaryKey instance alone makes the keys unequal.
        assertNotEquals(new CompositeKey(p, s, "t"), new CompositeKey(p, new SecondaryKey(), "t"));
    }

    @Test
    public void insetShrinksTheInsets() {
        WindowInsets in = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build();
        // Insets of 10, 20, 30 and 40 shrunk by 5 on each side become 5, 15, 25 and 35.
        WindowInsets out = InsetsWrapper.wrap(in, null).impl.inset(5, 5, 5, 5).impl.platformInsets;
        assertEquals(Insets.of(5, 15, 25, 35), out.getSystemWindowInsets());
    }

    @Test
    public void popupPressRunsTheDelayedActionUnlessReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindow popup = new PopupWindow(new View(activity), 100, 100);
        // The popup covers 0 to 100 on both axes, which decides which touches fall inside it.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        int[] ran = new int[1];
        PopupTouchListener listener = new PopupTouchListener(
                new PopupController(popup, new Handler(Looper.getMainLooper()), () -> ran[0]++));
        long now = SystemClock.uptimeMillis();
        // A press inside runs the action once after 250 ms.
        listener.onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1, ran[0]);
        // A press at x 150 lies outside the popup. The inside press released before the delay adds
        // no run within 300 ms.
        listener.onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 50, 0));
        listener.onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        listener.onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, ran[0]);
    }
}
