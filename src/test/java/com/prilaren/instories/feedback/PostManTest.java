package com.prilaren.instories.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilaren.feedback.server.FeedbackStandInServer;
import com.prilaren.instories.manager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * PostMan's notify-token registration against the report servers' stand-in on a free localhost
 * port: the encrypted request is kept by the server, and the token is stored only because the
 * server accepted it.
 */
@RunWith(RobolectricTestRunner.class)
public class PostManTest {

    private FeedbackStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new FeedbackStandInServer(0);
        server.start();
        System.setProperty(PostMan.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(PostMan.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void acceptedTokenIsStored() throws Exception {
        PostMan.getInstance().sendNotifyToken("token-42");
        for (int i = 0; i < 200 && !"token-42".equals(DataManager.getInstance().getNotifyToken()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("token-42", DataManager.getInstance().getNotifyToken());
        assertEquals(1, server.reports().size());
        assertEquals("user/token/sign", server.reports().get(0)[0]);
        assertTrue(server.reports().get(0)[1].length() > 0);
    }
}
