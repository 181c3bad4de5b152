package com.landaren.combo.plugin.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One implementation of a user interface, registered with {@link ReplaceableUIManager} under its
 * interface id: the SDK's own (the default) or the game's (a plugin). It holds the interface's
 * elements; {@link #show()} and {@link #close()} put it on and off the screen.
 */
public abstract class AbstractComboUIEvent<T extends IUILifecycle> {
    private final String interfaceId;
    private final IElementsManager elementsManager;
    private final List<Function1<List<? extends ComboElement>, Unit>> updateListeners = new CopyOnWriteArrayList<>();

    public AbstractComboUIEvent(String interfaceId, IElementsManager elementsManager) {
        this.interfaceId = interfaceId;
        this.elementsManager = elementsManager;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public IElementsManager elementsManager() {
        return elementsManager;
    }

    public ComboElement findElementById(String id) {
        return elementsManager.getElement(id);
    }

    /** The presenter that serves this interface while it is shown. */
    public abstract T getLifecyclePresenter();

    public abstract void show();

    public abstract void close();

    /** Shows it, as {@link ReplaceableUIManager#showUserInterface} does after the UI stack. */
    public void showUI() {
        show();
    }

    /** Closes it and takes it off the UI stack, as closing it by id does. */
    public void closeUI() {
        close();
        UIStack.INSTANCE.pop(interfaceId);
    }

    /** Back on this interface closes it. */
    public void onBackPressed() {
        closeUI();
    }

    public void registerUpdateListener(Function1<List<? extends ComboElement>, Unit> listener) {
        updateListeners.add(listener);
    }

    /** The given elements changed: they replace those with their ids, and the shown UI is told. */
    public void updateUI(List<? extends ComboElement> elements) {
        for (ComboElement element : elements) {
            elementsManager.registerElement(element);
        }
        for (Function1<List<? extends ComboElement>, Unit> listener : updateListeners) {
            listener.invoke(elements);
        }
    }
}
