package com.torvinor.support.base.entity

/**
 * The fonts the combo server offers (url id "getFont").
 */
data class FontRootEntity(val fonts: List<FontEntity>? = null)

/**
 * One font file: its name (e.g. "zh-cn.ttf"), where to download it and its md5.
 */
data class FontEntity(val name: String = "", val url: String = "", val md5: String = "")
