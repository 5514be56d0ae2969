package com.eldarix.happypingpang.android;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Base of the app's tests: the local server runs, and each test starts the app anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /** Each test starts from the server's seed data. */
    @Before
    public void freshServer() {
        StubServer.reset();
    }

    /** The Application installs LeakCanary once per process; Robolectric creates it for every test. */
    @After
    public void forgetLeakWatcher() throws Exception {
        java.lang.reflect.Field installed = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals")
                .getDeclaredField("installedRefWatcher");
        installed.setAccessible(true);
        installed.set(null, null);
    }
}
