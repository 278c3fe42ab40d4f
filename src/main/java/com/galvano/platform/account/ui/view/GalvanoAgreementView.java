/*
 * Terms-agreement screen with two consent toggles, one for the privacy policy and one for the
 * identity-check service terms, each paired with a read button. Tapping a toggle flips its checked
 * flag and plays a shared agree or cancel animation. The animation listeners, not onClick, apply
 * the final layout, background and read-button visibility, and they read both flags. Read buttons
 * fetch policy URLs through Joyple.Common.RequestPolicyUrl and open them in a webview, or show a
 * network error dialog on failure. When an agree animation ends with both flags set, the listener
 * given to setOnGalvanoViewEvent receives SUCCESS_AGREEMENT, so that listener must be set before
 * the user can finish both toggles.
 */
package com.galvano.platform.account.ui.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.AsyncErrorDialog;

import org.json.JSONObject;

public class GalvanoAgreementView extends RelativeLayout implements View.OnClickListener {

    /**
     * Host activity, used for inflation, loading animations, the UI-thread hop for error dialogs,
     * and as context for policy and webview requests.
     */
    private Activity mActivity;

    private RelativeLayout mPrivateTermsBtn; // 개인정보 보호정책 ani btn
    private RelativeLayout mPrivateTermsAddBtn; // 읽기 btn


    private RelativeLayout mMobileTermsBtn; // 본인확인 서비스 약관
    private RelativeLayout mMobileTermsAddBtn; // 읽기 btn
    /**
     * Receives SUCCESS_AGREEMENT from doAgreement once both terms are agreed.
     */
    private GalvanoViewEventListener mGalvanoViewEventListener;
    // animation
    private Animation mAgreeAni;
    /**
     * Each animation is a single instance shared by both toggles, so its end listener checks both
     * flags instead of knowing which button played it.
     */
    private Animation mCancelAni;

    /**
     * Consent state for each toggle; onClick flips it right away, before the animation runs, and
     * both animation listeners and doAgreement read it.
     */
    private boolean mbPrivateChecked = false;
    private boolean mbMobileChecked = false;

    public GalvanoAgreementView(Activity activity) {
        super(activity);
        mActivity = activity;
        createView();
    }

    public void setOnGalvanoViewEvent(GalvanoViewEventListener listener) {
        mGalvanoViewEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing against the ids of the four stored views, which are the only
        // views that createView registers with this listener.
        int viewId = v.getId();
        if (viewId == mPrivateTermsBtn.getId()) {
            // Unchecking shrinks the width back to WRAP_CONTENT and shows the read button again
            // right away; the gray background is swapped in when the cancel animation ends.
            if (mbPrivateChecked) {
                mbPrivateChecked = false;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mPrivateTermsBtn.setLayoutParams(layoutParams);
                mPrivateTermsBtn.startAnimation(mCancelAni);
                mPrivateTermsAddBtn.setVisibility(View.VISIBLE);
            } else {
                // Checking changes only the flag and starts the animation here; the full-width
                // layout, base background and hidden read button are applied when mAgreeAni ends.
                mbPrivateChecked = true;
                mPrivateTermsBtn.startAnimation(mAgreeAni);
            }
        } else if (viewId == mPrivateTermsAddBtn.getId()) {
            // Requests policy URLs in the language held by the game info manager; the result comes
            // back through this callback.
            Joyple.Common.RequestPolicyUrl(mActivity, JoypleGameInfoManager.GetInstance().getJoypleLanguage(), new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    if (!result.isSuccess())
                    {
                        // Building and showing the error dialog is posted to the UI thread with
                        // runOnUiThread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_network_status");
                                AsyncErrorDialog alertDialog = new AsyncErrorDialog(mActivity, message);
                                alertDialog.show(result.getErrorCode());
                            }
                        });
                        return;
                    }

                    // The privacy button reads the url key; optString yields an empty string when
                    // the key is absent.
                    String url = result.getContent().optString("url");
                    Joyple.Common.ShowWebview(mActivity, false, url, null);
                }
            });
        } else if (viewId == mMobileTermsBtn.getId()) {
            if (mbMobileChecked) {
                mbMobileChecked = false;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mMobileTermsBtn.setLayoutParams(layoutParams);
                mMobileTermsBtn.startAnimation(mCancelAni);
                mMobileTermsAddBtn.setVisibility(View.VISIBLE);
            } else {
                mbMobileChecked = true;
                mMobileTermsBtn.startAnimation(mAgreeAni);
            }
        } else if (viewId == mMobileTermsAddBtn.getId()) {
            // Takes the language from Joyple.Common.GetJoypleLanguage rather than from the game
            // info manager used by the privacy read button.
            Joyple.Common.RequestPolicyUrl(mActivity, Joyple.Common.GetJoypleLanguage(), new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    if (!result.isSuccess())
                    {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message =LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_network_status");
                                AsyncErrorDialog alertDialog = new AsyncErrorDialog(mActivity,message);
                                alertDialog.show(result.getErrorCode());
                            }
                        });
                        return;
                    }

                    // The identity-check terms come from url2 instead of url.
                    String url = result.getContent().optString("url2");

                    // A missing or empty url2 falls back to the policy manager's click-bar policy
                    // URL, so a response holding only url still opens a page.
                    if(url.isEmpty())
                    {
                        url = JoyplePolicyManager.GetInstance().getClickBarGalvanoPolicy();
                    }

                    Joyple.Common.ShowWebview(mActivity, false, url, null);
                }
            });
        }
    }

    private void createView() {
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot set to true, so the returned view is this layout and the
        // findViewById calls below search inside it.
        View view = mInflater.inflate(JR.layout("fragment_joyple_agreement"), this, true);

        RelativeLayout agreementLayout = (RelativeLayout) view.findViewById(JR.id("agreement_content_ly"));
        // Content width comes from a dimension resource; the bottom margin depends on orientation
        // and stays 0 for any orientation other than portrait or landscape.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(getResources().getDimension(JR.dimen("terms_content_layout"))), LayoutParams.WRAP_CONTENT);
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            layoutParams.bottomMargin = (int)(getResources().getDimension(JR.dimen("terms_content_margin_bottom")));
        } else if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.bottomMargin = (int)(getResources().getDimension(JR.dimen("terms_content_margin_bottom_land")));
        }
        // Pins the content to the bottom centre of this view.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        agreementLayout.setLayoutParams(layoutParams);


        mPrivateTermsBtn = (RelativeLayout) view.findViewById(JR.id("private_terms_ani"));
        mPrivateTermsBtn.setOnClickListener(this);

        mPrivateTermsAddBtn = (RelativeLayout) view.findViewById(JR.id("private_terms_add_ly"));
        mPrivateTermsAddBtn.setOnClickListener(this);

        LocalTextView privateTv = (LocalTextView) view.findViewById(JR.id("private_terms_tv"));
        // Each toggle has a static label and an animated label, and both get the same localized
        // title.
        LocalTextView privateAniTv = (LocalTextView) view.findViewById(JR.id("private_terms_tv_ani"));

        String privateTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_private_btn_title");
        privateTv.setLocalText(privateTitle);
        privateAniTv.setLocalText(privateTitle);

        mMobileTermsBtn = (RelativeLayout) view.findViewById(JR.id("mobile_terms_ani"));
        mMobileTermsBtn.setOnClickListener(this);
        mMobileTermsAddBtn = (RelativeLayout) view.findViewById(JR.id("mobile_terms_add_ly"));
        mMobileTermsAddBtn.setOnClickListener(this);

        LocalTextView mobileTv = (LocalTextView) view.findViewById(JR.id("mobile_terms_tv"));
        LocalTextView mobileAniTv = (LocalTextView) view.findViewById(JR.id("mobile_terms_tv_ani"));

        String mobileTitle = "";

        // The subtitle is added on a second line only when it is non-blank after trimming; for
        // example, title T with subtitle "  " gives T alone, while subtitle S gives T, a newline,
        // then S.
        if(TextUtils.isEmpty(LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_mobile_btn_subtitle").trim()))
        {
            mobileTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_mobile_btn_title");
        }
        else
        {
            mobileTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_mobile_btn_title") + "\n" + LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_mobile_btn_subtitle");
        }


        mobileTv.setLocalText(mobileTitle);
        mobileAniTv.setLocalText(mobileTitle);

        // When the agree animation ends, every checked toggle is stretched to MATCH_PARENT, given
        // the base background and has its read button hidden, and then doAgreement runs.
        mAgreeAni = AnimationUtils.loadAnimation(mActivity, JR.anim("terms_agreement"));
        mAgreeAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A toggle that was checked earlier gets the same params and background again, so
                // re-running this for the second toggle leaves the first as it was.
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (mbPrivateChecked) {
                    mPrivateTermsBtn.setLayoutParams(layoutParams);
                    mPrivateTermsBtn.setBackgroundResource(JR.drawable("galvano_base_btn"));
                    mPrivateTermsAddBtn.setVisibility(View.INVISIBLE);
                }

                if (mbMobileChecked) {
                    mMobileTermsBtn.setLayoutParams(layoutParams);
                    mMobileTermsBtn.setBackgroundResource(JR.drawable("galvano_base_btn"));
                    mMobileTermsAddBtn.setVisibility(View.INVISIBLE);
                }

                // Runs after every agree animation. If privacy is checked first, mobile is still
                // false and nothing is sent; when mobile is checked next, both flags are true and
                // the event is sent.
                doAgreement();
            }
        });

        // When the cancel animation ends, every unchecked toggle gets the gray background, not
        // only the one just tapped.
        mCancelAni = AnimationUtils.loadAnimation(mActivity, JR.anim("terms_cancel"));
        mCancelAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mbPrivateChecked) {
                    mPrivateTermsBtn.setBackgroundResource(JR.drawable("galvano_special_gray_btn"));
                }

                if (!mbMobileChecked) {
                    mMobileTermsBtn.setBackgroundResource(JR.drawable("galvano_special_gray_btn"));
                }
            }
        });
    }

    private void doAgreement() {
        // Reports success only; unchecking a toggle afterwards sends no event.
        if (mbPrivateChecked && mbMobileChecked)
            mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.SUCCESS_AGREEMENT);
    }
}
