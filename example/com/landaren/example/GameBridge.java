// Stand-in for the game engine's bridge (the engine is not rebuilt): it gives the SDK the game's
// Activity and prints and keeps every answer and notify meant for the game.
package com.landaren.example;

import android.app.Activity;

import com.landaren.combo.bridge.ITransferBridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameBridge implements ITransferBridge {
    public static volatile Activity activity;
    /** What the game received, oldest first: "callback <index> <json>" or "notify <json>". */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void callback(int index, String result) {
        receive("callback " + index + " " + result);
    }

    @Override
    public void notify(String result) {
        receive("notify " + result);
    }

    private static void receive(String line) {
        System.out.println("game received: " + line);
        received.add(line);
    }
}
