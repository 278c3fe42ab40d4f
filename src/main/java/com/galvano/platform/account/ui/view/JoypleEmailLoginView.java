/*
 * Wires an email and password login form onto a view that already exists: init looks up each
 * widget by resource name, fills labels and hints with localized strings, pre-fills the stored
 * email and attaches the shared listeners. The login button turns on when either field has text. A
 * login reaches the JoypleEmailLisener through result only after both validators pass, and the
 * register and forgot-password buttons are reported through its onClick. The validators and
 * setResultInfo show error messages and reset fields on these same widgets. init must run before
 * onClickEmail, setResultInfo or any listener, because every widget field starts null.
 */
package com.galvano.platform.account.ui.view;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.account.ui.common.JoypleActivity;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleEmailLoginView {
    /**
     * Events sent to JoypleEmailLisener.onClick: REGISTER_N_ENROLL from the register button,
     * FIND_EMAIL from the forgot-password button.
     */
    public enum JoypleEmailClickEvent {REGISTER_N_ENROLL, FIND_EMAIL}

    /**
     * The activity must be a JoypleActivity, or the cast throws ClassCastException; it provides
     * the keyboard show and hide calls used below. The listener is not checked for null, and every
     * button and editor path calls it.
     */
    public JoypleEmailLoginView(Activity activity, JoypleEmailLisener lisener) {
        mMainActivity = (JoypleActivity) activity;
        mJoypleEmailLisener = lisener;
    }

    public void init(View v) {
        mLayoutEmailContext = (RelativeLayout) v.findViewById(JR.id("joyple_email_contents_area"));

        mBtnRegister = (RelativeLayout) v.findViewById(JR.id("joyple_email_register_btn"));
        mBtnFindPassword = (RelativeLayout) v.findViewById(JR.id("joyple_email_forgot_password_btn"));
        mBtnLogin = (RelativeLayout) v.findViewById(JR.id("joyple_email_login_try_btn"));
        mBtnDisableLogin = (RelativeLayout) v.findViewById(JR.id("joyple_email_login_try_disable_btn"));

        LocalTextView tvLoginText = (LocalTextView) v.findViewById(JR.id("joyple_email_login_try_text"));
        tvLoginText.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_login_login_top_title"));
        
        mEditEmail = (BackPressEditText) v.findViewById(JR.id("joyple_email_account_edit"));
        mEditEmail.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
        
        mEditPassword = (BackPressEditText) v.findViewById(JR.id("joyple_email_password_edit"));
        mEditPassword.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password"));
        
        mTxtRegister = (LocalTextView) v.findViewById(JR.id("joyple_email_register_text"));
        mTxtRegister.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_with_email"));
        
        mTxtFindPassword = (LocalTextView) v.findViewById(JR.id("joyple_email_forgot_password_text"));
        mTxtFindPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword"));

        mTxtEmailError = (LocalTextView) v.findViewById(JR.id("joyple_email_account_error_text"));
        mTxtEmailPasswordError = (LocalTextView) v.findViewById(JR.id("joyple_email_password_error_text"));
        mTxtEmail = (LocalTextView) v.findViewById(JR.id("joyple_email_account_text"));
        mTxtEmail.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
        mTxtPassword = (LocalTextView) v.findViewById(JR.id("joyple_email_password_text"));
        mTxtPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));

        mLineEmail = (View) v.findViewById(JR.id("joyple_email_account_edit_focus_line"));
        mLinePassword = (View) v.findViewById(JR.id("joyple_email_password_edit_focus_line"));
        mLineEmail.setVisibility(View.GONE);
        mLinePassword.setVisibility(View.GONE);

        // Re-applies the remembered visibility, so if init runs again after onClickEmail the form
        // opens already shown instead of hidden.
        mLayoutEmailContext.setVisibility(mEmailVisible);

        mTxtEmailError.setLocalText("");
        mTxtEmailPasswordError.setLocalText("");

        // The underline is built from the text set a few lines above, so this must stay after the
        // localized label is assigned; spanning 0 to length underlines the whole label.
        SpannableString content = new SpannableString(mTxtRegister.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTxtRegister.setLocalText(content);

        SpannableString content2 = new SpannableString(mTxtFindPassword.getText());
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        mTxtFindPassword.setLocalText(content2);

        mTxtEmailError.setVisibility(View.INVISIBLE);
        mTxtEmailPasswordError.setVisibility(View.INVISIBLE);
        mEditEmail.setLocalText(JoypleSharedPreferenceManager.getLoginEmail(mMainActivity));


        mBtnRegister.setOnClickListener(onClickListener);
        mBtnFindPassword.setOnClickListener(onClickListener);
        // The touch listeners only recolor the labels and return false, so the click listener on
        // the same buttons still fires.
        mBtnRegister.setOnTouchListener(onTouchListener);
        mBtnFindPassword.setOnTouchListener(onTouchListener);
        mBtnLogin.setOnClickListener(onClickListener);
        // Starts disabled; the text watchers below enable it as soon as either field has text.
        mBtnLogin.setEnabled(false);

        mEditEmail.setOnEditorActionListener(onEditorActionListener);
        mEditPassword.setOnEditorActionListener(onEditorActionListener);

        mEditEmail.setOnFocusChangeListener(onFocusChangeListener);
        mEditPassword.setOnFocusChangeListener(onFocusChangeListener);

        // Enables login when this field is non-empty, or when it is empty but the password is not;
        // only both fields empty disables it. For example, clearing the email while the password
        // holds "abc" keeps the button enabled, and the validators catch the empty email on click.
        mEditEmail.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if(TextUtils.isEmpty(s.toString())){
                    if ((mEditPassword.getText().toString()).isEmpty()) {
                        mBtnLogin.setEnabled(false);
                        mBtnDisableLogin.setVisibility(View.VISIBLE);
                    } else {
                        mBtnLogin.setEnabled(true);
                        mBtnDisableLogin.setVisibility(View.GONE);
                    }
                } else {
                    mBtnLogin.setEnabled(true);
                    mBtnDisableLogin.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mirrors the email watcher with the roles swapped, so the button state depends on both
        // fields whichever one changed.
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(TextUtils.isEmpty(s.toString())){
                    if ((mEditEmail.getText().toString()).length() == 0) {
                        mBtnLogin.setEnabled(false);
                        mBtnDisableLogin.setVisibility(View.VISIBLE);
                    } else {
                        mBtnLogin.setEnabled(true);
                        mBtnDisableLogin.setVisibility(View.GONE);
                    }
                } else {
                    mBtnLogin.setEnabled(true);
                    mBtnDisableLogin.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Records VISIBLE in mEmailVisible before showing the layout, so a later init keeps the form
     * open; focus is requested before the activity is asked to show the keyboard for the email
     * field.
     */
    public void onClickEmail() {
        mEmailVisible = View.VISIBLE;
        mLayoutEmailContext.setVisibility(View.VISIBLE);
        mEditEmail.setFocusable(true);
        mEditEmail.requestFocus();
        mMainActivity.showSoftkeyboard(mEditEmail);
    }

    // callBackinfo is the error code returned by the email login request
    public void setResultInfo(int callBackinfo) {
        // Shows the message stored under errorui_findpw_notexist_label_title below the email,
        // clears both fields and returns focus to the email.
        if (callBackinfo == -100) {
            mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);
            mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title"));
            mEditEmail.setLocalText("");
            mEditPassword.setLocalText("");
            mEditEmail.requestFocusWithUIThread();
        } else if (callBackinfo == -101) {
            mTxtEmailPasswordError.setVisibilityWithUIThread(View.VISIBLE);
            mTxtEmailPasswordError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_invalid_account_password"));
            mEditPassword.setLocalText("");
            mEditPassword.requestFocusWithUIThread();
        } else if (callBackinfo == -113) {
            mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);
            mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
            mEditEmail.setLocalText("");
            mEditPassword.setLocalText("");
            mEditEmail.requestFocusWithUIThread();
        }else if (callBackinfo == -513) {
            mEditPassword.setLocalText("");
            mEditPassword.requestFocusWithUIThread();
        } else {
            mEditEmail.setLocalText("");
            mEditPassword.setLocalText("");
            mEditEmail.requestFocusWithUIThread();
        }
    }

    private RelativeLayout mBtnRegister;
    private RelativeLayout mBtnFindPassword;
    private RelativeLayout mBtnLogin;
    private RelativeLayout mBtnDisableLogin;
    private BackPressEditText mEditEmail;
    private BackPressEditText mEditPassword;
    private LocalTextView mTxtRegister;
    private LocalTextView mTxtFindPassword;
    private LocalTextView mTxtEmailError;
    private LocalTextView mTxtEmailPasswordError;
    private LocalTextView mTxtEmail;
    private LocalTextView mTxtPassword;
    private View mLineEmail;
    private View mLinePassword;
    private JoypleActivity mMainActivity;
    private RelativeLayout mLayoutEmailContext;
    /**
     * Starts as GONE, so the form stays hidden until onClickEmail; the value is kept across init
     * calls.
     */
    private int mEmailVisible = View.GONE;

    private JoypleEmailLisener mJoypleEmailLisener;

    /**
     * One listener serves all three buttons and picks the action by view id. Register and
     * forgot-password hide the keyboard and report an event. Login reads both fields and calls
     * result only when validation passes; on failure the validators have already shown the error.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == mBtnRegister.getId()) {
                mMainActivity.hideSoftKeyboard(mEditEmail);
                mJoypleEmailLisener.onClick(JoypleEmailClickEvent.REGISTER_N_ENROLL);
            } else if (viewId == mBtnFindPassword.getId()) {
                mMainActivity.hideSoftKeyboard(mEditEmail);
                mJoypleEmailLisener.onClick(JoypleEmailClickEvent.FIND_EMAIL);
            } else if (viewId == mBtnLogin.getId()) {

                String userEmail = mEditEmail.getText().toString();
                String password = mEditPassword.getText().toString();

                // && short-circuits: when the email fails, the password is not checked, so its
                // error label keeps its previous state.
                if (isValidateEmail(userEmail) && isValidatePassword(password)) {
                    mMainActivity.hideSoftKeyboard(mEditEmail);
                    mJoypleEmailLisener.result(userEmail, password);
                }

            }
        }
    };

    /**
     * Returning true consumes the keyboard action, which keeps the current field in place;
     * returning false lets the default action run, such as moving to the next field.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId,
                                      KeyEvent keyEvent) {
            int viewId = textView.getId();
            if (viewId == mEditEmail.getId()) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String userEmail = mEditEmail.getText().toString();
                    // Next on the email field only moves on when the email is valid; otherwise the
                    // validator has already refocused the email and shown its error.
                    return !isValidateEmail(userEmail);
                }
            } else if (viewId == mEditPassword.getId()) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String userEmail = mEditEmail.getText().toString();
                    String password = mEditPassword.getText().toString();

                    if (isValidateEmail(userEmail) && isValidatePassword(password)) {
                        // Unlike the login button, this path does not hide the keyboard itself;
                        // returning false lets the default Done handling run after the credentials
                        // are reported.
                        mJoypleEmailLisener.result(userEmail, password);
                        return false;
                    } else
                        return true;

                }
            }
            return false;
        }
    };

    /**
     * The focused field shows its underline and an orange label; losing focus hides the line and
     * turns the label gray. Both colors are looked up by name through JR.colorData.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean isFocus) {

            int viewId = view.getId();
            int viewStatus;
            int textColor;

            if (isFocus) {
                viewStatus = View.VISIBLE;
                textColor = JR.colorData("JoypleOrangeText");
            } else {
                viewStatus = View.GONE;
                textColor = JR.colorData("JoypleGrayText");
            }

            if (viewId == mEditEmail.getId()) {
                mLineEmail.setVisibility(viewStatus);
                mTxtEmail.setTextColor(textColor);
            } else if (viewId == mEditPassword.getId()) {
                mLinePassword.setVisibility(viewStatus);
                mTxtPassword.setTextColor(textColor);
            }
        }
    };

    /**
     * Gives the register and forgot-password labels a pressed look: orange on ACTION_DOWN, white
     * again on ACTION_UP or ACTION_CANCEL, so dragging off the button still restores the color.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int viewId = view.getId();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (viewId == mBtnRegister.getId()) {
                        mTxtRegister.setTextColor(JR.colorData("JoypleOrangeText"));
                    } else if (viewId == mBtnFindPassword.getId()) {
                        mTxtFindPassword.setTextColor(JR.colorData("JoypleOrangeText"));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (viewId == mBtnRegister.getId()) {
                        mTxtRegister.setTextColor(JR.colorData("JoypleWhiteText"));
                    } else if (viewId == mBtnFindPassword.getId()) {
                        mTxtFindPassword.setTextColor(JR.colorData("JoypleWhiteText"));
                    }
                    break;
                default:
                    break;
            }
            return false;

        }
    };

    
	/**
	 * Implemented by the caller; result gets the email and password exactly as typed, with no
	 * trimming, after both pass validation.
	 */
	public interface JoypleEmailLisener {
        void result(String email, String password);

        void onClick(JoypleEmailClickEvent event);
    }

    /**
     * Returns true only for a non-empty address that JoypleUtil.isValidateEmailAddress accepts,
     * and clears the error label in that case. On failure it shows the matching message, focuses
     * the email field and hides the keyboard. A rejected address is also erased, while an empty
     * field is left as it is.
     */
    private boolean isValidateEmail(String email) {

        if (TextUtils.isEmpty(email)) {
            mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptyemail_label_title"));
            mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);
            mEditEmail.requestFocusWithUIThread();
            mMainActivity.hideSoftKeyboard(mEditEmail);
        } else if (!JoypleUtil.isValidateEmailAddress(email)) {
            mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
            mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);
            mEditEmail.setLocalText("");
            mEditEmail.requestFocusWithUIThread();
            mMainActivity.hideSoftKeyboard(mEditEmail);
        } else {
            mTxtEmailError.setLocalText("");
            mTxtEmailError.setVisibilityWithUIThread(View.INVISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Checks only for emptiness: any non-empty password passes and clears the error label. An
     * empty one shows its message under the password, focuses that field and hides the keyboard.
     */
    private boolean isValidatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            mTxtEmailPasswordError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
            mTxtEmailPasswordError.setVisibilityWithUIThread(View.VISIBLE);
            mEditPassword.requestFocusWithUIThread();
            mMainActivity.hideSoftKeyboard(mEditPassword);
        } else {
            mTxtEmailPasswordError.setLocalText("");
            mTxtEmailPasswordError.setVisibilityWithUIThread(View.INVISIBLE);
            return true;
        }

        return false;
    }
}
