package com.landaRen.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaren.example.ExampleHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiHoYoWebviewTest {
    /**
     * Set inside the test rather than in a setup method; tearDown stops the server of whichever
     * host the test started.
     */
    private ExampleHost host;

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** A game's named web view: made over the game's activity, loaded, shown, found by its view. */
    @Test
    public void namedWebViewLoadsAndShowsOverTheGame() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        String url = host.server.url() + "/mdk/web/user_agreement";

        MiHoYoWebview.init(host.activity, "notice");
        MiHoYoWebview.load("notice", url);
        MiHoYoWebview.show("notice");
        shadowOf(Looper.getMainLooper()).idle();

        ContentWebView view = MiHoYoWebview.get("notice").getContentWebView();
        // The parent must be the content frame itself, not a layout nested inside it.
        assertSame(host.activity.findViewById(android.R.id.content), view.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(url, shadowOf(view.getWebView()).getLastLoadedUrl());
        assertEquals("notice", MiHoYoWebview.getNameByWebView(view.getWebView()));
    }
}
