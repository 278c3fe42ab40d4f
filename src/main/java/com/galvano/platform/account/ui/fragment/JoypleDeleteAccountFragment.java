/*
 * A screen showing the signed-in user's key, with a button that copies it to the clipboard and a
 * button that withdraws the account. `init` fills the key, underlines the copy label, builds the
 * two-line notice and attaches one click listener to both buttons, telling them apart by id. The
 * copy path reads the local user again at click time. The delete path calls the auth service's
 * `withdraw` behind a progress overlay, then either finishes the activity with result code 15004
 * or shows a dialog or toast depending on the error code.
 */
package com.galvano.platform.account.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.utils.MessageUtils;
import com.galvano.platform.common.utils.ObjectUtils;

public class JoypleDeleteAccountFragment extends BaseFragment {
    private RelativeLayout mBtnUserKeyCopy, mBtnDelete;
    private LocalTextView mTxtUserKey, mTxtDesc, mTxtUserKeyCopy, mTxtUserKeyLab, mTxtDelete;

    public JoypleDeleteAccountFragment() {
        fragmentType = FragmentType.JOYPLE_DELETE_ACCOUNT;
        layoutId = JR.layout("fragment_joyple_delete_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without an inflated root view the fragment closes itself and skips all view lookups.
        if(rootView == null) {
            finish();
            return null;
        }

        mBtnUserKeyCopy = rootView.findViewById(JR.id("joyple_delete_account_userkey_btn"));
        mBtnDelete = rootView.findViewById(JR.id("joyple_delete_account_delete_btn"));
        mTxtUserKey = rootView.findViewById(JR.id("joyple_delete_account_userkey_text"));
        mTxtDesc = rootView.findViewById(JR.id("joyple_delete_account_desc_text"));
        mTxtUserKeyCopy = rootView.findViewById(JR.id("joyple_delete_account_userkey_copy_text"));
        mTxtUserKeyCopy.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
        mTxtUserKeyLab = rootView.findViewById(JR.id("joyple_delete_account_number_label"));
        mTxtUserKeyLab.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_userkey_label_title"));
        mTxtDelete = rootView.findViewById(JR.id("joyple_txt_delete"));
        mTxtDelete.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_delete"));

        init();

        return rootView;
    }

    private void init() {
        // With no local user the key text is empty, so the screen still renders.
        String userkey = !ObjectUtils.isEmpty(Profile.getLocalUser()) ? Profile.getLocalUser().getUserKey() : "";
        mTxtUserKey.setLocalText(userkey);
        // Wraps the label already set in `onCreateView`, so `init` must run after that
        // `setLocalText` for the underline to cover the localized text.
        SpannableString spannableString = new SpannableString(mTxtUserKeyCopy.getText());
        // The span runs from 0 to the full length, so the whole label is underlined.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        mTxtUserKeyCopy.setLocalText(spannableString);

        // Two bulleted lines separated by a blank line, each taken from the localized string
        // table.
        String msg = "* " + LanguageDataAdapter.GetInstance().getLocalizeString("ui_possible_contact_custmer_support") + "\n\n* "
            + LanguageDataAdapter.GetInstance().getLocalizeString("errorui_if_you_unregister_need_wait_seven_days");
        mTxtDesc.setLocalText(msg);
        mBtnUserKeyCopy.setOnClickListener(onClickListener);
        mBtnDelete.setOnClickListener(onClickListener);

        // Tints the copy label orange while pressed and restores white on release or cancel, so an
        // aborted press does not leave it orange. Returning false lets the click listener still
        // receive the tap.
        mBtnUserKeyCopy.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTxtUserKeyCopy.setTextColor(JR.colorData("JoypleOrangeText"));
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTxtUserKeyCopy.setTextColor(JR.colorData("JoypleWhiteText"));
                    break;
            }
            return false;
        });

    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks arriving while the fragment is detached are ignored, since the activity is
            // needed for clipboard, dialogs and toasts.
            if(getActivity() == null) return;

            if(v.getId() == mBtnUserKeyCopy.getId()) {
                // Copies the key from the current local user rather than from the text shown, and
                // does nothing if no user is loaded.
                if(Profile.getLocalUser() == null) return;
                String userKey = Profile.getLocalUser().getUserKey();
                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument is only the clip's description; the key itself is the clip
                // text.
                ClipData clip = ClipData.newPlainText("Joyple UserKey Copy", userKey);
                clipboard.setPrimaryClip(clip);

                MessageUtils.toast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
            }
            else {
                JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
                // The callback checks the activity again because it can return after the fragment
                // has detached, and it returns before hiding the progress overlay in that case.
                JoypleAuthService.GetInstance().withdraw(getActivity(), result -> {
                    if(getActivity() == null) return;
                    JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

                    if(result.isSuccess()) {
                        // Withdrawal success reports result code 15004 to whoever started the
                        // hosting activity, then closes it.
                        getActivity().setResult(15004);
                        getActivity().finish();
                    }
                    else {
                        // -421: withdrawal blocked by an active subscription
                        if(result.getErrorCode() == -421){
                            new JoypleDialog.Builder(getActivity())
                                    .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_head_label_title"))
                                    .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("alert_withdraw_subscription_title"))
                                    .create().show();
                        } else {
                            // Every other error code falls back to the shared error toast.
                            MessageUtils.showErrorToast(getActivity(), result.getErrorCode());
                        }
                    }
                });
            }

        }
    };
}
