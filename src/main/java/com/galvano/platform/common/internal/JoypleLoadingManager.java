/*
 * Shows a non-cancelable progress dialog for each activity class, with a count so that nested show
 * and hide calls pair up. Entries live in a map keyed by the activity's local class name, and
 * showProgress and hideProgress post their work to the UI thread, where the map is filled and
 * pruned. A manifest meta-data flag read by initialize can turn off ordinary shows, while
 * important shows bypass it. The legacy-policy pair adds a second, important count when a flag set
 * by setRunJoypleUI is pending, and removes it on the matching hide.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galvano.platform.common.JR;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

public class JoypleLoadingManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleLoadingManager.class);

    private static class JoypleLoadingManagerHolder {
        public static final JoypleLoadingManager INSTANCE = new JoypleLoadingManager();
    }

    public static JoypleLoadingManager getInstance() {
        return  JoypleLoadingManagerHolder.INSTANCE;
    }

    /**
     * Defaults to true, so loading is shown when initialize is never called or the manifest lacks
     * the key.
     */
    private boolean mbEnableLoading = true;
    private boolean mbRunJoypleUI = false;
    private boolean mbJoypleUIShown = false;
    /**
     * Written by the posted show and hide tasks on the UI thread, but read directly by isLoading
     * on whatever thread calls it.
     */
    private Map<String, JoypleLoadingInfo> mJoypleLoadings = new HashMap<>();

    private JoypleLoadingManager() {}

    public class JoypleLoadingDialog extends Dialog {
        private Context _context;
        boolean _isFocusAble;
        public JoypleLoadingDialog(Context context, boolean isFocusAble) {
            super(context);
            _context = context;
            _isFocusAble = isFocusAble;
            this.setCancelable(false);
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            setContentView(JR.layout("custom_progress"));
        }
        @Override
        public void show() {
            // The window is first shown unfocusable so it does not take focus from the activity.
            // For a focusable dialog, the activity's system UI visibility is then copied onto the
            // dialog's decor view before focus is allowed, so flags such as hidden navigation
            // carry over.
            getWindow().setFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();

            if(_isFocusAble == true) {
                // Casts the context to Activity, so a focusable dialog needs an Activity context
                // or this throws ClassCastException.
                getWindow().getDecorView().setSystemUiVisibility(((Activity)_context).getWindow().getDecorView().getSystemUiVisibility());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    public void initialize(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                if (appInfo.metaData.containsKey("joyple:enable_loading_bar")) {
                    mbEnableLoading = appInfo.metaData.getBoolean("joyple:enable_loading_bar");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }
        JoypleLogger.d(TAG + "Joyple Loading Enable : " + mbEnableLoading);
    }

    public JoypleLoadingDialog createJoypleLoadingDialog (Context context, boolean isFocusAble) {
        return new JoypleLoadingDialog(context, isFocusAble);
    }

    public void showProgress(Activity activity){
        showProgress(false, activity);
    }

    public void showProgress(boolean isImportant, final Activity activity){
        if( activity == null ) {
            return;
        }
        // Important shows ignore the manifest flag, and ordinary ones are skipped when it is
        // false. hideProgress has no such check; when it finds no entry, it only logs.
        if( isImportant == false && mbEnableLoading == false ) {
            return;
        }
        // The catch covers only posting the task; exceptions thrown inside run happen later on the
        // UI thread and are not caught here.
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    JoypleLoadingInfo joypleLaodingInfo = mJoypleLoadings.get(activity.getLocalClassName());
                    // A new entry replaces the old one when the stored dialog belongs to another
                    // instance of the same activity class, such as a recreated activity, and the
                    // old entry's count is dropped with it.
                    if (joypleLaodingInfo == null || joypleLaodingInfo.joypleLoadingDialog._context != activity) {
                        joypleLaodingInfo = new JoypleLoadingInfo(activity);
                        mJoypleLoadings.put(activity.getLocalClassName(), joypleLaodingInfo);
                    }

                    joypleLaodingInfo.showProgress();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress(final Activity activity) {
        // No null check on activity here, so the caller must pass a non-null activity.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                JoypleLoadingInfo joypleLaodingInfo = mJoypleLoadings.get(activity.getLocalClassName());
                if (joypleLaodingInfo == null) {
                    JoypleLogger.d(TAG + " Error not find Activity : " + activity.getLocalClassName());
                    return;
                }

                joypleLaodingInfo.hideProgress();
                // The entry is removed once its count reaches zero or below, so the next show
                // starts from a fresh dialog and count.
                if(joypleLaodingInfo.isDelete()) {
                    mJoypleLoadings.remove(activity.getLocalClassName());
                }
            }
        });
    }

    public boolean isLoading(final Activity activity) {
        // Reads the map without posting to the UI thread, so a show that is still queued is not
        // yet reflected.
        JoypleLoadingInfo joypleLaodingInfo = mJoypleLoadings.get(activity.getLocalClassName());
        if (joypleLaodingInfo == null) {
            return false;
        }

        return joypleLaodingInfo.isShowing();
    }

    public void showProgressWithLegacyPolicy(Activity activity) {
        // Example with the pending flag set and loading enabled: the ordinary show and the
        // important show raise the count to 2, the flag is cleared and mbJoypleUIShown is set, so
        // the matching hideProgressWithLegacyPolicy posts two hides and brings the count back to
        // 0.
        showProgress(activity);

        if(mbRunJoypleUI) {
            showProgress(true, activity);
            mbRunJoypleUI = false;
            mbJoypleUIShown = true;
        }
    }

    public void hideProgressWithLegacyPolicy(Activity activity) {
        hideProgress(activity);
        if(mbJoypleUIShown) {
            hideProgress(activity);
            mbJoypleUIShown = false;
        }
    }

    public void setRunJoypleUI(boolean bRunJoypleUI) {
        mbRunJoypleUI = bRunJoypleUI;
    }

    class JoypleLoadingInfo {
        private JoypleLoadingDialog joypleLoadingDialog;
        private int loadingCnt;

        JoypleLoadingInfo(Activity activity) {
            joypleLoadingDialog =  new JoypleLoadingDialog(activity, true);
            loadingCnt = 0;
        }

        void showProgress() {
            ++loadingCnt;
            // Later shows still count but skip show() while the dialog is up; if it was dismissed
            // elsewhere, it is shown again.
            if(loadingCnt > 1) {
                if(joypleLoadingDialog.isShowing()) {
                    return;
                }
            }
            joypleLoadingDialog.show();
        }

        void hideProgress() {
            --loadingCnt;
            if(loadingCnt > 0) {
                return;
            } else if(loadingCnt < 0) {
                JoypleLogger.d(TAG + "loadingCnt < 0, Make sure it is called multiple times");
            }

            if(joypleLoadingDialog.isShowing()) {
                joypleLoadingDialog.dismiss();
            }
        }

        boolean isDelete() {
            return loadingCnt <= 0 ? true : false;
        }

        boolean isShowing() {
            return joypleLoadingDialog.isShowing();
        }
    }
}
