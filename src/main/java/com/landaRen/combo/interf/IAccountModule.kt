package com.landaren.combo.interf

/**
 * The account module's types.
 */
interface IAccountModule {
    /**
     * Who is logged in: the combo and channel sessions.
     */
    class LoginData(
        val comboId: String?,
        val openId: String?,
        val token: String?,
        val heartBeat: Boolean,
        val guest: Boolean?,
        val isNewAccount: Boolean?,
        val accountType: Int?,
        val channelToken: String?,
        val data: String?,
    )
}
