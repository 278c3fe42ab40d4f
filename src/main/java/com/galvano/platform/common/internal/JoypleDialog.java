/*
 * Builds a styled dialog with a title, a main text, a sub text and one or two buttons, configured
 * only through the nested Builder. Builder.create makes the dialog on the UI thread, copies its
 * collected values into the dialog's private fields, and passes the instance back to the calling
 * thread through a MutexLock. When the dialog is first created, onCreate inflates the layout,
 * looks up its views and calls init, which turns those fields into visibility, text, color and
 * click wiring. One shared click handler dismisses the dialog when it is cancelable and forwards
 * the click to the positive or negative listener.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MutexLock;

public class JoypleDialog extends Dialog {

    /**
     * Must be an Activity, because show casts it to read the activity window's system UI
     * visibility.
     */
    private final Context mContext;
    private CharSequence mTitle;
    private int mTitleColor;
    private CharSequence mMainContent;
    private int mMainContentColor;
    private CharSequence mSubContent;
    private int mSubContentColor;
    /**
     * Decides whether a button click dismisses the dialog; init forces it to true when no listener
     * was given.
     */
    private boolean mCancelable;
    private CharSequence mTxtPositive;
    private DialogInterface.OnClickListener mPositiveListener;
    private CharSequence mTxtNegative;
    private DialogInterface.OnClickListener mNegativeListener;
    /**
     * Drawable applied to the cancel button's background in onCreate; the Builder always supplies
     * one of two drawables.
     */
    private int mViewCancel2BackgroundResource;

    private FrameLayout mContentFrameLayout;
    private RelativeLayout mLayoutBtn1;
    private RelativeLayout mLayoutBtn2;
    private RelativeLayout mBtnConfirm1;
    private RelativeLayout mBtnConfirm2;
    private RelativeLayout mBtnCancel2;
    private LocalTextView mTxtConfirm1;
    private LocalTextView mTxtConfirm2;
    private LocalTextView mTxtCancel2;
    private View mViewCancel2;

    private LocalTextView mTxtTitle;
    private LocalTextView mTxtMainContent;
    private LocalTextView mTxtSubContent;

    /**
     * Private, so instances come only from Builder.create, which fills every field before the
     * dialog can reach onCreate.
     */
    private JoypleDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Shared by all three buttons; when mCancelable is false the dialog stays open and the
     * listener must dismiss it itself.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {
            if (mCancelable) {
                JoypleDialog.this.dismiss();
            }

            // negative button reports 0, any other button reports 1
            if (v.getId() == mBtnCancel2.getId()) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(JoypleDialog.this, 0);
                }
            } else {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(JoypleDialog.this, 1);
                }
            }
        }
    };

    private void setTitle (int color, CharSequence text) {
        mTitleColor = color;
        mTitle = text;
    }

    private void setMainContent(int color, CharSequence text) {
        mMainContentColor = color;
        mMainContent = text;
    }

    private void setSubContent(int color, CharSequence text) {
        mSubContentColor = color;
        mSubContent = text;
    }

    /**
     * Keeps the field in step with Dialog's own flag, so button clicks follow the same setting as
     * the back key.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        mCancelable = cancelable;
    }

    private void setPositiveListener(CharSequence text, DialogInterface.OnClickListener listener) {
        mTxtPositive = text;
        mPositiveListener = listener;
    }

    private void setNegativeListener(CharSequence text, DialogInterface.OnClickListener listener) {
        mTxtNegative = text;
        mNegativeListener = listener;
    }

    private void setNegativeButtonBackGround(int resId) {
        mViewCancel2BackgroundResource = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Layout and view ids are resolved by name through JR at runtime rather than through
        // generated R constants.
        setContentView(JR.layout("joyple_dialog"));

        mContentFrameLayout = findViewById(JR.id("joylpe_dialog_content_frame"));

        mLayoutBtn1 = findViewById(JR.id("joyple_dialog_confirm_1_layout"));
        mLayoutBtn2 = findViewById(JR.id("joyple_dialog_confirm_2_layout"));
        mBtnConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_btn"));
        mBtnConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_btn"));
        mBtnCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_btn"));

        mTxtConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_text"));
        // Default localized labels; init may overwrite them with caller-supplied button texts.
        mTxtConfirm1.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
        mTxtConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_text"));
        mTxtConfirm2.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
        mTxtCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_text"));
        mTxtCancel2.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"));

        mViewCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_bg"));
        // Uses the resource id stored by the Builder before onCreate ran.
        mViewCancel2.setBackgroundResource(mViewCancel2BackgroundResource);

        mTxtTitle = findViewById(JR.id("joyple_dialog_title_txt"));
        mTxtMainContent = findViewById(JR.id("joyple_dialog_main_content_txt"));
        mTxtSubContent = findViewById(JR.id("joyple_dialog_sub_content_txt"));

        // Runs last because it dereferences every view looked up above.
        init();
    }

    @Override
    public void show() {
        // All window work is posted through runUIThread, since window and view calls must run on
        // the UI thread.
        JoypleUtil.runUIThread(() -> {
            // show the dialog without taking focus first.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Showing while not focusable lets the copied system UI visibility apply before the
            // dialog takes focus; the next step casts mContext to Activity.
            super.show();

            // if app go to the full screen, dialog should follow that.
            getWindow().getDecorView().setSystemUiVisibility(((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility());

            // make the dialog focusable again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        });
    }

    /**
     * Reads only fields set by the Builder, so every setter must run before onCreate.
     */
    private void init() {
        // set listener
        mBtnConfirm1.setOnClickListener(mOnClickListener);
        mBtnConfirm2.setOnClickListener(mOnClickListener);
        mBtnCancel2.setOnClickListener(mOnClickListener);

        // set text
        if (TextUtils.isEmpty(mTitle)) {
            // INVISIBLE rather than GONE keeps the title's space, so the layout height stays the
            // same without a title.
            mTxtTitle.setVisibility(View.INVISIBLE);
        } else {
            mTxtTitle.setLocalText(mTitle);
            // White works as the "no color given" value, because the one-argument Builder setters
            // pass it; for example setTitle("Hi") keeps the layout's own title color.
            if (mTitleColor != Color.WHITE) {
                mTxtTitle.setTextColor(mTitleColor);
            }
        }

        if (TextUtils.isEmpty(mMainContent)) {
            mTxtMainContent.setVisibility(View.GONE);
        } else {
            mTxtMainContent.setLocalText(mMainContent);
            if (mMainContentColor != Color.WHITE) {
                mTxtMainContent.setTextColor(mMainContentColor);
            }
        }

        if (TextUtils.isEmpty(mSubContent)) {
            mTxtSubContent.setVisibility(View.GONE);
            // The cast assumes the content frame sits inside a FrameLayout; without sub text its
            // bottom margin is halved by integer division, for example 30 becomes 15 and 5 becomes
            // 2.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentFrameLayout.getLayoutParams();
            params.bottomMargin = (int)(params.bottomMargin / 2);
            mContentFrameLayout.setLayoutParams(params);
        } else {
            mTxtSubContent.setLocalText(mSubContent);
            if (mSubContentColor != Color.WHITE) {
                mTxtSubContent.setTextColor(mSubContentColor);
            }
        }

        // With no listener at all the single confirm button is shown and the field becomes true so
        // that tapping it dismisses; Dialog's own back-key flag keeps the Builder's value.
        if (mPositiveListener == null && mNegativeListener == null) {

            // only 1 button means cancelable
            mCancelable = true;

            mLayoutBtn1.setVisibility(View.VISIBLE);
            mLayoutBtn2.setVisibility(View.GONE);
        } else {

            // The positive text goes on both confirm labels because either layout may end up
            // visible; an empty text keeps the localized default.
            if (!TextUtils.isEmpty(mTxtPositive)) {
                mTxtConfirm1.setLocalText(mTxtPositive);
                mTxtConfirm2.setLocalText(mTxtPositive);
            }

            if (!TextUtils.isEmpty(mTxtNegative))
                mTxtCancel2.setLocalText(mTxtNegative);

            // Only a negative listener selects the two-button layout; a negative text without a
            // listener still gives one button.
            if (mNegativeListener != null) {
                mLayoutBtn1.setVisibility(View.GONE);
                mLayoutBtn2.setVisibility(View.VISIBLE);
            } else {
                mLayoutBtn1.setVisibility(View.VISIBLE);
                mLayoutBtn2.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Collects settings on any thread; colors stay 0 until a setter runs, and an unset text hides
     * its view regardless of color.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMainContent;
        private CharSequence mSubContent;
        private boolean mCancelable;
        private CharSequence mTxtPositiveBtn;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mTxtNegativeBtn;
        private DialogInterface.OnClickListener mNegativeListener;
        private int mPositiveButtonColor;
        private int mNegativeButtonColor;
        private int mNegativeButtonBackGround;
        private int mTitleColor;
        private int mMainContentColor;
        private int mSubContentColor;

        public Builder(Context context) {
            mCancelable = true;
            // Default dark cancel background, replaced by setNegativeButtonBackGroundToLight.
            mNegativeButtonBackGround = JR.drawable("joyple_dialog_cancel_btn");
            mContext = context;
        }

        public Builder setTitle(String title) {
            // Passes white so that init leaves the layout color unchanged.
            return setTitle(Color.WHITE, title);
        }

        public Builder setTitle(int color, CharSequence text) {
            mTitleColor = color;
            mTitle = text;
            return this;
        }

        public Builder setMainContent(CharSequence text) {
            return setMainContent(Color.WHITE, text);
        }

        public Builder setMainContent(int color, CharSequence text) {
            mMainContentColor  = color;
            mMainContent = text;
            return this;
        }

        public Builder setSubContent(CharSequence text) {
            return setSubContent(Color.WHITE, text);
        }

        public Builder setSubContent(int color, CharSequence text) {
            mSubContentColor  = color;
            mSubContent = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;

            return this;
        }
        
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            // A null text keeps the localized confirm label.
            return setPositiveButton(null, listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mTxtPositiveBtn = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            return setNegativeButton(null, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mTxtNegativeBtn = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Reuses the confirm button drawable for the cancel button's background.
         */
        public Builder setNegativeButtonBackGroundToLight() {
            mNegativeButtonBackGround = JR.drawable("joyple_dialog_confirm_btn");
            return this;
        }

        /**
         * Blocks the caller until the UI-thread block has built and configured the dialog, then
         * returns that instance.
         */
        public JoypleDialog create() {
            MutexLock lock = MutexLock.CreateLock();
            JoypleUtil.runUIThread(() -> {
                JoypleDialog dialog = new JoypleDialog(mContext);
                // Outside touches never close the dialog, whatever the cancelable setting.
                dialog.setCanceledOnTouchOutside(false);

                dialog.setTitle(mTitleColor, mTitle);
                dialog.setMainContent(mMainContentColor, mMainContent);
                dialog.setSubContent(mSubContentColor, mSubContent);
                // Goes through the overriding setter, so both Dialog's flag and the click field
                // are set.
                dialog.setCancelable(mCancelable);
                dialog.setPositiveListener(mTxtPositiveBtn, mPositiveListener);
                dialog.setNegativeListener(mTxtNegativeBtn, mNegativeListener);
                dialog.setNegativeButtonBackGround(mNegativeButtonBackGround);
                // The dialog is stored before unlock, so getContent after lock returns it and not
                // an empty value.
                lock.setContent(dialog);
                lock.unlock();
            });

            lock.lock();
            return (JoypleDialog)lock.getContent();
        }
    }

}
