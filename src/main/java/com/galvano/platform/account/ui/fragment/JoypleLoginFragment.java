/*
 * Builds the sign-in screen, where a user picks a social provider, guest or email login and the
 * outcome is handed back to the hosting activity. init() wires every button to one shared click
 * listener and shows only the provider rows that the game info manager lists. Social and guest
 * clicks go to JoypleAuthService.loginWithType, and email credentials go to loginWithEmail. Both
 * paths end in mAuthorizationCallback, which maps the result to an activity result code or
 * restores the UI. A status callback, registered while the view exists, hides the main content
 * when a policy screen appears, unless that screen came from the register button.
 */
package com.galvano.platform.account.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.account.ui.view.JoypleEmailLoginView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;

public class JoypleLoginFragment extends BaseFragment {
    /**
     * Prefix for the debug log line written when an authorization fails.
     */
    private static String TAG = JoypleUtil.GetClassTagName(JoypleLoginFragment.class);

    private LockableScrollView mMainScroll = null ;
    private RelativeLayout mLayoutGoogle = null;
    private RelativeLayout mLayoutFacebook = null;
    private RelativeLayout mLayoutApple = null;
    private RelativeLayout mLayoutVtc = null;
    private RelativeLayout mLayoutGuest = null;

    private RelativeLayout mBtnGoogle = null;
    private RelativeLayout mBtnFacebook = null;
    private RelativeLayout mBtnEmail = null;
    private RelativeLayout mBtnApple = null;
    private RelativeLayout mBtnVtc = null;
    private RelativeLayout mBtnGuest = null;

    private JoypleEmailLoginView mJoypleEmailLoginView = null;
    /**
     * Set just before the register flow opens the policy UI, so the next JOYPLE_POLICY_SHOW status
     * is swallowed once instead of hiding the main content.
     */
    private boolean mbIsClickJoypleRegister = false;

    /**
     * The layout is looked up by resource name through JR, not by a generated R constant.
     */
    public JoypleLoginFragment() {
        fragmentType = FragmentType.JOYPLE_LOGIN;
        layoutId = JR.layout("fragment_joyple_login");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // If no root view exists after the base class call, the fragment closes itself and returns
        // null, so no lookups below run on a missing view.
        if (rootView == null) {
            this.finish();
            return null;
        }

        mMainScroll = rootView.findViewById(JR.id("joyple_login_scroll"));

        //Layout 영역.
        mLayoutGoogle = rootView.findViewById(JR.id("joyple_login_google_layout"));
        mLayoutFacebook = rootView.findViewById(JR.id("joyple_login_facebook_layout"));
        mLayoutApple = rootView.findViewById(JR.id("joyple_login_apple_layout"));
        mLayoutVtc = rootView.findViewById(JR.id("joyple_login_vtc_layout"));
        mLayoutGuest = rootView.findViewById(JR.id("joyple_login_guest_layout"));

        //버튼 영역.
        mBtnGoogle = rootView.findViewById(JR.id("joyple_login_google_btn"));
        mBtnFacebook = rootView.findViewById(JR.id("joyple_login_facebook_btn"));
        mBtnEmail = rootView.findViewById(JR.id("joyple_login_email_btn"));
        mBtnApple = rootView.findViewById(JR.id("joyple_login_apple_btn"));
        mBtnVtc = rootView.findViewById(JR.id("joyple_login_vtc_btn"));
        mBtnGuest = rootView.findViewById(JR.id("joyple_login_guest_btn"));

        // Each label takes its text from LanguageDataAdapter by key, so the language shown follows
        // that adapter's data and not the layout XML.
        LocalTextView txtView = rootView.findViewById(JR.id("joyple_sign_in_google"));
        txtView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_google"));

        txtView = rootView.findViewById(JR.id("joyple_sign_in_facebook"));
        txtView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_facebook"));

        txtView = rootView.findViewById(JR.id("joyple_sign_in_email"));
        txtView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_email"));

        txtView = rootView.findViewById(JR.id("joyple_sign_in_apple"));
        txtView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_apple"));

        txtView = rootView.findViewById(JR.id("joyple_sign_in_guest"));
        txtView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_guest"));

        txtView = rootView.findViewById(JR.id("joyple_facebook_sign_in_registration_message"));
        txtView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_message"));

        // Registered here and removed in onDestroyView, so the callback is only live while this
        // fragment has a view.
        JoypleStatusManager.GetInstance().addStatusCallback(mJoypleStatusCallback);
        init();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering keeps a status change from reaching a listener whose views are gone.
        JoypleStatusManager.GetInstance().removeStatusCallback(mJoypleStatusCallback);
    }

    /**
     * Must run after the view lookups in onCreateView, because every field used here is read from
     * rootView there.
     */
    private void init() {
        mMainScroll.setScrollingEnabled(true);
        mBtnGoogle.setOnClickListener(mOnClickListener);
        mBtnFacebook.setOnClickListener(mOnClickListener);
        mBtnEmail.setOnClickListener(mOnClickListener);
        mBtnApple.setOnClickListener(mOnClickListener);
        mBtnVtc.setOnClickListener(mOnClickListener);
        mBtnGuest.setOnClickListener(mOnClickListener);

        // The email view is created once per fragment instance, but init(rootView) below runs on
        // every view creation, binding the same object to the newest root view.
        if (mJoypleEmailLoginView == null) {
            mJoypleEmailLoginView = new JoypleEmailLoginView(getActivity(), new JoypleEmailLoginView.JoypleEmailLisener() {
                @Override
                public void result(String email, String password) {
                    requestJoypleLoginAPI(email, password);
                }

                @Override
                public void onClick(JoypleEmailLoginView.JoypleEmailClickEvent event) {
                    // FIND_EMAIL opens password recovery, and every other click event is handled
                    // as a request to register.
                    if (event == JoypleEmailLoginView.JoypleEmailClickEvent.FIND_EMAIL) {
                        fragmentAware.fragmentSwitch(new JoypleFindPasswordFragment());
                    } else {
                        // The stored agreement status is cleared before registering, whichever
                        // branch follows.
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, false);

                        // When the game ignores the EULA, the register fragment opens at once with
                        // no policy step and no progress dialog.
                        if (JoypleGameInfoManager.GetInstance().isIgnoreEula()) {
                            JoypleRegisterNEnrollFragment registerFragment = new JoypleRegisterNEnrollFragment();
                            registerFragment.setFragmentType(FragmentType.JOYPLE_REGISTER);
                            fragmentAware.fragmentSwitch(registerFragment);
                        } else {
                            mbIsClickJoypleRegister = true;
                            JoypleLoadingManager.GetInstance().showProgress(getActivity());

                            JoyplePolicyManager.GetInstance().showPolicyUI(getActivity(), result -> {
                                JoypleLoadingManager.GetInstance().hideProgress(getActivity());

                                // On failure a toast for code -521 is shown and the user stays on
                                // this screen.
                                if( !result.isSuccess() ) {
                                    MessageUtils.showErrorToast( getActivity(), -521 ) ;
                                    return ;
                                }

                                // Makes the main content visible again in case a policy status hid
                                // it.
                                setMainVisibility(View.VISIBLE);

                                JoypleRegisterNEnrollFragment registerFragment = new JoypleRegisterNEnrollFragment();
                                registerFragment.setFragmentType(FragmentType.JOYPLE_REGISTER);
                                fragmentAware.fragmentSwitch(registerFragment);

                            });
                        }

                    }
                }
            });
        }
        mJoypleEmailLoginView.init(rootView);

        // guest login layout show 여부.
        if (JoypleGameInfoManager.GetInstance().isActiveGuestTypeInLoginUI() == false) {
            mLayoutGuest.setVisibility(View.GONE);
        }

        //IDP visibility 여부에 따른 처리.
        //(1) 초기 비지블은 모두 가리고 시작한다.
        mLayoutGoogle.setVisibility(View.GONE);
        mLayoutFacebook.setVisibility(View.GONE);
        mLayoutApple.setVisibility(View.GONE);
        mLayoutVtc.setVisibility(View.GONE);

        //(2) VTC Enabled 여부, IDP Enabled 여부에 따른 처리.
        for (IIdpAuthInfo info : JoypleGameInfoManager.GetInstance().getAuthProviders()) {
            if (info == null) {
                continue;
            }

            AuthType authServerType = info.getAuthType();

            if (authServerType == AuthType.GOOGLE) {
                mLayoutGoogle.setVisibility(View.VISIBLE);
            } else if (authServerType == AuthType.FACEBOOK) {
                mLayoutFacebook.setVisibility(View.VISIBLE);
            } else if (authServerType == AuthType.APPLE) {
                mLayoutApple.setVisibility(View.VISIBLE);
            } else if (authServerType == AuthType.VTC) {
                // VTC needs both a provider entry and the separate VTC-enabled flag, and an entry
                // alone leaves the row hidden.
                if (JoypleGameInfoManager.GetInstance().getVTCEnabled()) {
                    mLayoutVtc.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Toggles clickability of the Google, Facebook, Email and Apple buttons.
     */
    private void setBtnEnable(final boolean enabled) {
        mBtnGoogle.setClickable(enabled);
        mBtnFacebook.setClickable(enabled);
        mBtnEmail.setClickable(enabled);
        mBtnApple.setClickable(enabled);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that arrives after the fragment has left its activity is ignored.
            if (getActivity() == null) {
                return;
            }

            int id = v.getId();
            // The email button only opens the email login view. It takes no sync flag and shows no
            // progress, and the actual email request starts later through requestJoypleLoginAPI.
            if (id == mBtnEmail.getId()) {
                mJoypleEmailLoginView.onClickEmail();
                return;
            }

            // When flagStartSync returns false the click is dropped, before buttons are disabled
            // or progress is shown. The matching flagEndSync runs in mAuthorizationCallback.
            if (!fragmentAware.flagStartSync()) {
                return;
            }

            setBtnEnable(false);

            JoypleLoadingManager.GetInstance().setRunJoypleUI(true);
            JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

            // GOOGLE is the default, so the Google button and any id not matched below both log in
            // with Google. For example, the Guest button maps to GUEST, and any other id maps to
            // GOOGLE.
            AuthType authServerType = AuthType.GOOGLE;
            if (id == mBtnFacebook.getId()) {
                authServerType = AuthType.FACEBOOK;

            } else if (id == mBtnApple.getId()) {
                authServerType = AuthType.APPLE;

            } else if (id == mBtnVtc.getId()) {
                authServerType = AuthType.VTC;

            } else if (id == mBtnGuest.getId()) {
                authServerType = AuthType.GUEST;

            }

            JoypleAuthService.GetInstance().loginWithType(getActivity(), authServerType, mAuthorizationCallback);
        }
    };

    /**
     * Shared completion handler for provider, guest and email logins, and the one place where
     * progress is hidden and the sync flag is released.
     */
    private final IJoypleResultCallback<Void> mAuthorizationCallback = new IJoypleResultCallback<Void>() {
        @Override
        public void onResult(JoypleResult<Void> result) {
            // Progress, the UI-running flag and the sync flag are all reset before the activity
            // check, so they are cleared even when the fragment is already detached.
            JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
            JoypleLoadingManager.GetInstance().setRunJoypleUI(false);
            fragmentAware.flagEndSync();

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (result.isSuccess()) {
                try {
                    // Success reports result code 15010 to the activity and closes the fragment.
                    // Nothing later in this method runs.
                    activity.setResult(15010);
                    finish();
                } catch (Exception e) {
                }

                return;
            }

            // Failure handling touches views and dialogs, so it is posted to the UI thread.
            JoypleUtil.runUIThread(() -> {
                JoypleLogger.d(TAG + "authorizationCallback, callback() , errorCode:%d, errorMsg : %s", result.getErrorCode(), result.getErrorMessage());

                // Error -501 restores the buttons and main view silently, with no toast.
                if (result.getErrorCode() == -501) {
                    setBtnEnable(true);
                    setMainVisibility(View.VISIBLE);

                } else {
                    // Every other error code shows a toast first, and the branches below then
                    // decide whether the screen closes.
                    MessageUtils.showErrorToast(JoypleLoginFragment.this.activity, result.getErrorCode());

                    // Error -517 closes the screen with result code 15018 and no extras.
                    if (result.getErrorCode() == -517) {
                        getActivity().setResult(15018);
                        finish();

                    } else if (result.getErrorCode() == -104) {
                        Intent intent = new Intent();
                        intent.putExtra("error_code", result.getErrorCode());
                        intent.putExtra("error_msg", result.getErrorMessage());
                        getActivity().setResult(15012, intent);
                        finish();


                    } else if( isThirdPartyAuthError(result.getErrorCode()) ) {
                        Intent intent = new Intent();
                        intent.putExtra("error_code", result.getErrorCode());
                        intent.putExtra("error_msg", result.getErrorMessage());
                        getActivity().setResult(15012, intent);
                        finish();

                    } else if (result.getErrorCode() == -151) {
                        // fb 회원 탈퇴인 경우

                        if (result.getErrorCode() == -151) {
                            new JoypleDialog.Builder(JoypleLoginFragment.this.activity).setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_termination_title"))
                                .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_termination_message"))
                                .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm"), (dialog, which) -> {
                                        setBtnEnable(true);
                                        setMainVisibility(View.VISIBLE);
                                    }).create().show();
                        }

                    } else {
                        // Any unlisted error code leaves the user on this screen with the controls
                        // restored.
                        setBtnEnable(true);
                        setMainVisibility(View.VISIBLE);
                    }

                }
            });
        }
    };

    /**
     * Shows progress, then runs the email login. On failure the error code is also passed to the
     * email view, and the result always reaches mAuthorizationCallback, which hides the progress
     * again.
     */
    private void requestJoypleLoginAPI(String email, String password) {
        JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

        JoypleAuthService.GetInstance().loginWithEmail(getActivity(), email, password, result -> {
            if (result.isSuccess() == false) {
                mJoypleEmailLoginView.setResultInfo(result.getErrorCode());
            }

            mAuthorizationCallback.onResult(result);
        });
    }

    /**
     * Reacts only to JOYPLE_POLICY_SHOW. When the register flag is set it clears it, otherwise it
     * hides the main content on the UI thread.
     */
    private final JoypleStatusManager.IStatusCallback mJoypleStatusCallback = new JoypleStatusManager.IStatusCallback() {
        @Override
        public void notityStatus(final JoypleStatusManager.Status status) {
             if (status == JoypleStatusManager.Status.JOYPLE_POLICY_SHOW) {
                if(mbIsClickJoypleRegister) {
                    mbIsClickJoypleRegister = false;
                } else {
                    JoypleUtil.runUIThread(() -> setMainVisibility(View.INVISIBLE));
                }
            }
        }
    };

    /**
     * True only for codes -528 through -531 inclusive. For example, -530 gives true while -527 and
     * -532 give false.
     */
    private boolean isThirdPartyAuthError( int errorCode ) {
        if( errorCode == -528
            || errorCode == -529
            || errorCode == -530
            || errorCode == -531) {
            return true;
        }

        return false;
    }
}
