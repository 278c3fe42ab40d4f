/*
 * Sends one log record to the log server as a JSON POST and reports the server's status and error
 * back through the callback. It is a process-wide singleton created lazily through a holder
 * object. Only sendLogInfo does any work.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.JoypleUtil

class LogNetworkDataSource private constructor() : LogDataSource {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(LogNetworkDataSource::class.java)
        private const val BASE_URL = "https://glogs.gamevendor.example"

        fun getInstance(): LogNetworkDataSource {
            return LogNetworkDataSourceHolder.INSTANCE
        }
    }

    /**
     * The holder is initialized by the JVM on first access, so the instance is created once and
     * only when first requested.
     */
    private object LogNetworkDataSourceHolder {
        val INSTANCE = LogNetworkDataSource()
    }

    override fun sendLogInfo(logInfo: LogInfo, callback: IJoypleResultCallback<Void>?) {
        // An empty configured server URL falls back to BASE_URL.
        var logServerUrl = JoypleServer.getInstance().getLogServerUrl()
        if (logServerUrl == "") {
            logServerUrl = BASE_URL
        }

        val url = "$logServerUrl/clients"

        // Posts to <server>/clients with the getHeaderValue summary in the joyple_log header and
        // the full infoJson as the body. The callback's result carries only status and error, with
        // no payload.
        JoypleHttpCall.call(
            JoypleHttpRequest.Builder(url)
                .method(HttpMethod.POST)
                .contentType(HttpContentType.JSON)
                .addHeader("joyple_log", logInfo.getHeaderValue())
                .parameters(logInfo.infoJson)
                .build(),
            ServerResponseHandler(TAG + "sendLogInfo") { result ->
                callback?.onResult(
                    JoypleResult.Builder<Void>()
                        .status(result.status)
                        .error(result.errorCode, result.errorMessage)
                        .build()
                )
            }
        )
    }

    override fun getLogInfos(callback: IJoypleResultCallback<List<LogInfo>>?) {
        // no op
    }

    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: IJoypleResultCallback<Void>?) {
        // no op
    }
}
