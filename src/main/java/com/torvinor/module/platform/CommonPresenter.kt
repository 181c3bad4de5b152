package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.BaseInterfacePresenter

/**
 * The presenter of the common user interfaces (the alert): it ends with the interface's Activity.
 */
class CommonPresenter(interfaceId: String) : BaseInterfacePresenter(interfaceId)
