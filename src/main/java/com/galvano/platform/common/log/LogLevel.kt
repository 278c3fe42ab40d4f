/*
 * Maps an integer code to a log level: 1 selects DEBUG, and any other value selects RELEASE.
 */
package com.galvano.platform.common.log

/**
 * Defines the log level (Debug, Release)
 */
enum class LogLevel {
    DEBUG,
    RELEASE;

    companion object {
        @JvmStatic
        fun valueOf(server: Int): LogLevel {
            return when (server) {
                1 -> DEBUG
                2 -> RELEASE
                else -> RELEASE
            }
        }
    }
}
