package com.torvinor.support.base

/**
 * Where the SDK's images are: a bare image name resolves to its file in the SDK's image folder of
 * the assets.
 */
object Icon {
    private const val IMAGE_FOLDER = "sdk/image/mdk/normal/"

    fun getIcon(fileName: String): String = IMAGE_FOLDER + fileName
}
