/*
 * Hosts the account screens (login, account switching, guest account linking, account settings and
 * the screens they lead to) as fragments inside a layout with a sliding side menu. onCreate binds
 * the views and then calls init(). init() reads the requested UI type from the launch intent and
 * adds the first fragment. After that, fragments call back through the FragmentAware methods to
 * switch, pop or finish, and the title bar text follows whichever fragment is on top. The side
 * menu opens web pages, customer support, the policy page, account deletion and a privacy options
 * form. A lock-guarded flag lets onBackPressed start only one back navigation at a time, until the
 * flag is cleared again.
 */
package com.galvano.platform.account.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentAware;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.common.JoypleActivity;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.SlideMenu;
import com.galvano.platform.account.ui.fragment.JoypleAccountSettingFragment;
import com.galvano.platform.account.ui.fragment.JoypleDeleteAccountFragment;
import com.galvano.platform.account.ui.fragment.JoypleLoginFragment;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.List;

public class JoypleMainActivity extends JoypleActivity implements FragmentAware{
    /**
     * Prefixes the log lines written by flagStartSync and flagEndSync.
     */
    private static String TAG = JoypleUtil.GetClassTagName(JoypleMainActivity.class);

    /**
     * mBtnSyncLock guards mbBtnSync. The flag is true from the moment onBackPressed starts a back
     * navigation until flagEndSync clears it, and both flag methods touch it only inside this
     * lock.
     */
    private final Object mBtnSyncLock = new Object();
    private boolean mbBtnSync = false;

    private SlideMenu mSlidingMenu;
    /**
     * mDecorView and mUiOption are captured once in onCreate, so onWindowFocusChanged can reapply
     * the same setting each time focus returns.
     */
    private View mDecorView;
    private int mUiOption;

    private RelativeLayout mMainBackground;
    private RelativeLayout mMainLayout;
    private RelativeLayout mBtnBack;

    private RelativeLayout mBtnClose;

    private RelativeLayout mBtnMenu;
    private ImageButton mBtnGames;
    private ImageButton mBtnCommunity;
    private ImageButton mBtnHelp;
    private ImageButton mBtnClauses;
    private ImageButton mBtnDelete;
    private ImageButton mBtnGDPR;

    private RelativeLayout mLayoutGames;
    private RelativeLayout mLayoutCommunity;
    private RelativeLayout mLayoutGDPR;

    private LocalTextView mTxtTitle;
    private LocalTextView mTxtGames;
    private LocalTextView mTxtCommunity;
    private LocalTextView mTxtHelp;
    private LocalTextView mTxtClauses;
    private LocalTextView mTxtDelete;

    /**
     * mUiType is the mode requested at launch. mMainFragmentType is the type of the root fragment
     * that init() adds; it is used to restore the title at the root and to choose how the help
     * button behaves.
     */
    private JoypleUIType mUiType;
    private FragmentType mMainFragmentType;

    /**
     * One listener serves every clickable view and dispatches by comparing view ids, so each view
     * registered in init() needs a distinct id or the earlier branch will win.
     */
    private final OnClickListener mOnClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            int id = v.getId();

            // A tap on the empty background only dismisses the soft keyboard.
            if(id == mMainBackground.getId()){
                hideSoftKeyboard(mMainBackground);
            }
            else if(id == mBtnBack.getId())
            {
                // The title-bar back button goes straight to fragmentPushBack, without going
                // through flagStartSync.
                fragmentPushBack();
            }
            else if(id == mBtnMenu.getId())
            {
               // The menu button toggles the sliding menu based on its current open state.
               if (mSlidingMenu.isShowMenu()){
                   mSlidingMenu.closeMenu();
               }
               else
               {
                   mSlidingMenu.openMenu();
               }
            }
            else if(id == mBtnClose.getId())
            {
                // Closing reports result code 15012 to the caller, the same code that
                // fragmentPushBack sets when the back stack is empty.
                setResult(15012);
                finish();
            }
            else if(id == mBtnGames.getId())
            {
                String url = "http://games.example/?platform=Y";
                // The fixed URL gets a language parameter appended before it is shown in the web
                // view, under a localized title.
                url = getUrlWithLanguage(url);
                String title = LanguageDataAdapter.GetInstance().getLocalizeString("ui_joycitygame_joycitygame_top_title");
                JoypleWebViewManager.GetInstance().showWebView(JoypleMainActivity.this, true, url, title, null);
            }
            else if(id == mBtnCommunity.getId())
            {
                // The community URL is fetched asynchronously. If the request does not succeed,
                // nothing is opened and the tap has no visible effect.
                JoypleGameInfoManager.GetInstance().requestCommunityUrl(new IJoypleResultCallback<String>() {
                    @Override
                    public void onResult(JoypleResult<String> result) {
                        if ( result.isSuccess() ) {
                            String url = result.getContent();
                            Joyple.Common.ShowWebview(JoypleMainActivity.this, false, url, null);
                        }
                    }
                });
            }
            else if(id == mBtnHelp.getId())
                    {
                // Only in account-setting mode are the customer's game nickname, server name and
                // user-fields JSON passed to customer support. Every other mode passes empty
                // strings. Both callbacks ignore the result.
                if(mMainFragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING){
                    String nickName = JoypleGameInfoManager.GetInstance().getCustomerGameNickName();
                    String server = JoypleGameInfoManager.GetInstance().getCustomerGameServerName();
                    String userField = JoypleGameInfoManager.GetInstance().getCustomerUserFieldsJson();
                    JoypleAuthService.GetInstance().showCustomerServiceByUI(JoypleMainActivity.this, nickName, server, userField, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {

                        }
                    });
                }
                else{
                    JoypleAuthService.GetInstance().showCustomerServiceByUI(JoypleMainActivity.this, "", "", "", new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {

                        }
                    });
                }
            }
            else if(id == mBtnClauses.getId())
            {
                showPolicyWebView();
            }
            else if(id == mBtnDelete.getId())
            {
                // The menu is closed before the deletion fragment is pushed. fragmentSwitch also
                // sets the deletion title.
                mSlidingMenu.closeMenu();
                fragmentSwitch(new JoypleDeleteAccountFragment());
            }
            else if(id == mBtnGDPR.getId()){
                // Opens the privacy options form. The callback does nothing with the result.
                Joyple.IAA.ShowPrivacyOptionsForm(JoypleMainActivity.this, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {

                    }
                });
            }
        }
    };

    /**
     * Tints a menu label while its button is pressed: white on ACTION_DOWN, gray again on
     * ACTION_UP. ACTION_CANCEL is handled as well, so a label does not stay white when the gesture
     * is cancelled.
     */
    private final OnTouchListener mOnTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int id = v.getId();

            switch (event.getAction()){

                case MotionEvent.ACTION_DOWN:

                    if(id == mBtnGames.getId())
                    {
                        mTxtGames.setTextColor(JR.colorData("JoypleWhiteText"));
                    }
                    else if(id == mBtnCommunity.getId())
                    {
                        mTxtCommunity.setTextColor(JR.colorData("JoypleWhiteText"));
                    }
                    else if(id == mBtnHelp.getId())
                    {
                        mTxtHelp.setTextColor(JR.colorData("JoypleWhiteText"));
                    }
                    else if(id == mBtnClauses.getId())
                    {
                        mTxtClauses.setTextColor(JR.colorData("JoypleWhiteText"));
                    }
                    else if(id == mBtnDelete.getId())
                    {
                        mTxtDelete.setTextColor(JR.colorData("JoypleWhiteText"));
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    if(id == mBtnGames.getId())
                    {
                        mTxtGames.setTextColor(JR.colorData("JoypleGrayText"));
                    }
                    else if(id == mBtnCommunity.getId())
                    {
                        mTxtCommunity.setTextColor(JR.colorData("JoypleGrayText"));
                    }
                    else if(id == mBtnHelp.getId())
                    {
                        mTxtHelp.setTextColor(JR.colorData("JoypleGrayText"));
                    }
                    else if(id == mBtnClauses.getId())
                    {
                        mTxtClauses.setTextColor(JR.colorData("JoypleGrayText"));
                    }
                    else if(id == mBtnDelete.getId())
                    {
                        mTxtDelete.setTextColor(JR.colorData("JoypleGrayText"));
                    }
            }

            // Returning false leaves the event unconsumed, so the button still handles the tap and
            // the click listener still runs.
            return false;
        }
    };

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a main context the activity finishes before any view is bound. The return keeps
        // the rest of onCreate from running.
        if (JoypleGameInfoManager.GetInstance().getMainContext() == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            this.finish();
            return;
        }

        // A fresh LayoutParams is applied, carrying only the dim-behind flag at half strength.
        // SOFT_INPUT_ADJUST_PAN pans the window so a focused field stays visible above the
        // keyboard.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mDecorView = getWindow().getDecorView();
        // The visibility flags are read before hideSoftHomeKey changes anything, so the same
        // original value is passed on every later call.
        mUiOption = getWindow().getDecorView().getSystemUiVisibility();
        JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);

        // The content view must be set before any findViewById call below. The fragment container
        // id is handed to the base activity before init() adds the first fragment.
        setContentView(getViewWithCustomMenu());
        setContentViewId(JR.id("joyple_main_content"));

        mMainBackground = (RelativeLayout) findViewById(JR.id("joyple_main_background"));
        mMainLayout = (RelativeLayout) findViewById(JR.id("joyple_main_layout"));
        mBtnBack = (RelativeLayout) findViewById(JR.id("joyple_main_pre_btn"));
        mBtnMenu = (RelativeLayout) findViewById(JR.id("joyple_menu_btn"));
        mBtnClose = (RelativeLayout) findViewById(JR.id("joyple_main_close_btn"));

        mLayoutGames = (RelativeLayout) findViewById(JR.id("joyple_menu_game_layout"));
        mLayoutCommunity = (RelativeLayout) findViewById(JR.id("joyple_menu_community_layout"));
        mLayoutGDPR = (RelativeLayout) findViewById(JR.id("joyple_menu_gdpr_layout"));
        mBtnGames = (ImageButton) findViewById(JR.id("joyple_menu_game_btn"));
        mBtnCommunity = (ImageButton) findViewById(JR.id("joyple_menu_community_btn"));
        mBtnHelp = (ImageButton) findViewById(JR.id("joyple_menu_help_btn"));
        mBtnClauses = (ImageButton) findViewById(JR.id("joyple_menu_clauses_btn"));
        mBtnDelete = (ImageButton) findViewById(JR.id("joyple_menu_delete_btn"));
        mBtnGDPR = (ImageButton) findViewById(JR.id("joyple_menu_gdpr_btn"));

        mTxtTitle = (LocalTextView) findViewById(JR.id("joyple_main_title_text"));

        mTxtGames = (LocalTextView) findViewById(JR.id("joyple_menu_game_text"));
        mTxtCommunity = (LocalTextView) findViewById(JR.id("joyple_menu_community_text"));
        mTxtHelp = (LocalTextView) findViewById(JR.id("joyple_menu_help_text"));
        mTxtClauses = (LocalTextView) findViewById(JR.id("joyple_menu_clauses_text"));
        mTxtDelete = (LocalTextView) findViewById(JR.id("joyple_menu_delete_text"));

        // The menu labels are filled from localized strings looked up by key.
        mTxtGames.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_galvano_games"));
        mTxtCommunity.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_community"));
        mTxtHelp.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_game_customer_support"));
        mTxtClauses.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_term_of_use"));
        mTxtDelete.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_delete_platform_account"));

        // init() runs last because it registers listeners on, and changes the visibility of, the
        // views bound above.
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus){
            // Reapplies the soft home key setting whenever the window regains focus.
            JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
        }
    }

    private View getViewWithCustomMenu()
    {
        // Inflates the main layout and takes its SlideMenu. mSlidingMenu must be set here before
        // any click or back handling uses it.
        View view = getLayoutInflater().inflate(JR.layout("joyple_main"), null);
        mSlidingMenu = (SlideMenu) view.findViewById(JR.id("joyple_main_base"));
        // The menu is inflated against the SlideMenu for its layout parameters but not attached,
        // because setMenu is what places it.
        View menu   = getLayoutInflater().inflate(JR.layout("joyple_menu"), mSlidingMenu, false);
        mSlidingMenu.setMenu(menu);

        return view;
    }

    private void init()
    {
        mMainBackground.setOnClickListener(mOnClickListener);
        mBtnBack.setOnClickListener(mOnClickListener);
        mBtnMenu.setOnClickListener(mOnClickListener);
        mBtnClose.setOnClickListener(mOnClickListener);
        mBtnDelete.setOnClickListener(mOnClickListener);
        mBtnGames.setOnClickListener(mOnClickListener);
        mBtnCommunity.setOnClickListener(mOnClickListener);
        mBtnHelp.setOnClickListener(mOnClickListener);
        mBtnClauses.setOnClickListener(mOnClickListener);
        mBtnGDPR.setOnClickListener(mOnClickListener);

        mBtnDelete.setOnTouchListener(mOnTouchListener);
        mBtnGames.setOnTouchListener(mOnTouchListener);
        mBtnCommunity.setOnTouchListener(mOnTouchListener);
        mBtnHelp.setOnTouchListener(mOnTouchListener);
        mBtnClauses.setOnTouchListener(mOnTouchListener);
        mBtnGDPR.setOnTouchListener(mOnTouchListener);

        // These are the defaults for every mode. The delete entry and the games, community and
        // privacy rows start hidden, and the back button is invisible until a LAYER fragment
        // starts.
        mBtnDelete.setVisibility(View.GONE);
        mTxtDelete.setVisibility(View.GONE);
        mBtnBack.setVisibility(View.INVISIBLE);

        mLayoutGames.setVisibility(View.GONE);
        mLayoutCommunity.setVisibility(View.GONE);
        mLayoutGDPR.setVisibility(View.GONE);

        // The privacy row appears only when the privacy-options requirement check returns true.
        if(Joyple.IAA.IsPrivacyOptionsRequirement()){
            mLayoutGDPR.setVisibility(View.VISIBLE);
        }

        // LOGIN_UI is the mode when the intent carries no extras. When extras exist but the key is
        // absent, getInt returns 0 and that value is converted instead.
        mUiType = JoypleUIType.LOGIN_UI;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUiType = JoypleUIType.valueOf(bundle.getInt("joyple_main_ui_type", 0));
        }

        switch (mUiType)
        {
            // Login and account switching use the same login fragment. setMainTitle tells them
            // apart through mUiType.
            case LOGIN_UI:
            case SWITCH_ACCOUNT_UI:
                JoypleLoginFragment inPlatformFragment = new JoypleLoginFragment();
                mMainFragmentType = inPlatformFragment.getFragmentType();
                setMainTitle(mMainFragmentType);
                addFragment(inPlatformFragment);
                break;
            // Guest linking reuses the account-setting fragment, tagged with its own type. It
            // shows the menu button but keeps the delete entry hidden.
            case GUEST_ACCOUNT_LINK_UI:
                mBtnMenu.setVisibility(View.VISIBLE);
                mBtnDelete.setVisibility(View.GONE);
                mTxtDelete.setVisibility(View.GONE);
                JoypleAccountSettingFragment guestAccountlinkFragment = new JoypleAccountSettingFragment();
                guestAccountlinkFragment.setFragmentType(FragmentType.JOYPLE_GUEST_ACCOUNT_LINK_UI);
                mMainFragmentType = FragmentType.JOYPLE_GUEST_ACCOUNT_LINK_UI;
                setMainTitle(mMainFragmentType);
                addFragment(guestAccountlinkFragment);
                break;
            case ACCOUNT_SETTING_UI:
                mBtnMenu.setVisibility(View.VISIBLE);
                JoypleAccountSettingFragment accountSettingFragment = new JoypleAccountSettingFragment();
                accountSettingFragment.setFragmentType(FragmentType.JOYPLE_ACCOUNT_SETTING);
                mMainFragmentType = FragmentType.JOYPLE_ACCOUNT_SETTING;
                setMainTitle(mMainFragmentType);
                addFragment(accountSettingFragment);
                break;
            // Any other UI type adds no fragment and leaves mMainFragmentType unset.
            default:
                break;
        }
    }

    /**
     * Appends "&lang=" plus one of five language codes, falling back to ko for any other value,
     * including null. For example, "ja" yields url + "&lang=ja", and "fr" yields url + "&lang=ko".
     * The input must already contain a query string, since the parameter starts with '&'.
     */
    private String getUrlWithLanguage(String mainUrl){
        String lang = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
        if("ko".equals(lang)){
            mainUrl += "&lang=ko";
        }
        else if("ja".equals(lang)){
            mainUrl += "&lang=ja";
        }
        else if("en".equals(lang)){
            mainUrl += "&lang=en";
        }
        else if("zh".equals(lang)){
            mainUrl += "&lang=zh";
        }
        else if("zt".equals(lang)){
            mainUrl += "&lang=zt";
        }
        else{
            mainUrl += "&lang=ko";
        }
        return mainUrl;
    }

    /**
     * Maps a fragment type to its localized title key. Types that are not listed leave the current
     * title unchanged.
     */
    private void setMainTitle(FragmentType type){
        switch(type)
        {
            case JOYPLE_LOGIN:
                // The login fragment gets the login title only in LOGIN_UI mode. In every other
                // mode, including SWITCH_ACCOUNT_UI, it gets the switch-account title.
                if(mUiType == JoypleUIType.LOGIN_UI){
                    mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_login_title"));
                }
                else
                {
                    mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_switch_account_title"));
                }
                break;

            case JOYPLE_ACCOUNT_SETTING:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_account_settings_title"));
                break;

            case JOYPLE_GUEST_ACCOUNT_LINK_UI:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_link_account_title"));
                break;

            case JOYPLE_REGISTER:
            case JOYPLE_ENROLL:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_title"));
                break;

            case JOYPLE_DELETE_ACCOUNT:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_withdraw_withdraw_top_title"));
                break;

            case JOYPLE_CHANGE_PASSWORD:
            case JOYPLE_CHANGE_PASSWORD_CONFIRM:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_change_password"));
                break;

            case JOYPLE_FIND_PASSWORD:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_finding_password"));
                break;
            default:
                break;
        }
    }

    private void showPolicyWebView()
    {
        // Requests the policy list. On failure, an error toast is shown for the error code and no
        // page opens.
        Joyple.Common.RequestPolicyInfo(JoypleMainActivity.this, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
            @Override
            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                if (!result.isSuccess()){
                    MessageUtils.showErrorToast(JoypleMainActivity.this, result.getErrorCode());
                    return;
                }
                String url = "";
                // If several entries are SERVICE or SERVICE_AD, the last one in the list wins. If
                // none match, the empty string is passed to ShowWebview.
                for(JoyplePolicyInfo info : result.getContent()){
                    if(info.getType() == PolicyType.SERVICE_AD || info.getType() == PolicyType.SERVICE){
                        url = info.getUrl();
                    }
                }
                Joyple.Common.ShowWebview(JoypleMainActivity.this, false, url, null);
            }
        });
    }

    @Override
    public void fragmentOnStart(BaseFragment fragment)
    {
        // Only fragments whose menu type is LAYER change the title bar: the back button appears
        // and the menu button hides. fragmentPushBack undoes this when the stack returns to its
        // root.
        if(fragment.getFragmentType().getMenuType() == FragmentType.MenuType.LAYER)
        {
            if(mBtnBack != null)
            {
                mBtnBack.setVisibility(View.VISIBLE);
            }
            if(mBtnMenu != null)
            {
                mBtnMenu.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void fragmentSwitch(BaseFragment fragment)
    {
        // The title is updated after the switch, using the type of the new fragment.
        switchFragment(fragment);
        setMainTitle(fragment.getFragmentType());
    }

    @Override
    public void fragmentPushBack()
    {
        // Runs on the UI thread. The checks apply in order: a visible loading indicator blocks
        // navigation, an open menu is closed first, and an empty back stack closes the activity
        // with result 15012.
        JoypleUtil.runUIThread(() -> {
            if (JoypleLoadingManager.GetInstance().isLoading(JoypleMainActivity.this)) {
                flagEndSync();
                return;
            }
            if (mSlidingMenu.isShowMenu()){
                mSlidingMenu.closeMenu();
                flagEndSync();
                return;
            }
            if (_fragmentManager.getBackStackEntryCount() == 0) {
                setResult(15012);
                finish();
                return;
            }
            // The sync flag is cleared and the keyboard hidden before popping, so the next back
            // press is accepted.
            flagEndSync();
            hideSoftKeyboard(mMainBackground);

            int fragmentCount;

            // popFragment's result picks how many entries still count as the root: 1 when it
            // returns true, 2 otherwise. For example, if it returns true and one entry remains, 1
            // <= 1 holds. The back button then hides, the menu returns in the two account-setting
            // modes, and the root title is restored.
            if(popFragment()) {
                fragmentCount = 1;
            }
            else{
                fragmentCount = 2;
            }

            if(_fragmentManager.getBackStackEntryCount() <= fragmentCount) {
                mBtnBack.setVisibility(View.INVISIBLE);
                if (mUiType == JoypleUIType.GUEST_ACCOUNT_LINK_UI || mUiType == JoypleUIType.ACCOUNT_SETTING_UI){
                    mBtnMenu.setVisibility(View.VISIBLE);
                }
                setMainTitle(mMainFragmentType);
            }
            else
            {
                // Otherwise the title comes from the name of the top back-stack entry.
                // FragmentType.valueOf(String) throws IllegalArgumentException unless that name
                // exactly matches an enum constant.
                FragmentType type = FragmentType.valueOf(_fragmentManager.getBackStackEntryAt(_fragmentManager.getBackStackEntryCount() - 1).getName());
                setMainTitle(type);
            }
        });
    }

    @Override
    public void fragmentFinish(BaseFragment fragment)
    {
        // Finishes without calling setResult, unlike the close button and the empty-stack path.
        finish();
    }

    @Override
    public void setMainVisibility(int visibility)
    {
        // Shows or hides the whole main layout. The null check makes the call do nothing if the
        // layout was never bound.
        if(mMainLayout != null)
        {
            mMainLayout.setVisibility(visibility);
        }
    }

    @Override
    public boolean flagStartSync(){

        // Returns true only to the caller that finds the flag clear, and sets the flag in the same
        // locked step. Any caller that arrives while it is set gets false.
        synchronized (mBtnSyncLock) {

            if (mbBtnSync == false){
                mbBtnSync = true;
                JoypleLogger.d( TAG + "Starting async Joyple UI Btn");
                return true;
            }
        }

        return false;
    }
    @Override
    public void flagEndSync(){

        // Clears the flag unconditionally, so it is fine to call it even when no navigation was
        // started.
        synchronized (mBtnSyncLock) {
            JoypleLogger.d(TAG + "Ending async Joyple UI Btn");
            mbBtnSync = false;
        }
    }

    @Override
    public void onBackPressed()
    {

        // A back press made while an earlier one is still being handled is dropped. Otherwise the
        // flag is taken and fragmentPushBack clears it.
        if(flagStartSync() == false){
            return;
        }

        fragmentPushBack();
    }
}
