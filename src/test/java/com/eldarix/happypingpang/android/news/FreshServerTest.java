package com.eldarix.happypingpang.android.news;

import com.eldarix.happypingpang.android.AppTest;

import org.junit.Before;

import server.StubServer;

/** The part's tests: each starts from the server's seed data (the tests change what it holds). */
public abstract class FreshServerTest extends AppTest {

    @Before
    public void freshData() {
        StubServer.reset();
    }
}
