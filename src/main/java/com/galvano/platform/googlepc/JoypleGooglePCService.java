/*
 * A lazily created singleton. It checks for the HPE_EXPERIENCE system feature and only on devices
 * that have it passes input groups on to JoypleGoogleService for key mapping.
 */
package com.galvano.platform.googlepc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.List;

public class JoypleGooglePCService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGooglePCService.class);

    /**
     * The holder class is first loaded when GetInstance is called, so class initialization creates
     * the single instance lazily and without extra locking.
     */
    private static final class JoypleGooglePCImplHolder {
        static final JoypleGooglePCService INSTANCE = new JoypleGooglePCService();
    }

    public static JoypleGooglePCService GetInstance() {
        return JoypleGooglePCImplHolder.INSTANCE;
    }

    /**
     * GpC 여부 알려주는 함수
     */
    public boolean isGooglePC(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    public void setInputKeyMapping(Activity activity, List<GoogleInputGroup> googleInputGroups) {
        // On devices without the feature the call does nothing.
        if(isGooglePC(activity)) {
            JoypleGoogleService.getInstance().setInputKeyMapping(activity, googleInputGroups);
        }
    }
}
