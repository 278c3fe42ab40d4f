/*
 * Builds one row of the consent list: the policy text, a detail button and a checkbox.
 * setPolicyInfo binds the row to one JoyplePolicyInfo and the shared JoyplePolicyUIManager, and
 * must be called before any tap because the listeners read both. A tap on the checkbox updates the
 * model and is passed to the manager, and the manager sets rows back through the ItemView methods.
 * Toggling the night-push row shows a toast with the company name and the current UTC date.
 */
package com.galvano.platform.common.policy.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.utils.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JoyplePolicyItemView extends RelativeLayout implements JoyplePolicyUIManager.ItemView {

	private RelativeLayout mPolicyMain;
	private TextView mPolicyComment;
	private ImageView mPolicyDetail;
	private CheckBox mCheckBox;
	private JoyplePolicyInfo mJoyplePolicyInfo;

	private JoyplePolicyUIManager mJoyplePolicyUIManager;

	private Activity mActiviy;

	public JoyplePolicyItemView(Context context) {

		super(context);

		// The context must be an Activity, because it is cast here and then used for
		// runOnUiThread, the webview and toasts.
		mActiviy = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(JR.layout("joyple_policy_item"), this, true);

		mPolicyMain = (RelativeLayout) findViewById(JR.id("joyple_policy_item_main"));
		mPolicyComment = (TextView) findViewById(JR.id("joyple_policy_text"));
		mPolicyDetail = (ImageView) findViewById(JR.id("joyple_policy_btn_detail"));
		mPolicyDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Joyple.Common.ShowWebview(mActiviy, false, mJoyplePolicyInfo.getUrl(), null);
			}
		});

		mCheckBox = (CheckBox) findViewById(JR.id("joyple_policy_checkBox"));
		mCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				boolean isChecked = ((CheckBox) view).isChecked();

				// The PERSONAL_INFO_COLLECTION_AD row works as a master switch. It does not record
				// its own state here; instead it sets every optional row, itself included, through
				// the manager.
				if (mJoyplePolicyInfo.getType() == PolicyType.PERSONAL_INFO_COLLECTION_AD){
					mJoyplePolicyUIManager.allCheckedOptionalPolicy(isChecked);
				}
				else{
					mJoyplePolicyInfo.setIsAgreePolicy(isChecked);
					mJoyplePolicyUIManager.checkRequiredPolicy(mJoyplePolicyInfo);
					if (mJoyplePolicyInfo.getType() == PolicyType.NIGHT_PUSH){
						showNightPushToast(isChecked);
					}

				}

			}
		});
	}

	private String getNightPushToastMessage(boolean isChecked){
		StringBuilder sb = new StringBuilder();
		// The message looks like "[ <company> ] yyyy-MM-dd text", or "[ <company> ]
		// text(yyyy-MM-dd)" when the language is Russian.
		sb.append("[ ").append(mJoyplePolicyInfo.getCompany()).append(" ] ");
		String desc;
		if (isChecked){
			desc= LanguageDataAdapter.GetInstance().getLocalizeString("ui_agree_night_push");
		}
		else{
			desc= LanguageDataAdapter.GetInstance().getLocalizeString("ui_disagree_night_push");
		}

		if (JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("ru")){
			sb.append(desc).append("(").append(getCurrentTimeData()).append(")");
		}
		else{
			sb.append(getCurrentTimeData()).append(" ").append(desc);
		}
		return sb.toString();
	}

	private String getCurrentTimeData(){
		// The date is the UTC calendar day, so near midnight it can differ from the device's local
		// date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date time = new Date();
		return sdf.format(time);

	}

	public void setPolicyInfo(JoyplePolicyUIManager uiManager, JoyplePolicyInfo policyInfo) {
		mJoyplePolicyUIManager = uiManager;
		mJoyplePolicyInfo = policyInfo;
		mActiviy.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPolicyComment.setText(mJoyplePolicyInfo.getHtmlComment());
				// A row without a URL hides the detail button, so its listener is never tapped
				// with an empty address.
				if (mJoyplePolicyInfo.getUrl().isEmpty()) {
					mPolicyDetail.setVisibility(View.GONE);
				}
			}
		});

	}

	public void setIndentedPolicy() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPolicyMain.getLayoutParams();
		// The left margin is in pixels and is set on the inner main layout, not on the row itself.
		layoutParams.leftMargin = 50;
		mPolicyMain.setLayoutParams(layoutParams);
	}


	@Override
	public void setCheckBoxState(boolean isChecked) {
		// setChecked does not fire the OnClickListener, so a change made by the manager updates
		// the model here without calling back into the manager.
		mCheckBox.setChecked(isChecked);
		mJoyplePolicyInfo.setIsAgreePolicy(isChecked);
	}

	@Override
	public JoyplePolicyInfo getPolicyInfo() {
		return mJoyplePolicyInfo;
	}

	@Override
	public void showNightPushToast(boolean isChecked) {
		MessageUtils.toast(mActiviy, getNightPushToastMessage(isChecked));
	}
}
