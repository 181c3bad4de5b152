/*
 * Stores one interface's elements by id under the object's own lock, so re-registering an id
 * replaces the element but keeps its first position.
 */
package com.landaren.combo.plugin.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the elements of one user interface in the order they were first registered.
 */
public class DefaultElementsManager implements IElementsManager {
    private final String interfaceId;
    private final Map<String, ComboElement> elements = new LinkedHashMap<>();

    public DefaultElementsManager(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    @Override
    public synchronized ComboElement getElement(String id) {
        // Null when the id was never registered.
        return elements.get(id);
    }

    @Override
    public synchronized void registerElement(ComboElement element) {
        elements.put(element.getId(), element);
    }

    public synchronized List<ComboElement> elements() {
        // A copy, so callers can iterate while others register.
        return new ArrayList<>(elements.values());
    }
}
