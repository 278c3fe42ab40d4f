/*
 * Coordinates the consent rows and the screen. Rows report changes through checkRequiredPolicy or
 * allCheckedOptionalPolicy, and the manager sends checkbox states back through ItemView and the
 * agree-button state through MainView. It keeps two lists of entries the user has touched, one for
 * required and one for optional policies, and each list holds an instance at most once. It also
 * keeps a count of required rows, which the activity sets before any interaction.
 */
package com.galvano.platform.common.policy.ui;

import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;

import java.util.ArrayList;

/**
 * 약관 동의 UI 를 관리하는 클래스
 */

class JoyplePolicyUIManager {

	interface MainView {
		void notifyRequiredPolicy(boolean isChecked);
	}

	interface ItemView {
		void setCheckBoxState(boolean isChecked);

		JoyplePolicyInfo getPolicyInfo();

		void showNightPushToast(boolean isChecked);
	}

	private JoyplePolicyUIManager.MainView mMainView;
	private ArrayList<JoyplePolicyUIManager.ItemView> mItemViews = new ArrayList<>();

	private ArrayList<JoyplePolicyInfo> mJoyplePolicyInfos = new ArrayList<>();
	private ArrayList<JoyplePolicyInfo> mJoypleOptionalPolicyInfos = new ArrayList<>();

	private int mTotalRequired = 0;

	public JoyplePolicyUIManager(JoyplePolicyUIManager.MainView mainView) {
		mMainView = mainView;
	}

	public void addIemView(JoyplePolicyUIManager.ItemView itemView){
		mItemViews.add(itemView);
	}

	public void addTotalRequired(){
		mTotalRequired++;
	}

	/**
	 * This only ticks boxes and sets the models. It does not call checkRequiredPolicy, so the
	 * agree button is not updated.
	 */
	public void allCheckedPolicy(){
		for (JoyplePolicyUIManager.ItemView itemView : mItemViews) {
			itemView.setCheckBoxState(true);
		}
	}

	public void allCheckedOptionalPolicy(boolean isChecked){
		for (JoyplePolicyUIManager.ItemView itemView : mItemViews) {

			JoyplePolicyInfo policyInfo = itemView.getPolicyInfo();

            if(policyInfo.isRequired()){
            	continue;
            }

            // The toast appears only when the night-push state actually changes.
            if (policyInfo.getType() == PolicyType.NIGHT_PUSH && policyInfo.isAgreePolicy() != isChecked){
				itemView.showNightPushToast(isChecked);
			}
			// optional policy
			if (policyInfo.getType() != PolicyType.PERSONAL_INFO_COLLECTION_AD) {
				// 중복 방지를 위해 기존 항목 제거 후 추가
				mJoypleOptionalPolicyInfos.remove(policyInfo);
				mJoypleOptionalPolicyInfos.add(policyInfo);
			}

			itemView.setCheckBoxState(isChecked);
		}
	}

	public void setCheckedPersonalPolicy(boolean isChecked) {
		for (JoyplePolicyUIManager.ItemView itemView : mItemViews){

			JoyplePolicyInfo policyInfo = itemView.getPolicyInfo();

			if(policyInfo.getType() == PolicyType.PERSONAL_INFO_COLLECTION_AD){
				itemView.setCheckBoxState(isChecked);
			}
		}
	}

	public void checkRequiredPolicy(JoyplePolicyInfo policyInfo){

		// For an optional entry, the PERSONAL_INFO_COLLECTION_AD box is checked if any optional
		// entry recorded so far is agreed, and unchecked otherwise. Entries that were never tapped
		// are not in the list and do not count.
		if (policyInfo.isRequired() == false) {
			// 중복 방지를 위해 기존 항목 제거 후 추가
			mJoypleOptionalPolicyInfos.remove(policyInfo);
			mJoypleOptionalPolicyInfos.add(policyInfo);
			// 선택 항목 중 하나라도 동의하면 광고성 개인정보 항목도 체크
			boolean checkAnyOptional = false;
			for (JoyplePolicyInfo agreePolicyInfo : mJoypleOptionalPolicyInfos) {
				if (agreePolicyInfo.isAgreePolicy()){
					checkAnyOptional = true;
					break;
				}
			}
			setCheckedPersonalPolicy(checkAnyOptional);
			return;
		}

		// 중복 방지를 위해 기존 항목 제거 후 추가
		mJoyplePolicyInfos.remove(policyInfo);
		mJoyplePolicyInfos.add(policyInfo);

		// Nothing is reported until every required row has been tapped at least once. With two
		// required rows, tapping one leaves the list size at 1 and the method returns here.
		if (mTotalRequired != mJoyplePolicyInfos.size()){
			return;
		}

		boolean checkAll = true;
		for (JoyplePolicyInfo agreePolicyInfo : mJoyplePolicyInfos) {
			if (!agreePolicyInfo.isAgreePolicy()){
				checkAll = false;
				break;
			}
		}

		// For example, tapping and agreeing both required rows gives true. Unticking one of them
		// later gives false, which disables the agree button again.
		mMainView.notifyRequiredPolicy(checkAll);
	}

}
