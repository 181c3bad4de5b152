package com.landaRen.sdk.platform.module.login.auth

import com.landaRen.support.utils.ScreenUtils
import com.torvinor.openapi.ComboApplication

/**
 * Design units in pixels, as SimpleLayout.getPx gives them, for the Kotlin layouts of this package.
 */
internal val Int.px: Int
    get() = ScreenUtils.getDesignPx(ComboApplication.getContext(), this)
