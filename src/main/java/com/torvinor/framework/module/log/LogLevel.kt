package com.torvinor.framework.module.log

/**
 * Web-page log levels, least severe first.
 */
enum class LogLevel {
    Debug, Info, Warn, Error
}
