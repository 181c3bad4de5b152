package com.landaren.combo.account

/**
 * The channel the account module hands its work to: the CN platform.
 */
val channelImpl: BaseChannelAccountModule = MDKCNModule
