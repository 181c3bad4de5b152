// The README's start command runs this under Robolectric (the Android host here): it starts the
// example game and the SDK, sends the calls named in -Dcalls ("module function params", several
// separated by ";") to the modules' Dispatchers and prints what the game receives.
package com.landaren.example;

import com.landaren.combo.framework.ComboInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "example", "zh-cn");
        System.out.println("server stand-in at " + host.server.url());
        int index = 0;
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] parts = call.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            String params = parts.length > 2 ? parts[2] : "";
            System.out.println("game calls: " + parts[0] + " " + parts[1] + " " + params);
            String answer = ComboInternal.INSTANCE.invokeReturn(parts[0], parts[1], params);
            if (answer.contains("\"-10\"")) {
                ComboInternal.INSTANCE.invoke(parts[0], parts[1], params, index++);
            } else {
                System.out.println("game received: return " + answer);
            }
            ExampleHost.settle();
            ExampleHost.showStartedScreens();
        }
        ExampleHost.settle();
        host.server.stop();
    }
}
