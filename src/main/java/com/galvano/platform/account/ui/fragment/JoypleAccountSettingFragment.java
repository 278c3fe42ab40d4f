/*
 * Builds the account settings screen. onCreateView binds the views and localized labels, then init
 * picks one of two paths: the full account path, which draws each provider row from the profile's
 * service list, or the guest path, which only hides rows of disabled providers. One shared touch
 * listener tints three text links while they are pressed. One shared click listener copies the
 * user key, starts a provider link, or switches to the enroll, change-password or delete fragment.
 * A link runs requestThirdPartyConnect, then checkAccountSwitch, then a profile refresh that
 * either redraws the rows or finishes with a result. mEmailAccount is written while rows are drawn
 * and read by the change-password click.
 */
package com.galvano.platform.account.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;

import org.json.JSONObject;

public class JoypleAccountSettingFragment extends BaseFragment {
	/**
	 * Wrapper around the already-linked rows; it is shown only when at least one provider reports
	 * CONNECTED.
	 */
	private RelativeLayout mLayoutConnect;
	/**
	 * Per-provider linked rows. Facebook has a linked row but no link-now row or button among
	 * these fields.
	 */
	private RelativeLayout mLayoutConnectGoogle;
	private RelativeLayout mLayoutConnectFacebook;
	private RelativeLayout mLayoutConnectApple;
	private RelativeLayout mLayoutConnectVTC;
	private RelativeLayout mLayoutConnectEmail;
	/**
	 * Wrapper around the link-now rows; it is shown only when at least one provider reports ADD,
	 * or always on the guest path.
	 */
	private RelativeLayout mLayoutAdd;
	private RelativeLayout mLayoutAddGoogle;
	private RelativeLayout mLayoutAddApple;
	private RelativeLayout mLayoutAddVTC;
	private RelativeLayout mLayoutAddEmail;

	private LocalTextView mTxtUserKey;
	private LocalTextView mTxtConnectGoogleAccount;
	private LocalTextView mTxtConnectFacebookAccount;
	private LocalTextView mTxtConnectAppleAccount;
	private LocalTextView mTxtConnectVTCAccount;
	private LocalTextView mTxtConnectEmailAccount;
	private LocalTextView mTxtDelete;
	private LocalTextView mTxtUserKeyCopy;
	private LocalTextView mTxtChangePassword;

	/**
	 * Link-now buttons inside the add rows. The click listener routes by comparing the clicked
	 * view's id with each of these.
	 */
	private RelativeLayout mBtnAddGoogle;
	private RelativeLayout mBtnAddApple;
	private RelativeLayout mBtnAddVTC;
	private RelativeLayout mBtnAddEmail;

	private RelativeLayout mBtnUserkeyCopy;
	private RelativeLayout mBtnDelete;

	/**
	 * Email id of the connected email service. It is set only when that service is connected, so
	 * it stays null otherwise and is passed as null to the change-password screen.
	 */
	private String mEmailAccount;
	/**
	 * Set once a connected Facebook service has been drawn; later FACEBOOK passes then return
	 * CONNECTED without touching the row. Only init resets it, not setAccountsInfo.
	 */
	private boolean mIsSettingFacebook = false;

	/**
	 * Defaults to the full settings type. init sends any other fragmentType to the guest path, and
	 * the link flow finishes instead of redrawing.
	 */
	public JoypleAccountSettingFragment() {
		this.fragmentType = FragmentType.JOYPLE_ACCOUNT_SETTING;
		this.layoutId = JR.layout("fragment_joyple_account_settings");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The rest of this method needs rootView, so when it is null after the super call the
		// fragment finishes and returns no view.
		super.onCreateView(inflater, container, savedInstanceState);
		if (this.rootView == null) {
			finish();
			return null;
		}

		((LockableScrollView)this.rootView.findViewById(JR.id("joyple_account_setting_scroll"))).setScrollingEnabled(true);
		((LocalTextView)this.rootView.findViewById(JR.id("joyple_account_setting_number_label"))).setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_userkey_label_title"));
		((LocalTextView)this.rootView.findViewById(JR.id("joyple_account_setting_add_label"))).setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_link_link_now"));
		((LocalTextView)this.rootView.findViewById(JR.id("joyple_account_setting_connect_label"))).setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_link_already_linked"));

		// The change-password link must be bound before init, because init underlines it and
		// attaches both listeners to it.
		this.mTxtChangePassword = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_connect_email_change_pwd"));
		this.mTxtChangePassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_change_password"));
		
		this.mTxtUserKey = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_setting_userkey"));
		this.mBtnUserkeyCopy = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_setting_userkey_copy_btn"));
		this.mBtnDelete = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_setting_delete_btn"));

		this.mLayoutConnect = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_setting_connect_layout"));
		this.mLayoutAdd = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_setting_add_layout"));
		this.mLayoutConnectGoogle = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_connect_google_layout"));
		this.mLayoutConnectFacebook = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_connect_facebook_layout"));
		this.mLayoutConnectApple = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_connect_apple_layout"));
		this.mLayoutConnectVTC = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_connect_vtc_layout"));
		this.mLayoutConnectEmail = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_connect_email_layout"));

		this.mLayoutAddGoogle = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_add_google_layout"));
		this.mLayoutAddApple = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_add_apple_layout"));
		this.mLayoutAddVTC = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_add_vtc_layout"));
		this.mLayoutAddEmail = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_add_email_layout"));

		this.mBtnAddGoogle = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_add_google_btn"));
		this.mBtnAddApple = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_add_apple_btn"));
		this.mBtnAddVTC = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_add_vtc_btn"));
		this.mBtnAddEmail = (RelativeLayout)this.rootView.findViewById(JR.id("joyple_account_add_email_btn"));


		// These labels get their text here, and init reads it back to wrap it in an underline
		// span, so this must run before init.
		this.mTxtUserKeyCopy = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_setting_userkey_text"));
		this.mTxtUserKeyCopy.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
		this.mTxtDelete = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_setting_delete_text"));
		this.mTxtDelete.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_withdraw_withdraw_top_title"));
		this.mTxtConnectGoogleAccount = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_connect_google_account"));
		this.mTxtConnectFacebookAccount = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_connect_facebook_account"));
		this.mTxtConnectAppleAccount = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_connect_apple_account"));
		this.mTxtConnectVTCAccount = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_connect_vtc_account"));
		this.mTxtConnectEmailAccount = (LocalTextView)this.rootView.findViewById(JR.id("joyple_account_connect_email_account"));

		((LocalTextView)this.rootView.findViewById(JR.id("joyple_link_google"))).setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_google"));
		((LocalTextView)this.rootView.findViewById(JR.id("joyple_link_email"))).setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_email"));
		((LocalTextView)this.rootView.findViewById(JR.id("joyple_link_apple"))).setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_apple"));

		// init reads every view field assigned above, so it has to come last.
		init();

		return this.rootView;
	}


	/**
	 * Resets the Facebook flag, underlines the three text links, draws the rows for the current
	 * fragmentType, and then wires the listeners.
	 */
	private void init() {
		this.mIsSettingFacebook = false;

		// Wraps the already localized text and spans its full length. For example, a 4-character
		// label gets an underline over 0..4; an empty label gets a zero-length span.
		SpannableString content = new SpannableString(this.mTxtUserKeyCopy.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		this.mTxtUserKeyCopy.setLocalText(content);

		content = new SpannableString(this.mTxtDelete.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		this.mTxtDelete.setLocalText(content);

		content = new SpannableString(this.mTxtChangePassword.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		this.mTxtChangePassword.setLocalText(content);

		// Only JOYPLE_ACCOUNT_SETTING reads the service list; every other type draws the guest
		// layout.
		if (this.fragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
			setAccountsInfo();
		} else {
			setAccountsInfoWithGuest();
		}

		// The touch listener returns false, so the click listener below still gets these clicks
		// after the color change.
		this.mBtnUserkeyCopy.setOnTouchListener(this.onTouchListener);
		this.mBtnDelete.setOnTouchListener(this.onTouchListener);
		this.mTxtChangePassword.setOnTouchListener(this.onTouchListener);

		this.mBtnUserkeyCopy.setOnClickListener(this.onClickListener);
		this.mBtnDelete.setOnClickListener(this.onClickListener);

		this.mBtnAddGoogle.setOnClickListener(this.onClickListener);
		this.mBtnAddEmail.setOnClickListener(this.onClickListener);
		this.mBtnAddVTC.setOnClickListener(this.onClickListener);
		this.mBtnAddApple.setOnClickListener(this.onClickListener);

		this.mTxtChangePassword.setOnClickListener(this.onClickListener);
	}

	/**
	 * Posts the redraw to the UI thread, so the profile callback in requestThirdPartyConnect can
	 * call it safely. The user key falls back to an empty string when there is no local user.
	 */
	private void setAccountsInfo() {
		JoypleUtil.runUIThread(() -> {

			String userKey = "";
			JoypleUser user = Profile.getLocalUser();
			if (user != null) {
				userKey = user.getUserKey();
			}

			mTxtUserKey.setLocalText(userKey);

			// serviceList 가 없으면 중단
			if (Profile.getServices() == null) {
				JoypleLogger.d("joyple serviceList Error");
				// Returning here leaves both section wrappers with whatever visibility they
				// already had.
				return;
			}

			boolean isExistConnect = false;
			boolean isExistAdd = false;

			// Each UI auth code draws its own row, and the returned states are folded into two
			// flags. For example, Google connected and email not gives CONNECTED and ADD, so both
			// sections show; NOT_SUPPORTED sets neither flag.
			for (int authCode : AuthType.getJoypleUIAuthCode()) {
				switch (setAuthInfo(authCode)) {
					case CONNECTED:
						isExistConnect = true;
						break;
					case ADD:
						isExistAdd = true;
						break;
					default:
						break;
				}
			}

			if (isExistConnect) {
				mLayoutConnect.setVisibility(View.VISIBLE);
			} else {
				mLayoutConnect.setVisibility(View.GONE);
			}

			if (isExistAdd) {
				mLayoutAdd.setVisibility(View.VISIBLE);
			} else {
				mLayoutAdd.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Outcome of drawing one provider row. It decides which of the two sections setAccountsInfo
	 * keeps visible.
	 */
	enum ConnectServceState {
		NOT_SUPPORTED,
		CONNECTED,
		ADD
	}

	/**
	 * Draws the rows of one auth code and reports their state. Disabled providers get their rows
	 * hidden and return NOT_SUPPORTED; the disabled switch has no EMAIL case, so email rows keep
	 * their layout visibility. A missing service leaves isConnected false and the id empty, which
	 * leads to the ADD branch.
	 */
	private ConnectServceState setAuthInfo(int authCode) {
		String id = "";
		boolean isConnected = false;

		AuthType authType = AuthType.valueOf(authCode);
		if (!JoypleGameInfoManager.GetInstance().enableAuthProvider(authType)) {
			switch (authType) {
				case GOOGLE:
					mLayoutConnectGoogle.setVisibility(View.GONE);
					mLayoutAddGoogle.setVisibility(View.GONE);
					break;
				case FACEBOOK:
					mLayoutConnectFacebook.setVisibility(View.GONE);
					break;
				case APPLE:
					mLayoutConnectApple.setVisibility(View.GONE);
					mLayoutAddApple.setVisibility(View.GONE);
					break;
				case VTC:
					mLayoutConnectVTC.setVisibility(View.GONE);
					mLayoutAddVTC.setVisibility(View.GONE);
					break;
			}

			return ConnectServceState.NOT_SUPPORTED;
		} else {
			JoypleService service = Profile.getService(authCode);
			if (service != null) {
				// The service counts as connected only when isConnected() returns exactly 1.
				isConnected = service.isConnected() == 1;
				id = service.getServiceId();
			}

			switch (authType) {
				case GOOGLE:
					if (isConnected) {
						this.mLayoutConnectGoogle.setVisibility(View.VISIBLE);
						this.mLayoutAddGoogle.setVisibility(View.GONE);
						this.mTxtConnectGoogleAccount.setLocalText(id);

						return ConnectServceState.CONNECTED;
					} else {
						this.mLayoutConnectGoogle.setVisibility(View.GONE);
						this.mLayoutAddGoogle.setVisibility(View.VISIBLE);

						return ConnectServceState.ADD;
					}
				// A Facebook row with an empty id shows the localized no-info text instead of a
				// blank.
				case FACEBOOK:
					if (this.mIsSettingFacebook) {	// 이미 설정된 경우
						return ConnectServceState.CONNECTED;
					} else if (isConnected) {
						this.mIsSettingFacebook = true;
						this.mLayoutConnectFacebook.setVisibility(View.VISIBLE);
						if (id.length() > 0)
							this.mTxtConnectFacebookAccount.setLocalText(id);
						else
							this.mTxtConnectFacebookAccount.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_no_info"));

						return ConnectServceState.CONNECTED;
					} else {
						// With no Facebook add row, only the linked row is hidden, yet ADD is
						// still returned and can make the add section visible.
						this.mLayoutConnectFacebook.setVisibility(View.GONE);
						return ConnectServceState.ADD;
					}
				case APPLE:
					if (isConnected) {
						mLayoutConnectApple.setVisibility(View.VISIBLE);
						mLayoutAddApple.setVisibility(View.GONE);
						// The Apple row always shows the no-info text; the service id read above
						// is not displayed.
						mTxtConnectAppleAccount.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_no_info"));

						return ConnectServceState.CONNECTED;
					} else {
						mLayoutConnectApple.setVisibility(View.GONE);
						mLayoutAddApple.setVisibility(View.VISIBLE);

						return ConnectServceState.ADD;
					}
				case VTC:
					if (isConnected) {
						this.mLayoutConnectVTC.setVisibility(View.VISIBLE);
						this.mLayoutAddVTC.setVisibility(View.GONE);
						this.mTxtConnectVTCAccount.setLocalText(id);

						return ConnectServceState.CONNECTED;
					} else {
						this.mLayoutConnectVTC.setVisibility(View.GONE);
						this.mLayoutAddVTC.setVisibility(View.VISIBLE);

						return ConnectServceState.ADD;
					}
				case EMAIL:
					if (isConnected) {
						// This is the only place mEmailAccount gets a value, which the
						// change-password click later sends on.
						this.mEmailAccount = id;

						this.mLayoutConnectEmail.setVisibility(View.VISIBLE);
						this.mLayoutAddEmail.setVisibility(View.GONE);
						this.mTxtConnectEmailAccount.setLocalText(id);

						return ConnectServceState.CONNECTED;
					} else {
						this.mLayoutConnectEmail.setVisibility(View.GONE);
						this.mLayoutAddEmail.setVisibility(View.VISIBLE);

						return ConnectServceState.ADD;
					}
				default:
					break;
			}
		}

		// Auth codes without a case above reach this line and count as ADD, touching no views.
		return ConnectServceState.ADD;
	}

	/**
	 * Guest layout: the linked section is hidden and the add section is forced visible. The
	 * service list is not read here; only rows of disabled providers are hidden, and email rows
	 * are left as laid out.
	 */
	private void setAccountsInfoWithGuest() {

		this.mLayoutConnect.setVisibility(View.GONE);
		this.mLayoutAdd.setVisibility(View.VISIBLE);

		String userKey = "";
		JoypleUser user = Profile.getLocalUser();
		if (user != null) {
			userKey = user.getUserKey();
		}

		this.mTxtUserKey.setLocalText(userKey);

		if(!JoypleGameInfoManager.GetInstance().enableAuthProvider(AuthType.GOOGLE)) {
			this.mLayoutConnectGoogle.setVisibility(View.GONE);
			this.mLayoutAddGoogle.setVisibility(View.GONE);
		}

		if(!JoypleGameInfoManager.GetInstance().enableAuthProvider(AuthType.FACEBOOK)) {
			this.mLayoutConnectFacebook.setVisibility(View.GONE);
		}

		if(!JoypleGameInfoManager.GetInstance().enableAuthProvider(AuthType.APPLE)) {
			this.mLayoutConnectApple.setVisibility(View.GONE);
			this.mLayoutAddApple.setVisibility(View.GONE);
		}

		if(!JoypleGameInfoManager.GetInstance().enableAuthProvider(AuthType.VTC)) {
			this.mLayoutConnectVTC.setVisibility(View.GONE);
			this.mLayoutAddVTC.setVisibility(View.GONE);
		}
	}

	/**
	 * touch listener (pressed text color)
	 */
	private final android.view.View.OnTouchListener onTouchListener = new android.view.View.OnTouchListener() {
		// Turns the matching text orange on press and back to white on release or cancel. Colors
		// are resolved by name through JR. Returning false leaves the event unconsumed, so the
		// click still fires.
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int id = v.getId();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// The copy and delete buttons are containers whose inner text is recolored,
					// while the change-password text view is its own target.
					if (id == mBtnUserkeyCopy.getId()) {
						mTxtUserKeyCopy.setTextColor(JR.colorData("JoypleOrangeText"));
					} else if (id == mTxtChangePassword.getId()) {
						mTxtChangePassword.setTextColor(JR.colorData("JoypleOrangeText"));
					} else if (id == mBtnDelete.getId()) {
						mTxtDelete.setTextColor(JR.colorData("JoypleOrangeText"));
					}

					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if (id == mBtnUserkeyCopy.getId()) {
						mTxtUserKeyCopy.setTextColor(JR.colorData("JoypleWhiteText"));
					} else if (id == mTxtChangePassword.getId()) {
						mTxtChangePassword.setTextColor(JR.colorData("JoypleWhiteText"));
					} else if (id == mBtnDelete.getId()) {
						mTxtDelete.setTextColor(JR.colorData("JoypleWhiteText"));
					}

					break;
				}
				default:
					break;
			}

			return false;
		}
	};

	/**
	 * click listener
	 */
	private final android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
		// Dispatches by view id, so the ids of these views must be distinct. The first matching
		// branch wins.
		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == mBtnUserkeyCopy.getId()) {
				String userKey = "";
				JoypleUser user = Profile.getLocalUser();
				// With no local user nothing is copied and no toast appears. The toast reuses the
				// copy label's string.
				if (user != null) {
					userKey = user.getUserKey();

					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Joyple UserKey Copy", userKey);
					clipboard.setPrimaryClip(clip);

					MessageUtils.toast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
				}
			} else if (id == mBtnAddGoogle.getId()) {
				requestThirdPartyConnect(AuthType.GOOGLE);
			} else if (id == mBtnAddApple.getId()) {
				requestThirdPartyConnect(AuthType.APPLE);
			} else if (id == mBtnAddVTC.getId()) {
				requestThirdPartyConnect(AuthType.VTC);
			} else if (id == mBtnAddEmail.getId()) {
				// The enroll screen receives this fragment's type as its main type.
				JoypleRegisterNEnrollFragment registerNEnrollFragment = new JoypleRegisterNEnrollFragment();
				registerNEnrollFragment.setFragmentType(FragmentType.JOYPLE_ENROLL);
				registerNEnrollFragment.setMainFragmentType(fragmentType);
				fragmentAware.fragmentSwitch(registerNEnrollFragment);
			} else if (id == mTxtChangePassword.getId()) {
				JoypleChangePasswordFragment changePasswordFragment = new JoypleChangePasswordFragment();

				// 이메일 계정 번들로 넘김
				Bundle bundle = new Bundle();
				// This may be null if the email service was not connected when the rows were last
				// drawn.
				bundle.putString(JoypleChangePasswordFragment.EMAIL_ACCOUNT, mEmailAccount);
				changePasswordFragment.setArguments(bundle);

				fragmentAware.fragmentSwitch(changePasswordFragment);
			} else if (id == mBtnDelete.getId()) {
				fragmentAware.fragmentSwitch(new JoypleDeleteAccountFragment());
			}

		}
	};

	/**
	 * Links a third-party provider and then refreshes the profile. flagStartSync returning false
	 * stops a second request from starting while one is running. Guest-type screens restore the
	 * session from token info before linking.
	 */
	private void requestThirdPartyConnect(AuthType authType) {

		if (fragmentAware.flagStartSync() == false) {
			return;
		}

		if (this.fragmentType == FragmentType.JOYPLE_GUEST_ACCOUNT_LINK_UI) {
			JoypleSession.restoreSessionByTokenInfo();
		}

		JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
		JoypleAuthService.GetInstance().linkServiceWithAuthType(this.activity, authType, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				// The progress dialog is hidden and the sync flag is released before the result is
				// checked, so both happen on failure too.
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

				fragmentAware.flagEndSync();

				if (!checkAccountSwitch(result)) {
					return;
				}

				// Refreshes the profile after a successful link. The settings screen redraws its
				// rows; other types set result code 15010 and finish. A failed refresh changes
				// nothing.
				Joyple.User.RequestProfile(getActivity(), new IJoypleResultCallback<JoypleProfile>() {
					@Override
					public void onResult(JoypleResult<JoypleProfile> result) {
						// loading UI가 필요하다면 hide

						JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

						if (result.isSuccess()) {

							if (fragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
								setAccountsInfo();
							} else {
								getActivity().setResult(15010);
								finish();
							}

						} else {
							return;
						}
					}
				});
			}
		});

	}

	/**
	 * Returns true only for a successful result. Every other path returns false after handling its
	 * own UI: -501 shows nothing, and unknown errors show a server-status toast.
	 */
	private boolean checkAccountSwitch(JoypleResult<Void> result) {
		if (result.isSuccess()) {
			return true;
		} else if (result.getErrorCode() == -501) {
			return false;
		} else if (result.getErrorCode() == -121 || // 이미 연결된 계정인 경우
				result.getErrorCode() == -122) {

			// Non-settings types only toast the error code. The settings type checks two game
			// flags in order: without UI duplicate linking, it finishes with 15019 and an "error"
			// bundle holding the code and message.
			if (fragmentType != FragmentType.JOYPLE_ACCOUNT_SETTING) {
				MessageUtils.showErrorToast(getActivity(), result.getErrorCode());
			} else {
				if (!JoypleGameInfoManager.GetInstance().isUIAccountLinkByDuplicate()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("errorCode", result.getErrorCode());
					bundle.putString("errorMsg", result.getErrorMessage());
					intent.putExtra("error", bundle);
					getActivity().setResult(15019, intent);
					getActivity().finish();
				} else {
					// When duplicates are disabled, a plain notice dialog is shown. Otherwise the
					// account is verified on the server, and the reply decides whether the link
					// dialog appears.
					if (!JoypleGameInfoManager.GetInstance().isEnableDuplicate()) {
						JoypleDialog dialog = new JoypleDialog.Builder(getActivity())
								.setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_head_label_title"))
								.setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_account_connected_label_title"))
								.create();
						dialog.show();
					} else {
						JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

						JoypleAuthService.GetInstance().requestVerifyAccount(getActivity(), new IJoypleResultCallback<JSONObject>() {
							@Override
							public void onResult(JoypleResult<JSONObject> result) {

								JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

								if (!result.isSuccess()) {
									MessageUtils.showErrorToast(getActivity(),
											LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status"),
											result.getErrorCode());

									return;
								}


								JSONObject content = result.getContent();
								// optInt gives 0 when "dup_type" is missing, so only an explicit 2
								// opens the link dialog; any other value falls back to the error
								// toast.
								if (content.optInt("dup_type") == 2) {
									showLinkDialog(content);
								} else {
									MessageUtils.showErrorToast(getActivity(), result.getErrorCode());
								}
							}
						});
					}
				}
			}
			return false;
		} else {
			MessageUtils.showErrorToast(getActivity(),
					LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status"),
					result.getErrorCode());
			return false;
		}
	}

	/**
	 * Shows the duplicate-account guide, built from a guide line, a select line, a blank line and
	 * a small-print line. Confirming finishes the activity with 15009 and the verify content as a
	 * JSON string in "data", or an empty string when content is null.
	 */
	private void showLinkDialog (final JSONObject content) {
		String guideMsg = LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_guide_label_text") + "\n" +
				LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_select_label_text") + "\n\n" +
				LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_small_guide_label_text");

		JoypleDialog dialog = new JoypleDialog.Builder(getActivity())
				.setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_head_label_title"))
				.setMainContent(guideMsg)
				.setPositiveButton(
						null,
						(dialog1, which) -> {
							Intent intent = new Intent();
							intent.putExtra("data", content == null ? "" : content.toString());
							getActivity().setResult(15009, intent);
							getActivity().finish();
						}
				)
				.create();
		dialog.show();
	}

}
