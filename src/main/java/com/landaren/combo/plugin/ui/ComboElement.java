package com.landaren.combo.plugin.ui;

import com.landaren.combo.interf.INormalCallback;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One element of a user interface (a button, an input, a text, a check box): what it shows and
 * what pressing it does. Made by {@link ComboElementFactory}.
 */
public class ComboElement {
    private final String id;
    private final Function2<JSONObject, INormalCallback, Unit> invocation;
    private String text;
    private final boolean visible;
    private final String hint;
    /** A check box keeps its state here: 0 is unchecked. */
    private long value;

    public ComboElement(String id, Function2<JSONObject, INormalCallback, Unit> invocation, String text,
                        boolean visible, String hint, long value) {
        this.id = id;
        this.invocation = invocation;
        this.text = text;
        this.visible = visible;
        this.hint = hint;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    /** Runs the element's action with the input's parameters; the callback may be null. */
    public Function2<JSONObject, INormalCallback, Unit> getInvocation() {
        return invocation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getVisible() {
        return visible;
    }

    public String getHint() {
        return hint;
    }

    public boolean isChecked() {
        return value != 0L;
    }

    public void setChecked(boolean checked) {
        value = checked ? 1L : 0L;
    }
}
