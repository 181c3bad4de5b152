package com.torvinor.framework.module.log

/**
 * The remote config `h5log_config`: logging is on when [enable] is 1, from [level] up.
 */
data class LogConfig(val enable: Int = 0, val level: String = LogLevel.Info.name)
