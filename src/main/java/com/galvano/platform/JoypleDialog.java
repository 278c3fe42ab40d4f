/*
 * Builds and shows an alert dialog with an optional title, main text and sub text, and either a
 * single confirm button or a confirm/cancel pair. Builder gathers the settings, and create() hands
 * them to the dialog through its private setters. onCreate() then inflates the layout by resource
 * name through JR and fills in localized default button labels, after which init() applies the
 * stored text, colors and button layout. All three buttons share one click listener, which may
 * dismiss the dialog and then reports the tap to the matching callback. show() casts the context
 * to Activity, so the Builder must be given an Activity.
 */
package com.galvano.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.android.database.LanguageDataAdapter;

public class JoypleDialog extends Dialog {
    private Context _context;
    private boolean _cancelable;
    private int _viewCancel2BackgroundResource;
    private CharSequence _txtPositive, _txtNegative;
    private DialogInterface.OnClickListener _positiveListener, _negativeListener;
    private RelativeLayout _layoutBtn1, _layoutBtn2, _btnConfirm1, _btnConfirm2, _btnCancel2;
    private TextView _txtConfirm1, _txtConfirm2, _txtCancel2, _txtTitle, _txtMainContent, _txtSubContent;
    private View _viewCancel2;
    private CharSequence _title, _mainContent, _subContent;
    private int _titleColor, _mainContentColor, _subContentColor;

    /**
     * The cancel button is recognized by comparing view ids, and any other button counts as
     * positive. The dialog dismisses itself before the callback only when _cancelable is true;
     * otherwise it stays open and the callback must close it. The negative callback receives 0 and
     * the positive callback receives 1.
     */
    private View.OnClickListener onClickListener = view -> {
        if (_cancelable) {
            dismiss();
        }
        if (view.getId() == _btnCancel2.getId()) {
            if (_negativeListener != null) {
                _negativeListener.onClick(JoypleDialog.this, 0);
            }
        } else {
            if (_positiveListener != null) {
                _positiveListener.onClick(JoypleDialog.this, 1);
            }
        }
    };

    /**
     * This constructor is private, so a dialog is only made through Builder.create(), which fills
     * every field before onCreate runs.
     */
    private JoypleDialog(Context context) {
        super(context);
        _context = context;
    }

    private void setTitle(@ColorInt int titleColor, CharSequence title) {
        _titleColor = titleColor;
        _title = title;
    }

    private void setMainContent(@ColorInt int mainContentColor, CharSequence mainContent) {
        _mainContentColor = mainContentColor;
        _mainContent = mainContent;
    }

    private void setSubContent(@ColorInt int subContentColor, CharSequence subContent) {
        _subContentColor = subContentColor;
        _subContent = subContent;
    }

    /**
     * The flag is kept here as well because the shared click listener reads _cancelable to decide
     * whether a button tap dismisses. The super call controls the back-button behavior.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        _cancelable = cancelable;
    }

    private void setPositiveListener(CharSequence text, DialogInterface.OnClickListener listener) {
        _txtPositive = text;
        _positiveListener = listener;
    }

    private void setNegativeListener(CharSequence text, DialogInterface.OnClickListener listener) {
        _txtNegative = text;
        _negativeListener = listener;
    }

    private void setNegativeButtonBackGround(int resId) {
        _viewCancel2BackgroundResource = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window is marked non-focusable before content is set; show() repeats this and clears
        // the flag later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setContentView(JR.layout("joyple_dialog"));

        _layoutBtn1 = findViewById(JR.id("joyple_dialog_confirm_1_layout"));
        _layoutBtn2 = findViewById(JR.id("joyple_dialog_confirm_2_layout"));

        _btnConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_btn"));
        _btnConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_btn"));
        _btnCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_btn"));

        _txtConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_text"));
        // These localized labels are only defaults. init() runs afterwards and replaces them when
        // the Builder gave custom button text, so this order must be kept.
        _txtConfirm1.setText(LanguageDataAdapter.getInstance().getLocalizeString("ui_common_confirm_btn_title"));

        _txtConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_text"));
        _txtConfirm2.setText(LanguageDataAdapter.getInstance().getLocalizeString("ui_common_confirm_btn_title"));

        _txtCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_text"));
        _txtCancel2.setText(LanguageDataAdapter.getInstance().getLocalizeString("ui_common_cancel_btn_title"));

        _viewCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_bg"));
        // The resource id comes from the Builder, which is either the default cancel drawable or
        // the confirm drawable after setNegativeButtonBackGroundToLight().
        _viewCancel2.setBackgroundResource(_viewCancel2BackgroundResource);

        _txtTitle = findViewById(JR.id("joyple_dialog_title_txt"));
        _txtMainContent = findViewById(JR.id("joyple_dialog_main_content_txt"));
        _txtSubContent = findViewById(JR.id("joyple_dialog_sub_content_txt"));

        // init() dereferences every view found above, so it must run last.
        init();
    }

    @Override
    public void show() {
        // The window is added without input focus, then the activity's decor system UI visibility
        // flags are copied onto the dialog's decor view. Only after that is focus allowed again,
        // so the dialog takes on the activity's system UI state before it becomes interactive.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        int visbility = ((Activity) _context).getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(visbility);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void init() {
        _btnConfirm1.setOnClickListener(onClickListener);
        _btnConfirm2.setOnClickListener(onClickListener);
        _btnCancel2.setOnClickListener(onClickListener);

        // An empty or null title uses INVISIBLE so its space is kept, while the two content views
        // below use GONE and collapse. A color of -1 means the layout's own text color is kept; as
        // a ColorInt, -1 is opaque white, so this value cannot apply that color.
        if (TextUtils.isEmpty(_title)) {
            _txtTitle.setVisibility(View.INVISIBLE);
        } else {
            _txtTitle.setText(_title);
            if (_titleColor != -1) {
                _txtTitle.setTextColor(_titleColor);
            }
        }

        if (TextUtils.isEmpty(_mainContent)) {
            _txtMainContent.setVisibility(View.GONE);
        } else {
            _txtMainContent.setText(_mainContent);
            if (_mainContentColor != -1) {
                _txtMainContent.setTextColor(_mainContentColor);
            }
        }

        if (TextUtils.isEmpty(_subContent)) {
            _txtSubContent.setVisibility(View.GONE);
        } else {
            _txtSubContent.setText(_subContent);
            if (_subContentColor != -1) {
                _txtSubContent.setTextColor(_subContentColor);
            }
        }

        // There are three cases. With no callbacks, one confirm button is shown and _cancelable is
        // forced true so the tap still closes the dialog. With only a positive callback, one
        // confirm button is shown. With a negative callback, with or without a positive one, the
        // two-button row is shown; for example, setNegativeButton alone gives a confirm button
        // that calls nothing.
        if (_positiveListener == null && _negativeListener == null) {
            _cancelable = true;
            _layoutBtn1.setVisibility(View.VISIBLE);
            _layoutBtn2.setVisibility(View.GONE);
        } else {
            // The same text goes to both confirm labels because init() has not yet chosen which
            // row is visible. Null or empty text leaves the localized default.
            if (!TextUtils.isEmpty(_txtPositive)) {
                _txtConfirm1.setText(_txtPositive);
                _txtConfirm2.setText(_txtPositive);
            }
            if (!TextUtils.isEmpty(_txtNegative)) {
                _txtCancel2.setText(_txtNegative);
            }

            if (_negativeListener == null) {
                _layoutBtn1.setVisibility(View.VISIBLE);
                _layoutBtn2.setVisibility(View.GONE);
            } else {
                _layoutBtn1.setVisibility(View.GONE);
                _layoutBtn2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Collects dialog settings with chained setters; nothing is built until create().
     */
    public static class Builder {
        private Context _context;
        private int _positiveButtonColor;
        private int _negativeButtonColor;
        private int _negativeButtonBackGround;
        private int _titleColor;
        private int _mainContentColor;
        private int _subContentColor;
        private CharSequence _title;
        private CharSequence _mainContent;
        private CharSequence _subContent;
        private CharSequence _txtPositiveBtn;
        private CharSequence _txtNegativeBtn;
        private DialogInterface.OnClickListener _positiveListener;
        private DialogInterface.OnClickListener _negativeListener;
        /**
         * Defaults to true, so button taps dismiss the dialog unless the caller opts out.
         */
        private boolean _cancelable = true;

        public Builder(Context context) {
            // The negative button gets the cancel-style drawable unless
            // setNegativeButtonBackGroundToLight() swaps it.
            _negativeButtonBackGround = JR.drawable("joyple_dialog_cancel_btn");
            _context = context;
        }

        public JoypleDialog.Builder setTitle(String title) {
            // -1 is the value init() treats as "keep the layout color".
            return setTitle(-1, title);
        }

        public JoypleDialog.Builder setTitle(@ColorInt int titleColor, CharSequence title) {
            _titleColor = titleColor;
            _title = title;
            return this;
        }

        public Builder setMainContent(CharSequence mainContent) {
            return setMainContent(-1, mainContent);
        }

        public Builder setMainContent(@ColorInt int mainContentColor, CharSequence mainContent) {
            _mainContentColor = mainContentColor;
            _mainContent = mainContent;
            return this;
        }

        public Builder setSubContent(CharSequence subContent) {
            return setSubContent(-1, subContent);
        }

        public Builder setSubContent(@ColorInt int subContentColor, CharSequence subContent) {
            _subContentColor = subContentColor;
            _subContent = subContent;
            return this;
        }

        public JoypleDialog.Builder setCancelable(boolean cancelable) {
            _cancelable = cancelable;
            return this;
        }

        public JoypleDialog.Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            // A null label makes init() keep the localized confirm text.
            return setPositiveButton(null, listener);
        }

        public JoypleDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _txtPositiveBtn = text;
            _positiveListener = listener;
            return this;
        }

        public JoypleDialog.Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            // A null label makes init() keep the localized cancel text.
            return setNegativeButton(null, listener);
        }

        public JoypleDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _txtNegativeBtn = text;
            _negativeListener = listener;
            return this;
        }

        public JoypleDialog.Builder setNegativeButtonBackGroundToLight() {
            _negativeButtonBackGround = JR.drawable("joyple_dialog_confirm_btn");
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings, so one Builder can produce
         * several dialogs.
         */
        public JoypleDialog create() {
            JoypleDialog dialog = new JoypleDialog(_context);
            // Taps outside the dialog never close it, while setCancelable below still governs the
            // back button and button-driven dismissal.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(_titleColor, _title);
            dialog.setMainContent(_mainContentColor, _mainContent);
            dialog.setSubContent(_subContentColor, _subContent);
            dialog.setCancelable(_cancelable);
            dialog.setPositiveListener(_txtPositiveBtn, _positiveListener);
            dialog.setNegativeListener(_txtNegativeBtn, _negativeListener);
            dialog.setNegativeButtonBackGround(_negativeButtonBackGround);
            return dialog;
        }
    }
}
