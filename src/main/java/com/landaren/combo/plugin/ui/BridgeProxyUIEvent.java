/*
 * Forwards a game-drawn interface's show, update and close to the engine bridge as a JSON message
 * carrying the interface id. Show sends every element the manager holds. Update sends only the
 * list passed in, and close sends the id alone.
 */
package com.landaren.combo.plugin.ui;

import com.landaren.combo.framework.InvokeNotify;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A user interface that the game draws itself (a plugin UI): showing, updating and closing it are
 * sent to the game through the engine's bridge, with the interface id and its elements.
 */
public class BridgeProxyUIEvent extends AbstractComboUIEvent<IUILifecycle> {

    public BridgeProxyUIEvent(String interfaceId) {
        super(interfaceId, new DefaultElementsManager(interfaceId));
    }

    @Override
    public IUILifecycle getLifecyclePresenter() {
        // With no presenter, needTraceUIStack is false, so ReplaceableUIManager pushes nothing on
        // UIStack unless a default implementation for the same id decides otherwise.
        return IUILifecycle.NONE.INSTANCE;
    }

    @Override
    public void show() {
        // The cast relies on elementsManager() returning the DefaultElementsManager given to super
        // in the constructor.
        send("show_user_interface", ((DefaultElementsManager) elementsManager()).elements());
    }

    @Override
    public void updateUI(List<? extends ComboElement> elements) {
        super.updateUI(elements);
        send("update_user_interface", elements);
    }

    @Override
    public void close() {
        send("close_user_interface", null);
    }

    private void send(String name, List<? extends ComboElement> elements) {
        try {
            JSONObject msg = new JSONObject().put("interface_id", getInterfaceId());
            // A null list, as close passes, leaves out the elements key entirely, while an empty
            // list still sends an empty array.
            if (elements != null) {
                JSONArray array = new JSONArray();
                for (ComboElement element : elements) {
                    array.put(new JSONObject()
                            .put("id", element.getId())
                            .put("text", element.getText())
                            .put("visible", element.getVisible())
                            .put("hint", element.getHint())
                            .put("checked", element.isChecked()));
                }
                msg.put("elements", array);
            }
            InvokeNotify.INSTANCE.notify(name, msg.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
