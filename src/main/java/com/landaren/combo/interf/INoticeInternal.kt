/*
 * Notice module's internal side: level-up events and the server id.
 */
package com.landaren.combo.interf

interface INoticeInternal : INoticeModule {
    fun levelUp(params: String?)

    fun setServerID(serverId: String)
}
