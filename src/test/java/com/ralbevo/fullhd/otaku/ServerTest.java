package com.ralbevo.fullhd.otaku;

import org.junit.After;
import org.junit.Before;

import lib.billing.inapp.store.core.BillingHelper;
import stubserver.WallpaperServer;

/** Base of the tests against the server replacement: a fresh server (its seeded data) each test, billing unpaid. */
abstract class ServerTest {
    WallpaperServer server;

    @Before
    public void start() throws Exception {
        BillingHelper.resetForTest();
        server = Online.start();
    }

    @After
    public void stop() {
        server.stop();
    }
}
