/*
 * Collects an email, password and password confirmation, then either creates a new account or adds
 * an email login to an existing one. onCreateView looks up and localizes the views, and init
 * attaches one shared text watcher, one editor-action listener and one focus listener to all three
 * inputs. The watcher enables the next button only while every field is non-empty. The button and
 * the keyboard's Done action both go through runFailRegisterAccount, which validates the fields in
 * order and then sends a join or an enroll request. Server callbacks clear the fields on failure
 * and show a duplicate-email message or an error toast; on success they close the screen or call
 * fragmentPushBack.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;
import com.galvano.platform.user.JoypleUserService;

public class JoypleRegisterNEnrollFragment extends BaseFragment {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleRegisterNEnrollFragment.class);

    /**
     * Read only on the enroll path: JOYPLE_ACCOUNT_SETTING, the default, leads to
     * fragmentAware.fragmentPushBack() after success, and any other value leads to
     * finishWithSuccess().
     */
    private FragmentType mMainFragmentType = FragmentType.JOYPLE_ACCOUNT_SETTING;

    private LocalTextView mTxtEmail;
    private LocalTextView mTxtEmailErr;
    private LocalTextView mTxtEmailPwd;
    private LocalTextView mTxtEmailPwdErr;
    private LocalTextView mTxtEmailPwdConfirm;
    private LocalTextView mTxtEmailPwdConfirmErr;
    private BackPressEditText mEditEmail;
    private BackPressEditText mEditPwd;
    private BackPressEditText mEditPwdConfirm;
    private View mLineEmailNPwd;
    private View mLinePassword;
    private View mLineConfirm;

    /**
     * mBtnRegister receives clicks, and mBtnDisableRegister is shown while any field is empty; the
     * text watcher always toggles the two together.
     */
    private RelativeLayout mBtnRegister;
    private RelativeLayout mBtnDisableRegister;

    private LockableScrollView mScrollView;

    /**
     * fragmentType is set to JOYPLE_REGISTER here, and runFailRegisterAccount checks it to choose
     * the join request over the enroll request.
     */
    public JoypleRegisterNEnrollFragment() {
        super();
        fragmentType = FragmentType.JOYPLE_REGISTER;
        layoutId = JR.layout("fragment_joyple_register_n_enroll");
    }

    /**
     * Only affects where requestAddEmailAccount navigates after a successful enroll and profile
     * refresh, so it must be set before that callback runs.
     */
    public void setMainFragmentType(FragmentType fragmentType) {
        this.mMainFragmentType = fragmentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // When the base class produced no rootView, the fragment finishes and returns null, so
        // none of the findViewById calls below run against a null root.
        if (rootView == null) {
            finish();
            return null;
        }

        mScrollView = (LockableScrollView) rootView.findViewById(JR.id("joyple_register_scroll"));

        mEditEmail = (BackPressEditText) rootView.findViewById(JR.id("joyple_register_email_edit"));
        mEditEmail.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));

        mEditPwd = (BackPressEditText) rootView.findViewById(JR.id("joyple_register_password_edit"));
        mEditPwd.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password"));

        mEditPwdConfirm = (BackPressEditText) rootView.findViewById(JR.id("joyple_register_confirm_password_edit"));
        mEditPwdConfirm.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password_again"));

        mTxtEmail = (LocalTextView)rootView.findViewById(JR.id("joyple_register_account_text"));
        mTxtEmail.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));

        mTxtEmailPwd = (LocalTextView)rootView.findViewById(JR.id("joyple_register_password_text"));
        mTxtEmailPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));

        mTxtEmailPwdConfirm = (LocalTextView)rootView.findViewById(JR.id("joyple_register_confirm_password_text"));
        mTxtEmailPwdConfirm.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_comfirm_password"));

        mTxtEmailErr = (LocalTextView)rootView.findViewById(JR.id("joyple_register_email_error_text"));
        mTxtEmailPwdErr = (LocalTextView)rootView.findViewById(JR.id("joyple_register_password_error_text"));
        mTxtEmailPwdConfirmErr = (LocalTextView)rootView.findViewById(JR.id("joyple_register_confirm_password_error_text"));

        mLineEmailNPwd = rootView.findViewById(JR.id("joyple_register_email_edit_focus_line"));
        mLinePassword = rootView.findViewById(JR.id("joyple_register_password_edit_focus_line"));
        mLineConfirm = rootView.findViewById(JR.id("joyple_register_confirm_password_edit_focus_line"));

        LocalTextView btnTextView = (LocalTextView) rootView.findViewById(JR.id("joyple_register_try_btn_text"));
        btnTextView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));

        mBtnRegister = (RelativeLayout) rootView.findViewById(JR.id("joyple_register_try_btn"));
        mBtnDisableRegister = (RelativeLayout) rootView.findViewById(JR.id("joyple_register_try_disable_btn"));
        // init dereferences every view field, so it has to run after all the lookups above.
        init();

        return rootView;
    }

    private void init() {

        // The focus lines start hidden and are shown only by onFocusChangeListener for the field
        // that has focus.
        mLineEmailNPwd.setVisibility(View.GONE);
        mLinePassword.setVisibility(View.GONE);
        mLineConfirm.setVisibility(View.GONE);

        mTxtEmailErr.setLocalText("");
        mTxtEmailPwdErr.setLocalText("");
        mTxtEmailPwdConfirmErr.setLocalText("");

        // INVISIBLE rather than GONE keeps the error labels' space reserved, so showing an error
        // later does not shift the layout.
        mTxtEmailErr.setVisibilityWithUIThread(View.INVISIBLE);
        mTxtEmailPwdErr.setVisibilityWithUIThread(View.INVISIBLE);
        mTxtEmailPwdConfirmErr.setVisibilityWithUIThread(View.INVISIBLE);

        // All three fields share each listener instance; each listener tells the source apart by
        // comparing view ids.
        mEditEmail.setOnEditorActionListener(onEditorActionListener);
        mEditPwd.setOnEditorActionListener(onEditorActionListener);
        mEditPwdConfirm.setOnEditorActionListener(onEditorActionListener);

        mEditEmail.setOnFocusChangeListener(onFocusChangeListener);
        mEditPwd.setOnFocusChangeListener(onFocusChangeListener);
        mEditPwdConfirm.setOnFocusChangeListener(onFocusChangeListener);

        mEditEmail.addTextChangedListener(onEditorWatcher);
        mEditPwd.addTextChangedListener(onEditorWatcher);
        mEditPwdConfirm.addTextChangedListener(onEditorWatcher);

        mBtnRegister.setOnClickListener(view ->  {
            runFailRegisterAccount();
        });
        // The button starts disabled and is enabled only by the text watcher, which runs on text
        // changes, so it stays disabled until the user types.
        mBtnRegister.setEnabled(false);
    }

    /**
     * Rereads all three fields on every change instead of only the edited text, so an edit in any
     * field re-evaluates the whole condition. Example: email "a", password "b", confirm "" keeps
     * the button disabled with the overlay visible; typing "c" into confirm enables it and hides
     * the overlay.
     */
    private final TextWatcher onEditorWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable emailEditable = mEditEmail.getText();
            Editable pwdEditable = mEditPwd.getText();
            Editable confirmEditable = mEditPwdConfirm.getText();

            // Returns early without touching the button when any field has no Editable.
            if(emailEditable == null || pwdEditable == null || confirmEditable == null) {
                return;
            }

            String email = emailEditable.toString();
            String password = pwdEditable.toString();
            String confirm = confirmEditable.toString();

            if((email.length() > 0) && (password.length() > 0) && (confirm.length() > 0) ) {
                mBtnRegister.setEnabled(true);
                mBtnDisableRegister.setVisibility(View.GONE);
            } else {
                mBtnRegister.setEnabled(false);
                mBtnDisableRegister.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Returning true consumes the IME action, which stops Android's default step to the next field
     * or closing of the keyboard. After a failed validation, focus therefore stays where the
     * validator put it. Returning false lets the default behavior proceed.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView editTestView, int actionId, KeyEvent event) {
            JoypleLogger.d(TAG + "test EditTestView : " + editTestView.getId());
            boolean isNextAction = false;
            int id = editTestView.getId();

            switch(actionId) {
                // Next on the email field checks only the email, and Next on the password field
                // checks only the password. Any other field, including confirm, is not checked and
                // returns false.
                case EditorInfo.IME_ACTION_NEXT:
                    isNextAction = false;
                    if(id == mEditEmail.getId()) {
                        isNextAction = isFailValidateEmail(editTestView.getText().toString());
                    } else if(id == mEditPwd.getId()) {
                        isNextAction = isFailValidatePwd(editTestView.getText().toString());
                    }
                    break;
                // Only Done on the confirm field submits. Done on the other fields returns false
                // without validating.
                case EditorInfo.IME_ACTION_DONE:
                    isNextAction = false;
                    if(id == mEditPwdConfirm.getId()) {
                        isNextAction = runFailRegisterAccount();
                    }
                    break;
            }
            return isNextAction;
        }
    };

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Scrolling is re-enabled on every focus gain or loss, whatever its state was before.
            mScrollView.setScrollingEnabled(true);
            int id = v.getId();
            // The focused field shows its underline and an orange label; a field losing focus
            // hides the line and turns its label gray.
            int lineVisible = hasFocus ? View.VISIBLE : View.GONE;

            String colorDataString = hasFocus ? "JoypleOrangeText" : "JoypleGrayText";
            int textColorValue = JR.colorData(colorDataString);

            if(id == mEditEmail.getId()) {
                mLineEmailNPwd.setVisibility(lineVisible);
                mTxtEmail.setTextColor(textColorValue);
            }
            else if(id == mEditPwd.getId()) {
                mLinePassword.setVisibility(lineVisible);
                mTxtEmailPwd.setTextColor(textColorValue);
            }
            else if(id == mEditPwdConfirm.getId()) {
                mLineConfirm.setVisibility(lineVisible);
                mTxtEmailPwdConfirm.setTextColor(textColorValue);
            }
        }
    };

    /**
     * Returns true when a validation failed and its error is already shown, and false once a
     * request has been sent. The click handler ignores the result, and the editor-action listener
     * returns it to the IME.
     */
    private boolean runFailRegisterAccount() {
        String userEmail = mEditEmail.getText().toString();
        String userPwd = mEditPwd.getText().toString();
        String userPwdConf = mEditPwdConfirm.getText().toString();

        // Validate email, password and confirmation in order, stopping at the first failure
        boolean result = isFailValidateEmail(userEmail) ? true : isFailValidatePwd(userPwd) ? true : isFailValidatePwdConfirm(userPwd, userPwdConf);

        if (result) {
            return true;
        } else {
            // userPwdConf is passed as the password; it equals userPwd at this point because the
            // confirmation check passed.
            if( fragmentType == FragmentType.JOYPLE_REGISTER ) {
                requestJoin( userEmail, userPwdConf );
            } else {
                requestAddEmailAccount( userEmail, userPwdConf );
            }
            return false;
        }
    }

    /**
     * Each validator follows the same pattern. On failure it shows a localized message, clears the
     * field, refocuses it, hides the keyboard and returns true. On success it clears its own error
     * label. Because runFailRegisterAccount stops at the first failure, the labels of later fields
     * keep whatever state they had.
     */
    private boolean isFailValidateEmail( String userEmail ) {
        if ( JoypleUtil.isValidateEmailAddress( userEmail ) == false ) {
            mTxtEmailErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
            mTxtEmailErr.setVisibilityWithUIThread(View.VISIBLE);
            mEditEmail.setLocalText("");
            mEditEmail.requestFocusWithUIThread();
            hideSoftKeyboard( mTxtEmailErr );
            return true;
        }
        mTxtEmailErr.setLocalText("");
        mTxtEmailErr.setVisibilityWithUIThread(View.INVISIBLE);
        return false;
    }

    private boolean isFailValidatePwd( String userPwd ) {
        if( JoypleUtil.isValidatePassword( userPwd ) == false ) {
            mTxtEmailPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidpw_label_title"));
            mTxtEmailPwdErr.setVisibilityWithUIThread(View.VISIBLE);
            mEditPwd.setLocalText("");
            mEditPwd.requestFocusWithUIThread();
            hideSoftKeyboard( mTxtEmailPwdErr );
            return true;
        }
        mTxtEmailPwdErr.setLocalText("");
        mTxtEmailPwdErr.setVisibilityWithUIThread(View.INVISIBLE);
        return false;
    }

    private boolean isFailValidatePwdConfirm( String userPwd, String confirmPwd ) {
        // Exact, case-sensitive comparison: "Abc1" and "abc1" fail here and clear the confirm
        // field.
        if( userPwd.equals( confirmPwd ) == false ) {
            mTxtEmailPwdConfirmErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_login_differpw_label_title"));
            mTxtEmailPwdConfirmErr.setVisibilityWithUIThread(View.VISIBLE);
            mEditPwdConfirm.setLocalText("");
            mEditPwdConfirm.requestFocusWithUIThread();
            hideSoftKeyboard( mTxtEmailPwdConfirmErr );
            return true;
        }
        mTxtEmailPwdConfirmErr.setLocalText("");
        mTxtEmailPwdConfirmErr.setVisibilityWithUIThread(View.INVISIBLE);
        return false;
    }

    /**
     * Used after a failed server request, so the user must retype all three fields; focus and the
     * keyboard go to the email field.
     */
    private void initAccountsField() {
        mEditEmail.setLocalText("");
        mEditPwd.setLocalText("");
        mEditPwdConfirm.setLocalText("");
        mEditEmail.requestFocusWithUIThread();
        showSoftkeyboard( mEditEmail );
    }

    /**
     * The EULA-ignore flag is saved, forced to true for the join call, and restored in the
     * callback on both success and failure. The progress indicator is hidden first so it never
     * outlives the request.
     */
    private void requestJoin( String userEmail, String userPwd) {
        JoypleLoadingManager.GetInstance().showProgress( getActivity(), true );
        boolean isIgnoreEula = JoypleGameInfoManager.GetInstance().isIgnoreEula();
        if ( !isIgnoreEula ) {
            JoypleGameInfoManager.GetInstance().setIgnoreEula( true );
        }
        JoypleAuthService.GetInstance().loginWithJoin(getActivity(), userEmail, userPwd, result -> {
            JoypleLoadingManager.GetInstance().hideProgress( getActivity(), true );
            JoypleGameInfoManager.GetInstance().setIgnoreEula( isIgnoreEula );
            if( !result.isSuccess() ) {
                setMainVisibility(View.VISIBLE);
                JoypleLogger.i(TAG + "callJoinAPI() - onException:%s", result.getErrorMessage());
                // Runs before the error switch, so the duplicate-email label set below is not
                // wiped by the field reset.
                initAccountsField();

                switch (result.getErrorCode()) {
                    // duplicate e-mail on join
                    case -113:
                        mTxtEmailErr.setLocalText( LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
                        mTxtEmailErr.setVisibilityWithUIThread(View.VISIBLE);
                        break;
                    // Any other error code, including unknown ones, shows a generic toast that
                    // carries the numeric code.
                    default:
                        MessageUtils.showErrorToast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("alert_enroll_unknown_label_title"), result.getErrorCode());
                        break;
                }
            } else {
                finishWithSuccess();
            }
        });
    }

    /**
     * On success a profile refresh follows before any navigation, so the progress indicator stays
     * visible across both requests. It is hidden only in the failure branch or in the profile
     * callback.
     */
    private void requestAddEmailAccount( String email, String password ) {
        JoypleLoadingManager.GetInstance().showProgress( getActivity(), true );
        Profile.requestEnrollAccount(getActivity(), email, password, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if( !result.isSuccess() ) {
                    JoypleLoadingManager.GetInstance().hideProgress( getActivity(), true );
                    initAccountsField();

                    switch (result.getErrorCode()) {
                        // duplicate e-mail on enroll
                        case -137:
                            mTxtEmailErr.setLocalText( LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
                            mTxtEmailErr.setVisibilityWithUIThread(View.VISIBLE);
                            break;
                        default:
                            MessageUtils.showErrorToast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("alert_enroll_unknown_label_title"), result.getErrorCode());
                            break;
                    }
                } else {
                    JoypleUserService.GetInstance().requestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
                        @Override
                        public void onResult(JoypleResult<JoypleProfile> result) {
                            JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

                            // If the profile request fails, the progress is hidden and nothing
                            // else happens: no navigation and no message, and the fields keep
                            // their text.
                            if( !result.isSuccess() ) {
                                return;
                            }

                            if ( mMainFragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING ) {
                                fragmentAware.fragmentPushBack();
                            } else {
                                finishWithSuccess();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Both success paths end here. The result code is set only while an activity is still
     * attached, and finish() runs either way.
     */
    private void finishWithSuccess() {
        FragmentActivity rootActivity = getActivity();
        if(rootActivity != null) {
            rootActivity.setResult(15011);
        }
        finish();
    }
}
