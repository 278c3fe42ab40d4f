/*
 * Adds to the base ad a show call for interstitials, whose callback reports only success or
 * failure.
 */
package com.galvano.platform.iaa.ad

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.model.JoypleIAAData

abstract class JoypleInterstitialAd (
    iaaData: JoypleIAAData
): JoypleBaseAd(iaaData) {
    abstract fun show(activity: Activity, placement: String, callback: (JoypleResult<Void>) -> Unit)
}
