package com.landaren.combo.interf;

/**
 * The account channel the game signs in through.
 */
public interface IChannelModule extends IComboModuleInterfaceRoot {
}
