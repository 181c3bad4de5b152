package com.landaren.combo.plugin.ui;

/**
 * The elements of one user interface, by element id.
 */
public interface IElementsManager {
    /** The element with this id, or null if none is registered. */
    ComboElement getElement(String id);

    /** Adds the element, or replaces the one with the same id. */
    void registerElement(ComboElement element);
}
