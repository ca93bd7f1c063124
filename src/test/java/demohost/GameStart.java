package demohost;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.security.Security;

import sdkbackend.Backend;

/**
 * A test's game start: the app's singletons fresh, the backend stand-in on the port the shipped config names,
 * a stand-in for the device's keystore, System.exit trapped and the host's time per step set; all undone after the
 * test.
 */
public class GameStart extends ExternalResource {
    /**
     * Public so tests can change handlers, age groups and payment state while the test runs.
     */
    public Backend backend;
    private final long stepMillis;
    private final Object[] singletons;

    /** @param singletons pairs of a class and its static field to clear */
    public GameStart(long stepMillis, Object... singletons) {
        this.stepMillis = stepMillis;
        this.singletons = singletons;
    }

    @Override
    protected void before() throws Throwable {
        // Pairs are read as class then name. An odd length fails on i + 1, and a non-static field
        // fails in set(null, ...).
        for (int i = 0; i < singletons.length; i += 2) {
            Field field = ((Class<?>) singletons[i]).getDeclaredField((String) singletons[i + 1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        backend = new Backend(8921);
        backend.start();
        DemoHost.trapExit();
        AndroidKeyStoreStandIn.install();
        // The host reads its time per step from this property, which after clears again.
        System.setProperty("stepMillis", String.valueOf(stepMillis));
    }

    @Override
    protected void after() {
        DemoHost.releaseExit();
        Security.removeProvider("AndroidKeyStore");
        System.clearProperty("stepMillis");
        // backend stays null if before failed ahead of its creation.
        if (backend != null) {
            backend.stop();
        }
    }
}
