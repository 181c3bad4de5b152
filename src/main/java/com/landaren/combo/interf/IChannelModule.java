package com.landaren.combo.interf;

/**
 * The account channel the game signs in through.
 */
public interface IChannelModule extends IComboModuleInterfaceRoot {
    /**
     * Who is logged in, null while no one is.
     */
    IAccountModule.LoginData getLoginData();
}
