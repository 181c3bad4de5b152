package com.landaren.combo.interf

/**
 * The user agreement. A callback overrides the answers it needs: the result code and message, or
 * the single events.
 */
interface IUAModule {
    fun show(callback: IUACallback)

    interface IUACallback {
        fun onResult(code: Int, message: String) {}

        fun onShown() {}

        fun onSkip(reason: String) {}

        fun onAccept() {}

        fun onRefuse() {}
    }
}
