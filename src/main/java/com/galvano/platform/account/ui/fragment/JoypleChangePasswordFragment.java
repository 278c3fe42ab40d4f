/*
 * A two-step password change screen, where the same fragment class serves both steps and the
 * `REQUEST_CHANGE_PWD` argument chooses between them. In the first step the account email is shown
 * read-only and the user types the current password, which is checked locally and then with
 * `Profile.requestCheckPassword`. On success a new instance is pushed with the change flag and
 * email set. That second instance collects a new password and its confirmation, checks both, sends
 * `Profile.requestEditPassword`, then logs out, logs in again with the new password, reloads the
 * profile and goes back. Both steps share the text watcher, editor-action, focus and click
 * listeners, which branch on `mbIsRequestChangePwd`.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;
import com.galvano.platform.user.JoypleUserService;

public class JoypleChangePasswordFragment extends BaseFragment {

    private LockableScrollView mScrollView;
    private RelativeLayout mBtnNext;
    private RelativeLayout mBtnDisableNext;
    private LocalTextView mTxtEmailNPwd;
    private LocalTextView mTxtPassword;
    private LocalTextView mTxtEmailNPwdErr;
    private LocalTextView mTxtPasswordErr;
    private BackPressEditText mEditEmailNPwd;
    private BackPressEditText mEditPassword;
    private View mLineEmailNPwd;
    private View mLinePassword;
    /**
     * Account email read from the arguments; in the first step it fills the read-only field, it is
     * passed on to the second step, and the second step uses it for the re-login.
     */
    private String mEmail;
    /**
     * Bundle key for the boolean that selects the second step; when absent, `getBoolean` yields
     * false and the fragment runs the current-password check.
     */
    public static String REQUEST_CHANGE_PWD = "request_change_pwd";
    /**
     * Bundle key for the account email, carried from the first step into the second.
     */
    public static String EMAIL_ACCOUNT = "email_account";
    /**
     * Mode flag read once in `init`; every listener branches on it, so it must be set before any
     * of them can fire.
     */
    private boolean mbIsRequestChangePwd = false;

    public JoypleChangePasswordFragment() {
        fragmentType = FragmentType.JOYPLE_CHANGE_PASSWORD;
        layoutId = JR.layout("fragment_joyple_change_password");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // If the base class produced no root view, the fragment closes itself and returns null
        // before any of the lookups below touch a missing layout.
        if (rootView == null) {
            finish();
            return null;
        }

        mScrollView = rootView.findViewById(JR.id("joyple_change_email_scroll"));
        mTxtEmailNPwd = rootView.findViewById(JR.id("joyple_change_email_n_pwd_text"));
        mTxtEmailNPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
        mTxtPassword = rootView.findViewById(JR.id("joyple_change_password_password_text"));
        mTxtPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));
        mTxtEmailNPwdErr = rootView.findViewById(JR.id("joyple_change_email_n_pwd_error_text"));
        mTxtPasswordErr = rootView.findViewById(JR.id("joyple_change_password_error_text"));
        mEditEmailNPwd = rootView.findViewById(JR.id("joyple_change_email_n_pwd_edit"));
        mEditEmailNPwd.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
        mEditPassword = rootView.findViewById(JR.id("joyple_change_password_edit"));
        mEditPassword.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password"));
        mLineEmailNPwd = rootView.findViewById(JR.id("joyple_change_email_n_pwd_edit_focus_line"));
        mLinePassword = rootView.findViewById(JR.id("joyple_change_password_edit_focus_line"));
        mBtnNext = rootView.findViewById(JR.id("joyple_change_password_next_try_btn"));
        mBtnDisableNext = rootView.findViewById(JR.id("joyple_change_password_next_try_disable_btn"));
        LocalTextView txtNext = rootView.findViewById(JR.id("joyple_change_password_try_btn_text"));
        txtNext.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));

        init();

        return rootView;
    }

    private void init() {
        // Reset errors, focus lines and mode to their defaults first, so that a fragment created
        // without arguments behaves as the first step.
        mTxtEmailNPwdErr.setLocalText("");
        mTxtPasswordErr.setLocalText("");
        mTxtEmailNPwdErr.setVisibilityWithUIThread(View.INVISIBLE);
        mTxtPasswordErr.setVisibilityWithUIThread(View.INVISIBLE);
        mLineEmailNPwd.setVisibility(View.GONE);
        mLinePassword.setVisibility(View.GONE);
        mEmail = "";
        mbIsRequestChangePwd = false;

        if (getArguments() != null) {
            mbIsRequestChangePwd = getArguments().getBoolean(REQUEST_CHANGE_PWD);
            mEmail = getArguments().getString(EMAIL_ACCOUNT);
        }

        // In change mode the first field takes the new password; otherwise it shows the account email read-only
        if(mbIsRequestChangePwd) {
            mTxtEmailNPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_new_password"));
            mTxtPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_comfirm_password"));

            // Masks the first field in change mode; in the check step it keeps the layout's input
            // type because it only displays the email.
            mEditEmailNPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);

            mEditEmailNPwd.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_enter_your_new_password"));
            mEditPassword.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_confirm_your_new_password"));
        }
        else {
            // Making the email field non-focusable means it never shows its focus line and cannot
            // be edited; its text still counts in the watcher, so with an email present the Next
            // button depends only on the password field.
            mEditEmailNPwd.setFocusable(false);
            mEditEmailNPwd.setLocalText(mEmail);
            mEditEmailNPwd.setTextColor(JR.colorData("JoypleGrayText"));
        }

        // Both fields share one listener of each kind, and each listener reads both fields itself
        // rather than relying on the view that fired.
        mEditEmailNPwd.setOnEditorActionListener(mOnEditorActionListener);
        mEditPassword.setOnEditorActionListener(mOnEditorActionListener);

        mEditEmailNPwd.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditPassword.setOnFocusChangeListener(mOnFocusChangeListener);

        mEditEmailNPwd.addTextChangedListener(mEditTextWatcher);
        mEditPassword.addTextChangedListener(mEditTextWatcher);
        mBtnNext.setOnClickListener(mOnClickListener);
        // Next starts disabled and is only re-enabled by the text watcher once both fields hold
        // text.
        mBtnNext.setEnabled(false);
    }

    /**
     * Passes only when `pwd` is non-empty and meets the shared password rule. On failure it shows
     * the invalid-password message in the given error view, clears the given field, focuses it and
     * hides the keyboard. Because of these side effects, the order in which callers chain the
     * checks decides which error the user sees first.
     */
    private boolean isValidatePassword(LocalTextView errTextView, BackPressEditText editText, String pwd){

        if(!TextUtils.isEmpty(pwd) && JoypleUtil.isValidatePassword(pwd)) {
            errTextView.setLocalText("");
            errTextView.setVisibilityWithUIThread(View.INVISIBLE);
            return true;
        }

        errTextView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidpw_label_title"));
        errTextView.setVisibilityWithUIThread(View.VISIBLE);
        editText.setLocalText("");
        editText.requestFocusWithUIThread();
        hideSoftKeyboard(editText);
        return false;
    }

    /**
     * Always reports on the confirm field's error view. An empty confirmation shows the
     * empty-password message and leaves the text alone. A mismatch under exact, case-sensitive
     * `equals` shows the differ message and clears only the confirm field, so the first field
     * keeps the new password.
     */
    private boolean isValidatePwdConfirm(String pwd, String pwdConfirm) {

        if(TextUtils.isEmpty(pwdConfirm)) {
            mTxtPasswordErr.setVisibilityWithUIThread(View.VISIBLE);
            mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
            mEditPassword.requestFocusWithUIThread();
            hideSoftKeyboard(mEditPassword);
            return false;
        }

        if(!pwd.equals(pwdConfirm)) {
            mTxtPasswordErr.setVisibilityWithUIThread(View.VISIBLE);
            mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_login_differpw_label_title"));
            mEditPassword.setLocalText("");
            mEditPassword.requestFocusWithUIThread();
            hideSoftKeyboard(mEditPassword);
            return false;
        }

        mTxtPasswordErr.setLocalText("");
        mTxtPasswordErr.setVisibilityWithUIThread(View.INVISIBLE);
        return true;
    }

    /**
     * Verifies the current password with the server behind a progress overlay that the callback
     * always hides first. On failure the field is cleared and focused; code -114 maps to the
     * differ-password message and any other code to the default error. On success the second step
     * is pushed.
     */
    private void requestCheckPassword(String password) {
        JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

        Profile.requestCheckPassword(getActivity(), password, result -> {
            JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
            if(!result.isSuccess()) {
                mEditPassword.setLocalText("");
                mEditPassword.requestFocusWithUIThread();

                if(result.getErrorCode() == -114) {
                    mTxtPasswordErr.setVisibilityWithUIThread(View.VISIBLE);
                    mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_login_differpw_label_title"));
                }
                else {
                    mTxtPasswordErr.setVisibilityWithUIThread(View.VISIBLE);
                    mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"));
                }
                return;
            }

            // A fresh instance, not a reconfigured one: `init` reads the mode only from arguments.
            // `setFragmentType` replaces the type set in the constructor so the pushed screen
            // carries the confirm type.
            JoypleChangePasswordFragment fragment = new JoypleChangePasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(JoypleChangePasswordFragment.REQUEST_CHANGE_PWD, true);
            bundle.putString(JoypleChangePasswordFragment.EMAIL_ACCOUNT, mEmail);
            fragment.setArguments(bundle);
            fragment.setFragmentType(FragmentType.JOYPLE_CHANGE_PASSWORD_CONFIRM);

            fragmentAware.fragmentSwitch(fragment);
        });
    }

    /**
     * Sends the new password. On failure both fields are cleared, focus returns to the first
     * field, code -124 also shows the invalid-password message under it, and every failure code
     * gets an error toast. On success the steps run strictly nested: logout, then login with the
     * new password, then profile reload, then `back()`.
     */
    private void requestEditPassword(String password) {
        JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

        Profile.requestEditPassword(getActivity(), password, result -> {
            JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
            if(!result.isSuccess()) {
                mEditEmailNPwd.setLocalText("");
                mEditPassword.setLocalText("");
                mEditEmailNPwd.requestFocusWithUIThread();

                if(result.getErrorCode() == -124) {
                    mTxtEmailNPwdErr.setVisibilityWithUIThread(View.VISIBLE);
                    mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidpw_label_title"));

                }
                MessageUtils.showErrorToast(getActivity(), result.getErrorCode());
                return;
            }

            // Re-login with the new password after the change succeeds
            JoypleAuthService.GetInstance().logout(getActivity(), new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    // The logout result is not inspected; login always follows, using `mEmail`
                    // from the arguments and the `password` parameter captured from the enclosing
                    // method.
                    JoypleAuthService.GetInstance().loginWithEmail(getActivity(), mEmail, password,
                        new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
                                // A failed re-login shows a toast and stays on this screen;
                                // `back()` is reached only after a successful login and the
                                // profile request.
                                if(!result.isSuccess()) {
                                    MessageUtils.showErrorToast(getActivity(), result.getErrorCode());
                                    return;
                                }
                                // 로그아웃으로 지워진 프로필을 다시 받아 계정 설정 화면으로 돌아간다
                                JoypleUserService.GetInstance().requestProfile(getActivity(), profileResult -> back());
                            }
                        }
                    );
                }
            });
        });
    }

    /**
     * Only `onTextChanged` does work; the other two callbacks are required by the interface.
     */
    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Next is enabled only while both fields are non-empty, and the disabled-button overlay is
        // shown in the opposite case. For example, lengths 3 and 0 keep Next disabled with the
        // overlay visible; typing one character into the second field (3 and 1) enables Next and
        // hides the overlay.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Guards against `getText` returning null before calling `length` on either field.
            if(mEditEmailNPwd.getText() == null || mEditPassword.getText() == null)
                return;

            if(mEditEmailNPwd.getText().length() > 0 && mEditPassword.getText().length() > 0) {
                mBtnNext.setEnabled(true);
                mBtnDisableNext.setVisibility(View.GONE);
            } else {
                mBtnNext.setEnabled(false);
                mBtnDisableNext.setVisibility(View.VISIBLE);
            }
        }
    };

    private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // The returned boolean tells the IME whether the action was consumed; true keeps the
            // keyboard's default behaviour, such as moving focus or closing, from running.
            boolean result = false;
            String pwd = mEditEmailNPwd.getText().toString();
            String pwdConfirm = mEditPassword.getText().toString();

            switch (actionId)
            {
                // On Next, only the field being left is checked: the new password in change mode,
                // the password field in check mode. An invalid entry returns true so focus stays
                // on the cleared field.
                case EditorInfo.IME_ACTION_NEXT:
                {
                    if(mbIsRequestChangePwd)
                        result = !isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, pwd);
                    else
                        result = !isValidatePassword(mTxtPasswordErr, mEditPassword, pwdConfirm);
                }
                break;

                // On Done in change mode, `&&` short-circuits, so checks stop at the first
                // failure: new password format, then confirm format, then match. Only that
                // failure's message appears, and the request is sent only when all three pass.
                case EditorInfo.IME_ACTION_DONE:
                {
                    if(mbIsRequestChangePwd) {
                        result = isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, pwd) &&
                            isValidatePassword(mTxtPasswordErr, mEditPassword, pwdConfirm) &&
                            isValidatePwdConfirm(pwd, pwdConfirm);

                        if(result) {
                            requestEditPassword(pwdConfirm);
                            result = false;
                        }
                        else
                            result = true;
                    }
                    else {
                        // The check step validates only the password field, since the first field
                        // holds the read-only email.
                        result = isValidatePassword(mTxtPasswordErr, mEditPassword, pwdConfirm);
                        if(result) {
                            requestCheckPassword(pwdConfirm);
                            result = false;
                        }
                        else
                            result = true;
                    }
                }
                break;
            }
            return result;
        }
    };

    /**
     * Shows a field's underline while it has focus and hides it on blur; the views are told apart
     * by id.
     */
    private final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Scrolling is re-enabled on every focus change in either field.
            mScrollView.setScrollingEnabled(true);
            int id = v.getId();
            int viewState = (hasFocus)? View.VISIBLE : View.GONE;

            if (id == mEditEmailNPwd.getId())
                mLineEmailNPwd.setVisibility(viewState);
            else if(id == mEditPassword.getId())
                mLinePassword.setVisibility(viewState);
        }
    };

    /**
     * The button does the same work as Done but, in change mode, checks the match first, so a
     * mismatch is reported under the confirm field before either field's format is checked.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both fields are read as typed at click time; Next can only be clicked after the
            // watcher has seen both non-empty.
            String pwd = mEditEmailNPwd.getText().toString();
            String pwdConfirm = mEditPassword.getText().toString();

            if(mbIsRequestChangePwd) {
                if(isValidatePwdConfirm(pwd, pwdConfirm) &&
                    isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, pwd) &&
                    isValidatePassword(mTxtPasswordErr, mEditPassword, pwdConfirm))
                    requestEditPassword(pwdConfirm);

            }
            else {
                if(!isValidatePassword(mTxtPasswordErr, mEditPassword, pwdConfirm))
                    return;
                requestCheckPassword(pwdConfirm);
            }
        }
    };
}
