/*
 * Reads the mobile network operator name and ISO country code from Android's telephony service
 * through a shared instance; setContext must run first, as both getters use the stored context.
 */
package com.cyvevik.logncrashplugins;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NeloPlugin {

    Context context;
    static NeloPlugin INSTANCE;
    public NeloPlugin() {
        // Each construction replaces the shared instance returned by instance().
        INSTANCE = this;
    }
    public static NeloPlugin instance() {

        if(INSTANCE == null) {
            INSTANCE = new NeloPlugin();
        }
        return INSTANCE;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    public String _getNetworkOperatorName() {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName().toString();
    }

    public String _getNetworkCountry() {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkCountryIso().toString();
    }
}
