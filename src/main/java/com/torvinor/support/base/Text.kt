package com.torvinor.support.base

/**
 * The SDK's text sizes, in design units (see ScreenUtils).
 */
object Text {
    val SIZE_16 = 16
    val SIZE_18 = 18
    val SIZE_20 = 20
    val SIZE_22 = 22
    val SIZE_24 = 24
    val SIZE_26 = 26
    val SIZE_28 = 28
    val SIZE_42 = 42
}
