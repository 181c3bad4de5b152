package com.landaren.combo.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * The community app that ticket login hands over to (the package LaunchHandler opens too).
 */
object APKHelper {
    private const val COMMUNITY_APP_PACKAGE = "com.landaren.hyperion"

    /**
     * Whether the community app is installed, so that it can take the login request.
     */
    @JvmStatic
    fun isMYSSupported(context: Context): Boolean = getMYSVersion(context).isNotEmpty()

    /**
     * The installed community app's version name, empty when it is not installed.
     */
    @JvmStatic
    fun getMYSVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(COMMUNITY_APP_PACKAGE, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
