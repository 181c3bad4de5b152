package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

object ComboElementFactory {
    /**
     * An element: [invocation] runs when it is pressed, with the input's parameters and a callback
     * that may be null. A check box keeps its state in [value] (0 is unchecked).
     */
    @JvmOverloads
    fun baseElement(
        id: String,
        invocation: (JSONObject, INormalCallback?) -> Unit,
        text: String?,
        visible: Boolean,
        hint: String?,
        value: Long = 0L,
    ): ComboElement = ComboElement(id, invocation, text, visible, hint, value)
}
