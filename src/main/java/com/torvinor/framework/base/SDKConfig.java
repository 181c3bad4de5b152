package com.torvinor.framework.base;

import android.app.Activity;

import com.landaren.combo.bridge.ITransferBridge;
import com.landaren.combo.bridge.TransferBridgeFactory;

/**
 * Holds the game's current Activity, as the engine's bridge gives it.
 */
public class SDKConfig {
    private static final SDKConfig INSTANCE = new SDKConfig();

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        ITransferBridge bridge = TransferBridgeFactory.INSTANCE.bridge();
        return bridge == null ? null : bridge.getActivity();
    }
}
