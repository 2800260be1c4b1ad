package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import roomserver.RoomServer;

/**
 * What the tests that talk to the room server need from their Robolectric host: the server
 * replacement on the ports that the string resources name, and a wait that runs the main looper
 * the way Android would while answers arrive on other threads.
 */
public final class Host {

    static {
        // Retrofit posts its callbacks to the main thread when it sees Android's VM; Robolectric runs
        // on the JVM, so its platform is chosen once here as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private Host() {
    }

    /** Starts the server replacement; the app's socket client trusts its TLS key, as a device would the real one's. */
    public static RoomServer startServer() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", RoomServer.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", RoomServer.KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        RoomServer server = new RoomServer(8085, 6001, "127.0.0.1", "speedometer-key",
                "speedometer-secret", "room-users");
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
