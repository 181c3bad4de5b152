package com.landaren.combo.config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote config of the game's environment. Callbacks registered before it arrives run when it
 * does; later ones run at once.
 */
public class ComboProdConfig {
    public interface IConfigReadyCallback {
        void whenReady(Map<String, Object> config);
    }

    private final List<IConfigReadyCallback> callbacks = new CopyOnWriteArrayList<>();
    private Map<String, Object> config;

    public void registerConfigReadyCallback(IConfigReadyCallback callback) {
        Map<String, Object> ready;
        synchronized (this) {
            callbacks.add(callback);
            ready = config;
        }
        if (ready != null) {
            callback.whenReady(ready);
        }
    }

    void setConfig(Map<String, Object> config) {
        synchronized (this) {
            this.config = config;
        }
        for (IConfigReadyCallback callback : callbacks) {
            callback.whenReady(config);
        }
    }
}
