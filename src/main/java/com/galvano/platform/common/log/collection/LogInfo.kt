/*
 * Builds and carries one collected log record as a JSONObject. Alongside it sit the log type,
 * which decides whether the record is sent, and a flag that asks for a local copy. The Builder
 * seeds sdk, OS type and a microsecond local_date. Its setters then add device, app, user and
 * market fields, and one of setInfo, setError or setCrash sets log_type and data. build() hands
 * the Builder's JSONObject and type to LogInfo, and the JSON-only constructor recreates a record
 * from stored JSON. getHeaderValue condenses type, OS and game code into a header string.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.account.model.JoypleUser
import com.galvano.platform.common.core.Market
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class LogInfo {
    /**
     * The numeric value orders types for enableSendLog: CRASH (1) passes at the smallest log
     * level. INFO_BILLING and INFO_ACCOUNT share the name "info".
     */
    enum class LogType(val value: Int, val typeName: String) {
        CRASH(1, "crash"),
        ERROR(2, "error"),
        INFO_BILLING(3, "info"),
        INFO_ACCOUNT(4, "info");

        companion object {
            /**
             * Matches by typeName in branch order, so "info" always yields INFO_BILLING, never
             * INFO_ACCOUNT. Any other string falls back to CRASH.
             */
            fun getLogType(typeStr: String): LogType {
                return when (typeStr) {
                    CRASH.typeName -> CRASH
                    ERROR.typeName -> ERROR
                    INFO_BILLING.typeName -> INFO_BILLING
                    INFO_ACCOUNT.typeName -> INFO_ACCOUNT
                    else -> CRASH
                }
            }
        }
    }

    enum class StageType(val typeName: String, private val mBranchKeyword: String) {
        QA("qa", "joyple-qa"),
        REVIEW("review", "gbranchrev"),
        LIVE("live", "gbranch.gamevendor"),
        NONE("", "");

        companion object {
            /**
             * Keywords are checked in declaration order, so QA wins if a URL contains several.
             * NONE's empty keyword is contained in every string, so a non-empty URL matching no
             * other keyword gets NONE from find itself.
             */
            fun getStageTypeByBranchUrl(branchUrl: String?): StageType {
                if (branchUrl.isNullOrEmpty()) return NONE

                return values().find { stageType ->
                    branchUrl.contains(stageType.mBranchKeyword)
                } ?: NONE
            }
        }
    }

    enum class LogSubType(val typeName: String) {
        JOYPLE("joyple"),
        SYSTEM("system")
    }

    var infoJson: JSONObject? = null
    private var mLogType: LogType? = null
    private var mbIsSaveLocalData = false

    /**
     * Rebuilds a record from stored JSON, as LogLocalDataSource does. A null JSON or a missing
     * log_type gives CRASH, and the local-save flag stays false.
     */
    constructor(infoJson: JSONObject?) {
        this.infoJson = infoJson
        val type = infoJson?.optString("log_type") ?: ""
        this.mLogType = if (type.isEmpty()) LogType.CRASH else LogType.getLogType(type)
    }

    /**
     * Takes the Builder's JSONObject by reference, not a copy, so setter calls on the same Builder
     * after build() also change this record's infoJson.
     */
    private constructor(builder: Builder) {
        this.infoJson = builder.mInfoJson
        this.mLogType = builder.mLogType
        this.mbIsSaveLocalData = builder.mbIsSaveLocalData
    }

    /**
     * A null type always sends. Otherwise the record sends when value <= logLevel: ERROR (2)
     * passes at level 3, and at level 0 no typed record passes.
     */
    fun enableSendLog(logLevel: Int): Boolean {
        return mLogType?.value?.let { it <= logLevel } != false
    }

    fun IsSaveLocalData(): Boolean {
        return mbIsSaveLocalData
    }

    /**
     * The puts run in order inside one try. If joyple_game_code is missing or not convertible to
     * int, getInt throws and the header keeps only log_type and device_os_type.
     */
    fun getHeaderValue(): String {
        val json = JSONObject()
        try {
            json.put("log_type", mLogType?.typeName)
            json.put("device_os_type", DEVICE_OS_TYPE_VALUE)
            json.put("joyple_game_code", infoJson?.getInt("joyple_game_code"))
        } catch (e: JSONException) {
            //no op
        }
        return json.toString()
    }

    class Builder {
        var mInfoJson: JSONObject? = null
        var mLogType: LogType? = null
        var mbIsSaveLocalData = false

        /**
         * Every new record starts with sdk, OS type and local_date, which is the current time in
         * microseconds as a string: 1700000000123 ms becomes "1700000000123000".
         * LogLocalDataSource keys stored records by local_date.
         */
        constructor() {
            mInfoJson = JSONObject()
            put("sdk", "joyple")
            put("device_os_type", DEVICE_OS_TYPE_VALUE)

            val logDate = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()).toString()
            put("local_date", logDate)
        }

        /**
         * Copies the other Builder's fields through a JSON round trip, or starts empty if that
         * fails. It then overwrites local_date with a new time, so the copy gets its own key. The
         * log type and local-save flag are not copied and stay null and false.
         */
        constructor(builder: Builder) {
            mInfoJson = try {
                JSONObject(builder.mInfoJson.toString())
            } catch (e: Exception) {
                JSONObject()
            }

            put("sdk", "joyple")
            put("device_os_type", DEVICE_OS_TYPE_VALUE)

            val logDate = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()).toString()
            put("local_date", logDate)
        }

        fun build(): LogInfo {
            return LogInfo(this)
        }

        fun setStageType(stageType: StageType): Builder {
            put("stage", stageType.typeName)
            return this
        }

        fun setLogSubType(logSubType: LogSubType): Builder {
            put("log_sub_type", logSubType.typeName)
            return this
        }

        fun setLogCode(logCode: Int): Builder {
            put("log_code", logCode)
            return this
        }

        fun setDeviceModelName(modelName: String): Builder {
            put("device_model", modelName)
            return this
        }

        fun setDeviceOsVersion(osVersion: String): Builder {
            put("device_os_version", osVersion)
            return this
        }

        fun setDeviceCodeName(codeName: String): Builder {
            put("device_codename", codeName)
            return this
        }

        fun setDeviceManufacturer(manufacturer: String): Builder {
            put("device_manufacturer", manufacturer)
            return this
        }

        fun setDeviceBrand(brand: String): Builder {
            put("device_brand", brand)
            return this
        }

        fun setDeviceApHardware(apHardware: String): Builder {
            put("device_ap_hardware", apHardware)
            return this
        }

        fun setDeviceApBoard(apBoard: String): Builder {
            put("device_ap_board", apBoard)
            return this
        }

        fun setDeviceFingerPrint(fingerPrint: String): Builder {
            put("device_fingerprint", fingerPrint)
            return this
        }

        /**
         * Stored as the string "1" or "0", not as a JSON boolean.
         */
        fun setDeviceRooting(rooting: Boolean): Builder {
            put("device_rooting", if (rooting) "1" else "0")
            return this
        }

        fun setDeviceADID(adid: String): Builder {
            put("device_adid", adid)
            return this
        }

        fun setDeviceUDID(udid: String): Builder {
            put("device_udid", udid)
            return this
        }

        fun setDeviceMCC(mcc: String): Builder {
            put("device_mcc", mcc)
            return this
        }

        fun setDeviceMNC(mnc: String): Builder {
            put("device_mnc", mnc)
            return this
        }

        fun setDeviceCarrier(carrier: String): Builder {
            put("device_carrier", carrier)
            return this
        }

        fun setAppPackageName(packageName: String): Builder {
            put("app_package_name", packageName)
            return this
        }

        fun setAppVersionName(appVersionName: String): Builder {
            put("app_version", appVersionName)
            return this
        }

        fun setAppVersionCode(appVersionCode: Int): Builder {
            put("app_build_version", appVersionCode)
            return this
        }

        fun setJoypleGameCode(gameCode: Int): Builder {
            put("joyple_game_code", gameCode)
            return this
        }

        fun setJoypleSdkVersion(sdkVersion: String): Builder {
            put("joyple_sdk_version", sdkVersion)
            return this
        }

        fun setJoypleUserKey(joypleUser: JoypleUser?): Builder {
            joypleUser?.let { user ->
                put("joyple_userkey", user.userKey)
            }
            return this
        }

        fun setMarketType(market: Market): Builder {
            // If getMarketCode throws, market_type is left out.
            try {
                put("market_type", market.getMarketCode(false))
            } catch (e: Exception) {
                // no op
            }
            return this
        }

        /**
         * Always records the INFO_BILLING type, and a null string becomes "". Like setError and
         * setCrash, it replaces any earlier log_type and data, so the last of the three called
         * wins.
         */
        fun setInfo(dataStr: String?): Builder {
            this.mLogType = LogType.INFO_BILLING
            put("log_type", LogType.INFO_BILLING.typeName)
            put("data", dataStr ?: "")
            return this
        }

        /**
         * data holds error_code and error_message, with null becoming "". error_extra is added
         * whenever any extra argument is passed; if all are null it is an empty object. Null
         * extras and null keys are skipped.
         */
        fun setError(errorCode: Int, errorMessage: String?, vararg extras: ExtraLogInfo?): Builder {
            this.mLogType = LogType.ERROR
            put("log_type", LogType.ERROR.typeName)

            val dataJson = JSONObject()
            putWithJSONObject(dataJson, "error_code", errorCode)
            putWithJSONObject(dataJson, "error_message", errorMessage ?: "")

            if (extras.isNotEmpty()) {
                val extraJson = JSONObject()
                extras.forEach { extra ->
                    extra?.let { putWithJSONObject(extraJson, it.key, it.value) }
                }
                putWithJSONObject(dataJson, "error_extra", extraJson)
            }

            put("data", dataJson)
            return this
        }

        /**
         * The only setter that asks for a local copy, and nothing resets the flag, so a later
         * setError or setInfo keeps it true. call_stack lists frames one per line, then each
         * nested cause as a "Caused by:" line followed by its frames, until a null cause.
         */
        fun setCrash(e: Throwable): Builder {
            mbIsSaveLocalData = true
            this.mLogType = LogType.CRASH
            put("log_type", LogType.CRASH.typeName)

            val dataJson = JSONObject()
            putWithJSONObject(dataJson, "reason", e.toString())

            val callStackBuilder = StringBuilder()
            for (stack in e.stackTrace) {
                callStackBuilder.append(stack.toString()).append("\n")
            }

            var causedBy = e.cause
            while (causedBy != null) {
                callStackBuilder.append("Caused by: ").append(causedBy.toString()).append("\n")
                for (stack in causedBy.stackTrace) {
                    callStackBuilder.append(stack.toString()).append("\n")
                }
                causedBy = causedBy.cause
            }
            putWithJSONObject(dataJson, "call_stack", callStackBuilder.toString())

            put("data", dataJson)
            return this
        }

        /**
         * Null keys are ignored and any exception from the put is swallowed, so a failing field is
         * simply absent.
         */
        private fun put(key: String?, value: Any?) {
            key?.let {
                try {
                    mInfoJson?.put(it, value)
                } catch (e: Exception) {
                    // no op
                }
            }
        }

        private fun putWithJSONObject(data: JSONObject, key: String?, value: Any?) {
            key?.let {
                try {
                    data.put(it, value)
                } catch (e: Exception) {
                    // no op
                }
            }
        }

        override fun toString(): String {
            return mInfoJson?.toString() ?: super.toString()
        }
    }

    companion object {
        private const val DEVICE_OS_TYPE_VALUE = "Android"
    }
}
