package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.IJoypleResultCallback

interface LogDataSource {
    fun sendLogInfo(logInfo: LogInfo, callback: IJoypleResultCallback<Void>?)

    fun getLogInfos(callback: IJoypleResultCallback<List<LogInfo>>?)

    fun deleteLogInfo(id: String, logInfo: LogInfo, callback: IJoypleResultCallback<Void>?)
}
