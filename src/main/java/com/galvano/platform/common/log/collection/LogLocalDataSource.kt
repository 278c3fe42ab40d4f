/*
 * Keeps pending log records on the device in SharedPreferences as a string set of JSON texts. The
 * set is mirrored in an in-memory map keyed by each record's local_date. Each public method loads
 * the map from preferences on first use and changes it; sendLogInfo and deleteLogInfo then rewrite
 * the whole set from the map.
 */
package com.galvano.platform.common.log.collection

import android.content.Context
import android.content.SharedPreferences
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import java.util.HashSet
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class LogLocalDataSource private constructor(context: Context) : LogDataSource {
    companion object {
        private const val PREF_KEY = "LogLocalDataSource"
        private const val LOG_INFO_KEY = "LOG_INFO_KEY"
        private const val ID_KEY = "local_date"
        private var instance: LogLocalDataSource? = null

        /**
         * The first call's context opens the preferences. Later calls return that same instance
         * whatever context they pass.
         */
        fun getInstance(context: Context): LogLocalDataSource {
            return instance ?: LogLocalDataSource(context).also { instance = it }
        }
    }

    private val mSharedPreferences: SharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
    private var mCachedMap: MutableMap<String, JSONObject>? = null

    /**
     * A record with the same local_date replaces the stored one. A JSON without local_date makes
     * getString throw, which is reported as failure -611 with nothing stored.
     */
    override fun sendLogInfo(logInfo: LogInfo, callback: IJoypleResultCallback<Void>?) {
        if (mCachedMap == null) {
            setCachedMap()
        }

        try {
            val infoJson = logInfo.infoJson
            infoJson?.let {
                val key = it.getString(ID_KEY) ?: ""
                mCachedMap?.put(key, it)
            }
            saveCachedLogInfoInLocal()
            callback?.onResult(JoypleResult.GetSuccessResult())
        } catch (e: Exception) {
            callback?.onResult(JoypleResult.GetFailResult(-611, e.message))
        }
    }

    /**
     * Always succeeds, possibly with an empty list. Each record is rebuilt through the JSON
     * constructor, so its local-save flag is false, and list order follows the map rather than
     * time.
     */
    override fun getLogInfos(callback: IJoypleResultCallback<List<LogInfo>>?) {
        if (mCachedMap == null) {
            setCachedMap()
        }

        val list = LinkedList<LogInfo>()
        mCachedMap?.entries?.forEach { entry ->
            list.add(LogInfo(entry.value))
        }

        callback?.onResult(JoypleResult.GetSuccessResult(list))
    }

    /**
     * id must be the record's local_date. An unknown id fails with -500 NOT_FOUND_CACHED_LOGINFO.
     */
    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: IJoypleResultCallback<Void>?) {
        if (mCachedMap == null) {
            setCachedMap()
        }

        try {
            if (mCachedMap?.containsKey(id) == true) {
                mCachedMap?.remove(id)
                saveCachedLogInfoInLocal()
                callback?.onResult(JoypleResult.GetSuccessResult())
            } else {
                callback?.onResult(JoypleResult.GetFailResult(-500, "NOT_FOUND_CACHED_LOGINFO"))
            }
        } catch (e: Exception) {
            callback?.onResult(JoypleResult.GetFailResult(-500, e.message))
        }
    }

    private fun setCachedMap() {
        if (mCachedMap == null) {
            mCachedMap = ConcurrentHashMap()
        }
        // Entries that do not parse or lack local_date are skipped. Because saves rewrite the set
        // from the map, they are dropped on the next save.
        mSharedPreferences.getStringSet(LOG_INFO_KEY, HashSet())?.let { jsonStrSet ->
            for (logInfoJson in jsonStrSet) {
                try {
                    val jsonObject = JSONObject(logInfoJson)
                    val key = jsonObject.getString(ID_KEY) ?: ""
                    mCachedMap?.put(key, jsonObject)
                } catch (e: Exception) {
                    // no op
                }
            }
        }
    }

    private fun saveCachedLogInfoInLocal() {
        // A fresh set is built each time because a set returned by SharedPreferences must not be
        // modified. apply() writes in the background.
        val set = HashSet<String>()
        mCachedMap?.entries?.forEach { entry ->
            val jsonStr = entry.value.toString()
            set.add(jsonStr)
        }

        if (mCachedMap != null) {
            val editor = mSharedPreferences.edit()
            editor.putStringSet(LOG_INFO_KEY, set)
            editor.apply()
        }
    }
}
