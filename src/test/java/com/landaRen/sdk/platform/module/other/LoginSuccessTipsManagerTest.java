package com.landaRen.sdk.platform.module.other;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginSuccessTipsManagerTest {
    /** First asked for off a Looper thread, the manager is made, and its hide runs on the main thread. */
    @Test
    public void handlerIsOnTheMainLooper() throws Exception {
        AtomicReference<Object> made = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                made.set(LoginSuccessTipsManager.getInstance());
            } catch (Throwable e) {
                made.set(e);
            }
        });
        thread.start();
        thread.join();
        assertEquals(Looper.getMainLooper(), ((LoginSuccessTipsManager) made.get()).mMainHandler.getLooper());
    }
}
