/*
 * Reads QA test switches for in-app ads from a private SharedPreferences file named after the app
 * package plus a fixed suffix, so each app keeps its own set. Each flag is stored as a string and
 * is on only when it equals "true" exactly. A missing key reads as the empty string, which means
 * off. The test MCC is read the same way and passed to DeviceUtilsManager as it is.
 */
package com.galvano.platform.iaa

import android.content.Context
import com.galvano.platform.common.utils.DeviceUtilsManager

object JoypleIAAUtils {
    private const val PRE_NAME                  = ".v2.playerprefs"
    private const val INIT_FAIL_MAX             = "joyple_sdk_qa_iaa_test_init_fail_max"
    private const val INIT_FAIL_ADMOB           = "joyple_sdk_qa_iaa_test_init_fail_admob"
    private const val DEFAULT_AD                = "joyple_sdk_qa_iaa_default_ad"
    private const val TEST_MCC                  = "joyple_sdk_qa_iaa_country_mcc"

    fun enableDefaultAdTest(context: Context): Boolean {
        val prefs = context.getSharedPreferences(context.packageName + PRE_NAME, Context.MODE_PRIVATE)

        val result = prefs.getString(DEFAULT_AD, "") == "true"
        return result
    }

    fun settingTestMcc(context: Context) {
        val prefs = context.getSharedPreferences(context.packageName + PRE_NAME, Context.MODE_PRIVATE)

        val mcc = prefs.getString(TEST_MCC, "")
        DeviceUtilsManager.GetInstance().setTestMcc(mcc)
    }

    fun enalbeTestInitFail(context: Context, adNetworkType: AdNetworkType): Boolean {
        val prefs = context.getSharedPreferences(context.packageName + PRE_NAME, Context.MODE_PRIVATE)

        // MAX has its own key, and every other network type reads the AdMob init-fail flag.
        val key = when (adNetworkType) {
            AdNetworkType.MAX -> INIT_FAIL_MAX
            else -> INIT_FAIL_ADMOB
        }

        val result = prefs.getString(key, "") == "true"
        return result
    }
}
