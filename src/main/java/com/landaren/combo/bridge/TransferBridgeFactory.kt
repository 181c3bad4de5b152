package com.landaren.combo.bridge

/**
 * Loads the engine's bridge, whose class the host names in its meta-data `combo_transfer_bridge`.
 */
object TransferBridgeFactory {
    @Volatile
    private var bridge: ITransferBridge? = null

    fun load(className: String?): ITransferBridge? {
        bridge = className?.let { Class.forName(it).getDeclaredConstructor().newInstance() as ITransferBridge }
        return bridge
    }

    fun bridge(): ITransferBridge? = bridge
}
