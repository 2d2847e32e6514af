package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.WallpaperServer;

/** Test support: the server replacement on a free local port, and waiting for the app's network answers. */
final class Online {
    private Online() {
    }

    /** Starts a fresh server (its seeded data) and points the app at it. */
    static WallpaperServer start() throws Exception {
        WallpaperServer server = WallpaperServer.start(new File("stubs/server"));
        Constants.BASE_URL = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds: Volley answers on its own threads, then on the main looper. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the server's answer");
            Thread.sleep(20);
        }
    }
}
