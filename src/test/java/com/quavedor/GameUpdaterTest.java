package com.quavedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import sdkbackend.Backend;

/** The forced update as SDKEntry runs it after init, against an update file the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdaterTest {
    private Backend backend;
    private Activity activity;
    /** the app's own package as aapt builds it: an APK of package com.hzqx.rh */
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(0);
        backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The build must have produced target/app.ap_ before these tests run.
        apk = Files.readAllBytes(Paths.get("target/app.ap_"));
        backend.updates.publish("game-3.1.apk", apk);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void updateDownloadsPassesItsCheckAndReachesTheInstaller() throws Exception {
        assertTrue(update(backend.updates.url("game-3.1.apk"), backend.updates.md5Code("game-3.1.apk")));

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content: uri with read permission granted, not a file path.
        assertEquals("content://com.hzqx.rh.quavedor.update/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void corruptOrMissingFileFailsAndNothingIsInstalled() {
        // Truncated by 100 bytes but checked against the good file's md5.
        backend.updates.publish("broken.apk", Arrays.copyOf(apk, apk.length - 100));
        assertFalse(update(backend.updates.url("broken.apk"), backend.updates.md5Code("game-3.1.apk")));
        // the right file from a server whose md5 is another's
        assertFalse(update(backend.updates.url("game-3.1.apk"), backend.updates.md5Code("broken.apk")));
        // A name that was never published.
        assertFalse(update(backend.updates.url("missing.apk"), backend.updates.md5Code("game-3.1.apk")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateSentWithoutContentLengthStillInstalls() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        chunked.start();
        try {
            String url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/game-3.1.apk";
            assertTrue(update(url, backend.updates.md5Code("game-3.1.apk")));
        } finally {
            chunked.stop(0);
        }
    }

    /** Runs GameUpdater.updateGame as SDKEntry calls it and returns what its callback got. */
    private boolean update(String url, String md5) {
        UpdateFileInfo info = new UpdateFileInfo();
        info.setUrl(url);
        info.setMd5(md5);
        // Stays null until the callback runs, so a missing callback can be told apart from false.
        final Boolean[] result = new Boolean[1];
        new GameUpdater(activity, info).updateGame(new BoolCallback() {
            @Override
            public void callback(boolean isComplete) {
                result[0] = isComplete;
            }
        });
        // Allows up to 10 s of real time, idling the main looper on each turn in case the callback
        // is delivered through it.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("updateGame did not call back", result[0] != null);
        return result[0];
    }
}
