/*
 * Shows the policy-consent screen. It reads a list of JoyplePolicyInfo from the launching intent,
 * sorts it by order, and adds one JoyplePolicyItemView per entry to a vertical list. Each row is
 * registered with a JoyplePolicyUIManager, which tracks required agreements and calls
 * notifyRequiredPolicy to enable or disable the agree button. Either the agree button or the
 * agree-all button ends the screen. Both convert every entry's current state into a
 * JoypleUserPolicyInfo list returned in the result intent, and back presses are ignored.
 */
package com.galvano.platform.common.policy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.Collections;

public class JoyplePolicyActivity extends FragmentActivity implements JoyplePolicyUIManager.MainView {

	private static String TAG = JoypleUtil.GetClassTagName(JoyplePolicyActivity.class);

	private ArrayList<JoyplePolicyInfo> mJoyplePolicyInfos;

	private LinearLayout mContentLayout;

	private RelativeLayout mAgreeBg;
	private RelativeLayout mAgreeBtn;

	private JoyplePolicyUIManager mJoyplePolicyUIManager;
	private RelativeLayout mNoTouchLayout;

	private int mUiOption;
	private View mDecorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without a main context the screen closes before any layout is inflated or the intent is
		// read.
		if (JoypleGameInfoManager.GetInstance().getMainContext() == null) {

			Log.d(TAG, "Galvano.getStaticContext() is null");
			finish();
			return;
		}

		mDecorView = getWindow().getDecorView();
		// The current flags are saved so the same visibility can be reapplied whenever the window
		// gets focus back.
		mUiOption = getWindow().getDecorView().getSystemUiVisibility();
		JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
		setContentView(JR.layout("joyple_policy_main"));

		// Views are bound here, before the item loop, because that loop appends rows to
		// mContentLayout.
		uiInit();

		mJoyplePolicyUIManager = new JoyplePolicyUIManager(this);

		// The launching intent must carry this extra. The order of the list does not matter,
		// because it is sorted on the next line.
		mJoyplePolicyInfos = (ArrayList<JoyplePolicyInfo>) getIntent().getSerializableExtra("arrJoyplePolicyInfo");

		Collections.sort(mJoyplePolicyInfos);

		boolean isNeedInit = false;

		LinearLayout.LayoutParams lllps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		for (JoyplePolicyInfo policyInfo : mJoyplePolicyInfos) {

			JoyplePolicyItemView policyItemView = new JoyplePolicyItemView(this);
			policyItemView.setPolicyInfo(mJoyplePolicyUIManager, policyInfo);

			PolicyType type = policyInfo.getType();

			// Optional rows that come after the PERSONAL_INFO_COLLECTION_AD row are indented. The
			// flag is set only after that row is handled, so the sorted list SERVICE, PRIVACY,
			// PERSONAL_INFO_COLLECTION_AD, AD, NIGHT_PUSH indents only AD and NIGHT_PUSH.
			if (!policyInfo.isRequired() && type != PolicyType.PERSONAL_INFO_COLLECTION_AD && isNeedInit) {
				policyItemView.setIndentedPolicy();
			}

			if (type == PolicyType.PERSONAL_INFO_COLLECTION_AD) {
				isNeedInit = true;
			}

			mJoyplePolicyUIManager.addIemView(policyItemView);

			mContentLayout.addView(policyItemView, lllps);

			// The manager compares this count of required rows with the required rows tapped
			// before it reports whether all required items are agreed.
			if (policyInfo.isRequired()){
				mJoyplePolicyUIManager.addTotalRequired();
			}

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus){
			JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
		}
	}

	//---------------------------------------------------------------------------------

	private void uiInit() {

		// 터치 막기 레이아웃 초기화
		mNoTouchLayout = (RelativeLayout) findViewById(JR.id("joyple_policy_no_touch"));
		// Returning true consumes every touch while this overlay is visible, which blocks taps
		// during the agree-all delay.
		mNoTouchLayout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return true;

			}
		});

		TextView mainTitle = (TextView) findViewById(JR.id("joyple_policy_title"));
		mainTitle.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_policy_title"));

		TextView agreeTextView = (TextView) findViewById(JR.id("joyple_policy_agree_text"));
		agreeTextView.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_agree_button"));

		// 독일어는 폰트 사이즈를 줄임
		TextView allAgreeTextView = (TextView) findViewById(JR.id("joyple_policy_all_agree_text"));
		allAgreeTextView.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_all_agree_button"));

		// For German, the label size becomes 10 when the view has no tag and 15 when it is tagged
		// "tablet". Any other tag keeps the size from the layout.
		if (JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("de")) {
			if (allAgreeTextView.getTag() == null) {
				allAgreeTextView.setTextSize(10);
			} else if(String.valueOf(allAgreeTextView.getTag()).equals("tablet")) {
				allAgreeTextView.setTextSize(15);
			}
		}

		mContentLayout = (LinearLayout) findViewById(JR.id("joyple_policy_content"));

		mAgreeBg = (RelativeLayout) findViewById(JR.id("joyple_policy_agree_bg"));

		mAgreeBtn = (RelativeLayout) findViewById(JR.id("joyple_policy_agree_btn"));
		mAgreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishJoyplePolicyUI();
			}
		});
		// The button starts disabled; only notifyRequiredPolicy(true) makes it usable.
		mAgreeBtn.setClickable(false);
		mAgreeBtn.setFocusable(false);

		findViewById(JR.id("joyple_policy_all_agree_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				mJoyplePolicyUIManager.allCheckedPolicy();

				mNoTouchLayout.setVisibility(View.VISIBLE);

				// Closing waits 500 ms after every box is ticked, and the overlay blocks input
				// during that time.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finishJoyplePolicyUI();
					}
				}, 500);

			}
		});

	}

	@Override
	public void notifyRequiredPolicy(boolean isChecked){
		mAgreeBtn.setClickable(isChecked);
		mAgreeBtn.setFocusable(isChecked);
		if (isChecked){
			// The background switches between the confirm and cancel drawables to show whether the
			// button can be used.
			mAgreeBg.setBackgroundResource(JR.drawable("joyple_dialog_confirm_btn"));
		}
		else{
			mAgreeBg.setBackgroundResource(JR.drawable("joyple_dialog_cancel_btn"));
		}
	}


	@Override
	public void onBackPressed() {
		// 뒤로 가기 무시
	}

	private void finishJoyplePolicyUI(){
		ArrayList<JoypleUserPolicyInfo> userPolicyInfoList = new ArrayList<>();
		for (JoyplePolicyInfo policyInfo : mJoyplePolicyInfos) {
			// Each entry goes through getJsonData, so each JoypleUserPolicyInfo parses the current
			// agreement flag written as "Y"/"N".
			userPolicyInfoList.add(new JoypleUserPolicyInfo(policyInfo.getJsonData()));
		}
		Intent intent = new Intent();
		intent.putExtra("arrJoypleUserPolicyInfo", userPolicyInfoList);
		// Both the agree path and the agree-all path return the list with RESULT_CANCELED as the
		// result code.
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
}
