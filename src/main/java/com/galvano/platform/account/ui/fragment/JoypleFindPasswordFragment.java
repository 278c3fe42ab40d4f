/*
 * A password-recovery screen where the user enters an email and asks for a temporary password. The
 * next button is enabled only while the text passes the email check, and both a tap on it and the
 * keyboard's done action validate the email and send the find-password request. The same class
 * shows one of two states chosen by fragmentType: the input form, or a finished message in which
 * the next button only goes back. On success the callback switches to a new instance set to the
 * finished state; on failure the field is cleared and an inline error or a toast is chosen by
 * error code.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;

public class JoypleFindPasswordFragment extends BaseFragment{	
	private RelativeLayout mLayoutSendArea;
	private RelativeLayout mLayoutFinish;
	private RelativeLayout mBtnNext;
	/**
	 * An overlay shown in place of the real next button whenever that button is disabled; its
	 * visibility is always toggled together with mBtnNext's enabled state.
	 */
	private RelativeLayout mBtnDisaleNext;
	private BackPressEditText mEditEmail;
	private View mLineEmail;
	private LocalTextView mTxtEmail;
	private LocalTextView mTxtEmailError;
	private LocalTextView mTxtCustomer;
		
	/**
	 * Defaults to the input state; the success path calls setFragmentType on a new instance before
	 * switching to it, and init reads that value to pick the layout.
	 */
	public JoypleFindPasswordFragment() {
		super();
		fragmentType = FragmentType.JOYPLE_FIND_PASSWORD;		
		layoutId = JR.layout("fragment_joyple_find_password");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		super.onCreateView(inflater, container, savedInstanceState);
		// If the base class produced no root view, the fragment finishes itself rather than
		// looking up views that are not there.
		if (rootView == null) { 
			finish();
			return null;
		}
		
		mLayoutSendArea = (RelativeLayout)rootView.findViewById(JR.id("joyple_find_password_contents_send_area"));
		mLayoutFinish = (RelativeLayout)rootView.findViewById(JR.id("joyple_find_send_finish"));
		mBtnNext = (RelativeLayout)rootView.findViewById(JR.id("joyple_find_password_next_btn"));
		mBtnDisaleNext = (RelativeLayout)rootView.findViewById(JR.id("joyple_find_password_next_disable_btn"));
		
		mEditEmail = (BackPressEditText)rootView.findViewById(JR.id("joyple_find_password_email_edit"));
		mEditEmail.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
		
		mLineEmail = (View)rootView.findViewById(JR.id("joyple_find_password_email_edit_focus_line"));
		
		mTxtEmail = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_email_text"));
		mTxtEmail.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
		
		mTxtEmailError = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_email_error_text"));
		
		mTxtCustomer = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_customer_btn"));
		mTxtCustomer.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_game_customer_support"));
		
		LocalTextView guideTxt = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_guide_text"));
		guideTxt.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword_temporary_password_send"));
		
		LocalTextView nextTxt = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_next_text"));
		nextTxt.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));
		
		LocalTextView finishTxt = (LocalTextView) rootView.findViewById(JR.id("joyple_find_send_finish_text"));
		finishTxt.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword_temporary_password_sent")); 
		
		
		// init wires listeners to the views found above, so it must run after every findViewById
		// call.
		init();
		
		return rootView;
	}
	
	private void init()
	{
		mTxtEmailError.setVisibilityWithUIThread(View.GONE);
		
		// The underline wraps the localized support text set earlier in onCreateView, so that
		// setLocalText must happen before this.
		SpannableString spanString = new SpannableString(mTxtCustomer.getText());
		spanString.setSpan(new UnderlineSpan(),0,spanString.length(),0);
		mTxtCustomer.setLocalText(spanString);
		
        mBtnNext.setOnClickListener(onClickListener);
        mTxtCustomer.setOnClickListener(onClickListener);
        
        // In the finished state the send area is hidden and next is enabled at once, because here
        // the button only calls back() and needs no email.
        if (fragmentType == FragmentType.JOYPLE_FIND_PASSWROD_FINISHED) {
        	mLayoutSendArea.setVisibility(View.GONE);
        	mLayoutFinish.setVisibility(View.VISIBLE);
        	mBtnNext.setEnabled(true);
        	mBtnDisaleNext.setVisibility(View.GONE);
        } else {
        	mLayoutSendArea.setVisibility(View.VISIBLE);
        	mLayoutFinish.setVisibility(View.GONE);
        	mBtnNext.setEnabled(false);
        	mBtnDisaleNext.setVisibility(View.VISIBLE);
        }
        
        // The touch listener only tints the support link while pressed and restores it on release
        // or cancel; returning false leaves the event unconsumed, so the click listener still
        // fires.
        mTxtCustomer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mTxtCustomer.setTextColor(JR.colorData("JoypleWhiteText"));
					break;
				case MotionEvent.ACTION_DOWN:
					mTxtCustomer.setTextColor(JR.colorData("JoypleOrangeText"));
					break;
				}
				return false;
			}			
		});
		
        mEditEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) { 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Runs on each edit, so the button state always follows the current text; empty or
			// badly formed text keeps next disabled with the overlay shown.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String email = s.toString();
				if ( !TextUtils.isEmpty(email) && JoypleUtil.isValidateEmailAddress(email) ) {
					mBtnNext.setEnabled(true);
					mBtnDisaleNext.setVisibility(View.GONE);
				} else {
					mBtnNext.setEnabled(false);
					mBtnDisaleNext.setVisibility(View.VISIBLE);
				}
			}
        });
        
        mEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
 			@Override
 			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
 				// Invalid input returns true so the done action counts as handled while the error
 				// shows; valid input starts the request and returns false, leaving the default
 				// done handling in place.
 				if (actionId == EditorInfo.IME_ACTION_DONE) {
 					String email = mEditEmail.getText().toString();
 					if (!isValidateEmail(email)) return true;
 					callPasswordFindAPI(email);
 					return false;
 				} 
 				return false;
 			}
 		});
        
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) { 
				
				// Focus shows the underline under the field and turns the label orange; losing
				// focus hides the line and turns the label gray.
				int lineViewVisibility = hasFocus ? View.VISIBLE : View.GONE;
				int colorData = JR.colorData(hasFocus ? "JoypleOrangeText" : "JoypleGrayText");
				
				mLineEmail.setVisibility(lineViewVisibility);
				mTxtEmail.setTextColor(colorData);
			}
		});
	}
	
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			
			if (id == mBtnNext.getId()) {
				// After a successful send this same button just leaves the screen; only the input
				// state validates and sends.
				if (fragmentType == FragmentType.JOYPLE_FIND_PASSWROD_FINISHED) {
					back();
				} else {
		        	String email = mEditEmail.getText().toString();
		        	
		        	if (!isValidateEmail(email)) return;
		        	callPasswordFindAPI(email);
				}
			}  else if (id == mTxtCustomer.getId()) {
				// The support screen is opened with empty strings for its three text arguments,
				// and its result is ignored.
				JoypleAuthService.GetInstance().showCustomerServiceByUI(getActivity(), "", "", "", new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(JoypleResult<Void> result) {
						
					}
				});
			}		
		}
	};
	
	/**
	 * Returns true only for text that is non-empty and passes JoypleUtil's email check. Each
	 * failure shows its own error message, refocuses the field and hides the keyboard; a badly
	 * formed address is also cleared so the user retypes it, while empty text is left as it is.
	 */
	private boolean isValidateEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptyemail_label_title"));
			mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);
			mEditEmail.requestFocusWithUIThread();
			hideSoftKeyboard(mEditEmail);
        	return false;
        }
		
		if (!JoypleUtil.isValidateEmailAddress(email)) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
			mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);
			mEditEmail.setLocalText("");
			mEditEmail.requestFocusWithUIThread();
			hideSoftKeyboard(mEditEmail);
        	return false;
		}
		
		// Clears any error left from an earlier attempt before the request is sent.
		mTxtEmailError.setVisibilityWithUIThread(View.GONE);
		return true;
	}
	
	/**
	 * 비밀번호 찾기 API 호출.
	 * 
	 * @param email	Registered email addresses.
	 */
	private void callPasswordFindAPI(String email){
		// The keyboard is hidden and a progress indicator is shown before the request; the
		// callback hides the progress first, so it is removed whether the request succeeds or
		// fails.
		hideSoftKeyboard(mEditEmail);
		JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
		
		Profile.requestFindPassword(this.activity, email, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {

				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
				
				if(!result.isSuccess()) {
					faileRequestFindPassword(result.getErrorCode() );
				} else {
					// Success does not toggle this instance's layouts; it swaps in a new fragment
					// whose init shows the finished message.
					JoypleFindPasswordFragment fragment = new JoypleFindPasswordFragment();
					fragment.setFragmentType(FragmentType.JOYPLE_FIND_PASSWROD_FINISHED);
					fragmentAware.fragmentSwitch(fragment);
				}
			}			
		});
	}
	
	/**
	 * Password reset API call fail handling.
	 * 
	 * @param errorCode	Response code of fail
	 */
	private void faileRequestFindPassword(int errorCode){ 
		// The field is cleared and refocused for every error code, including those reported only
		// by toast.
		mEditEmail.setLocalText("");
		mEditEmail.requestFocusWithUIThread(); 
		// Codes -100, -115 and -127 each show their own localized message inline under the field.
		// -141 shows a toast with its own message, and any other code gets a generic error toast
		// that carries the code.
		if(errorCode == -100){
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title")); 
			mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);  
		} else if (errorCode == -115) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title")); 
			mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);
		} else if (errorCode == -127) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_withdraw_label_title")); 
			mTxtEmailError.setVisibilityWithUIThread(View.VISIBLE);
		} else if (errorCode == -141) {
			MessageUtils.showErrorToast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notcert_label_title"), errorCode);
		} else {
			MessageUtils.showErrorToast(getActivity(), errorCode); 
		}	
	}
		
	
}
