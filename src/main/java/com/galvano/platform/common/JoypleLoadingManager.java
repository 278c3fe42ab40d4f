/*
 * Shows and hides a non-cancelable progress dialog for each activity, using reference counts keyed
 * by activity local class name. showProgress and hideProgress post their work to the UI thread.
 * There, a JoypleLoadingInfo keeps separate counts for normal and forced requests, shows the
 * dialog on a request, and dismisses it once both counts fall to zero; the manager then drops the
 * entry. A manifest meta-data flag read by initialize can disable normal requests, while forced
 * requests ignore it. The legacy-policy pair adds a forced request on top of the normal one while
 * setRunJoypleUI(true) is in effect, and the hide side clears that flag.
 */
package com.galvano.platform.common;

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

import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

public class JoypleLoadingManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleLoadingManager.class);
    /**
     * Defaults to enabled when the manifest has no such meta-data entry or initialize is never
     * called.
     */
    private boolean mbEnableLoading = true;
    private boolean mbRunJoypleUI = false;
    /**
     * Entries are created and removed inside UI-thread runnables; isLoading reads this map on the
     * caller's thread.
     */
    private Map<String, JoypleLoadingInfo> mJoypleLoadings = new HashMap<>();

    private static class JoypleLoadingManagerHolder {
        public static final JoypleLoadingManager INSTANCE = new JoypleLoadingManager();
    }

    public static JoypleLoadingManager GetInstance() {
        return JoypleLoadingManagerHolder.INSTANCE;
    }

    private JoypleLoadingManager() {

    }

    public void initialize(Context context)
    {

        try {
            // If the package lookup fails, the exception is logged and the current setting is
            // kept.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData != null)
            {
                if(ai.metaData.containsKey("joyple:enable_loading_bar"))
                {
                    mbEnableLoading = ai.metaData.getBoolean("joyple:enable_loading_bar");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }
        JoypleLogger.d(TAG + "Joyple Loading Enable : " + mbEnableLoading);
    }
    /**
     * The returned dialog is not tracked in the map, so the counting in showProgress and
     * hideProgress does not apply to it.
     */
    public JoypleLoadingDialog createJoypleLoadingDialog(Context context, boolean bIsFocusAble) {
        return new JoypleLoadingDialog(context, bIsFocusAble);
    }

    public void showProgress(final Activity activity) {
        showProgress(activity, false);
    }

    public void showProgress(final Activity activity, final boolean bForce) {
        if ( activity == null ) {
            return;
        }

        // When loading is disabled, normal calls return before touching any count. A hide must
        // therefore pass the same bForce as its show to keep the counts balanced.
        if ( bForce == false && mbEnableLoading == false ) {
            return;
        }

        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    JoypleLoadingInfo joypleLoadingDialogInfo = mJoypleLoadings.get(activity.getLocalClassName());
                    // A different activity instance with the same class name, such as a recreated
                    // activity, gets a fresh entry whose counts start at zero.
                    if (joypleLoadingDialogInfo == null || joypleLoadingDialogInfo.joypleLoadingDialog.mContext != activity) {
                        joypleLoadingDialogInfo = new JoypleLoadingInfo(activity);
                        mJoypleLoadings.put(activity.getLocalClassName(), joypleLoadingDialogInfo);
                    }

                    joypleLoadingDialogInfo.showProgress(bForce);
                }
            });
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public void hideProgress(final Activity activity) {
        hideProgress(activity, false);
    }

    public void hideProgress(final Activity activity, final boolean bForce) {
        if ( activity == null ) {
            return;
        }
        if ( bForce == false && mbEnableLoading == false ) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                JoypleLoadingInfo joypleLoadingDialogInfo = mJoypleLoadings.get(activity.getLocalClassName());
                // A hide with no matching show is logged and otherwise ignored.
                if (joypleLoadingDialogInfo == null) {
                    JoypleLogger.d(TAG + " Error not find Activity : " + activity.getLocalClassName());
                    return;
                }

                joypleLoadingDialogInfo.hideProgress(bForce);

                // Dropping the entry once both counts are at or below zero makes the next show
                // build a new dialog.
                if ( joypleLoadingDialogInfo.isDelete() == true ) {
                    mJoypleLoadings.remove(activity.getLocalClassName());
                }

            }
        });

    }

    /**
     * Returns false for an activity that has no entry.
     */
    public boolean isLoading(Activity activity) {
        JoypleLoadingInfo joypleLoadingDialogInfo = mJoypleLoadings.get(activity.getLocalClassName());
        if (joypleLoadingDialogInfo == null) {
            return false;
        }

        return joypleLoadingDialogInfo.isShowing();
    }

    /**
     * With the flag set and loading enabled, one call leaves loadingCnt at 1 and forceLoadingCnt
     * at 1, so the matching hide must be the legacy hide.
     */
    public void showProgressWithLegacyPolicy(Activity activity) {
        showProgress(activity);
        if ( mbRunJoypleUI == true ) {
            showProgress(activity, true);
        }
    }

    /**
     * Clearing the flag here means the next legacy show adds only a normal request unless the flag
     * is set again.
     */
    public void hideProgressWithLegacyPolicy(Activity activity) {
        hideProgress(activity);
        if ( mbRunJoypleUI == true ) {
            hideProgress(activity, true);
            mbRunJoypleUI = false;
        }
    }

    public void setRunJoypleUI(boolean bool) {
        mbRunJoypleUI = bool;
    }

    class JoypleLoadingInfo
    {
        private JoypleLoadingDialog joypleLoadingDialog;
        private String activityName;
        private int loadingCnt;
        private int forceLoadingCnt;

        JoypleLoadingInfo(Activity activity) {
            joypleLoadingDialog = new JoypleLoadingDialog(activity, true);
            activityName = activity.getLocalClassName();
            loadingCnt = 0;
            forceLoadingCnt =  0;
        }

        /**
         * Example: a first normal request sets loadingCnt to 1 and shows the dialog. A second
         * normal request sets it to 2 while the dialog is visible and returns early. A forced
         * request then sets forceLoadingCnt to 1, which is not above 1, so show runs again.
         */
        void showProgress(boolean bIsForce) {
            if ( bIsForce == true ) {
                forceLoadingCnt ++;
            }
            else {
                loadingCnt ++;
            }

            JoypleLogger.d(TAG + "[ " + activityName + " ] showProgress forceCnt : " + forceLoadingCnt + ", loadingCnt : " + loadingCnt);

            if ( loadingCnt > 1 && joypleLoadingDialog.isShowing() ) {
                return;
            }

            if ( forceLoadingCnt > 1 && joypleLoadingDialog.isShowing() ) {
                return;
            }

            joypleLoadingDialog.show();
        }

        /**
         * Counts can go negative when hides outnumber shows; this is logged, and the dialog is
         * dismissed whenever both counts are at or below zero.
         */
        void hideProgress(boolean bForce) {
            if ( bForce == true ) {
                forceLoadingCnt --;
            }
            else {
                loadingCnt --;
            }

            JoypleLogger.d(TAG + "[ " + activityName + " ] hideProgress forceCnt : " + forceLoadingCnt + ", loadingCnt : " + loadingCnt);
            if ( loadingCnt <= 0 && forceLoadingCnt <= 0 ) {
                if ( loadingCnt < 0 || forceLoadingCnt < 0 )
                {
                    JoypleLogger.d(TAG +  "loadingCnt < 0, Make sure it is called multiple times");
                }

                if ( joypleLoadingDialog.isShowing() ) {
                    joypleLoadingDialog.dismiss();
                }
            }
        }

        boolean isDelete() {
            if ( loadingCnt <= 0 && forceLoadingCnt <= 0 ) {
                return true;
            }
            return false;
        }

        boolean isShowing() {
            return joypleLoadingDialog.isShowing();
        }

    }

    /**
     * The context is cast to Activity in show and dismiss, so it must be an Activity whenever
     * those run.
     */
    public class JoypleLoadingDialog extends Dialog {
        private Context mContext;
        boolean mbIsFocusAble;

        public JoypleLoadingDialog(Context context, boolean bIsFocusAble) {
            super(context);
            mContext = context;
            mbIsFocusAble = bIsFocusAble;
            setCancelable(false);
        }

        /**
         * Sets up a title-less window with a transparent background around the progress layout.
         */
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(JR.layout("custom_progress"));
        }

        @Override
        public void show() {
            // 표시 전에 focusable을 제거
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The non-focusable flag is set before super.show, so the dialog's window is added
            // without taking input focus.
            super.show();

            // In focusable mode, the dialog copies the activity's system UI visibility flags to
            // its own decor view and only then becomes focusable again.
            if ( mbIsFocusAble == true ) {
                getWindow().getDecorView().setSystemUiVisibility(((Activity)mContext).getWindow().getDecorView().getSystemUiVisibility());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }

        @Override
        public void dismiss() {
            // 종료 중인 액티비티에서는 닫지 않음
            if (!((Activity)mContext).isFinishing()) { super.dismiss(); }
        }
    }

}
