/*
 * Shows a paged walkthrough that explains the runtime permissions requested through the Intent.
 * getPermissionData turns the permission names into PermissionData pages, but only for the storage
 * and phone-state permissions. PermissionAdapter renders each page into the ViewPager, while
 * JoypleIndicator mirrors the current page. init wires everything together and runs again on each
 * configuration change, so the layout, the orientation-specific images and the position are all
 * rebuilt from the Intent. The activity ends with DETALVIEW_RESULT_OK after Next on the last page
 * or after Back, and with DETALVIEW_RESULT_CLOSED from the top exit button.
 */
package com.galvano.platform.permission.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.android.database.LanguageDataAdapter;
import com.galvano.platform.JR;
import com.galvano.platform.Galvano;
import com.galvano.platform.permission.RuntimePermissions;
import com.galvano.platform.permission.RuntimePermissions.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionActivity extends Activity {

    private static String TAG = "[PermissionActivity] ";

    /**
     * Intent extra holding the String[] of permission names to explain.
     */
    private static final String PERMISSIONS_NAME_KEY = "permissions_name_key";
    /**
     * Boolean Intent extra that selects which Korean tag, optional or required, prefixes titles
     * and descriptions.
     */
    private static final String PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice";

    /**
     * Result code for Back or for Next on the last page; DETALVIEW_RESULT_CLOSED is used only by
     * the top exit button.
     */
    public static final int DETALVIEW_RESULT_OK = 0;
    public static final int DETALVIEW_RESULT_CLOSED = 1;

    private Intent _intent;

    private TextView _txtTitle;
    private JoypleIndicator _pagerIndicator;
    private ViewPager _permissionPager;
    private RelativeLayout _btnSetting;
    private RelativeLayout _btnTopExit;
    private Button _btnNext;

    private ImageView _imgSetting;
    private TextView _txtSetting;

    private List<PermissionData> _permissionDatas;
    /**
     * Index of the page on screen; init resets it to 0, onPageSelected updates it and the Next
     * button reads it.
     */
    private int _curPosition;
    private boolean _enableChoiceStr;
    /**
     * Set by init from the current orientation and read by getPermissionData to pick landscape or
     * portrait illustrations.
     */
    private boolean _isLandscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Galvano.getStaticContext() == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            finish();
            return;
        }
        setContentView(JR.layout("galvano_permission_main"));
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this callback runs, the layout is re-inflated and init rebuilds the views,
        // listeners and pages, so the pager restarts at page 0 and the images follow the new
        // orientation.
        setContentView(JR.layout("galvano_permission_main"));
        init();
    }

    @Override
    public void onBackPressed() {
        // Back counts as completion and gives the same result code as Next on the last page.
        setResult(DETALVIEW_RESULT_OK, _intent);
        super.onBackPressed();
    }

    private void init() {

        _intent = getIntent();

        // gets controll
        _txtTitle = (TextView) findViewById(JR.id("txt_title_permission"));
        _pagerIndicator = (JoypleIndicator) findViewById(JR.id("galvano_permission_indicator"));
        _permissionPager = (ViewPager) findViewById(JR.id("galvano_permission_pager"));
        _btnSetting = (RelativeLayout) findViewById(JR.id("btn_permission_setting"));

        _imgSetting = (ImageView) findViewById(JR.id("img_permission_setting"));
        _txtSetting = (TextView) findViewById(JR.id("txt_permission_setting"));
        _txtSetting.setText(LanguageDataAdapter.getInstance().getLocalizeString("permission_setting"));

        _btnTopExit = (RelativeLayout) findViewById(JR.id("btn_permission_top_exit"));
        _btnNext = (Button) findViewById(JR.id("btn_permission_next"));

        // Only the label depends on is_dont_show_permission; the Next button's click behavior is
        // the same either way.
        if (_intent != null && _intent.getBooleanExtra("is_dont_show_permission", false)) {
            _btnNext.setText(LanguageDataAdapter.getInstance().getLocalizeString("permission_setting"));
        } else {
            _btnNext.setText(LanguageDataAdapter.getInstance().getLocalizeString("permission_confirm"));
        }

        _enableChoiceStr = _intent.getBooleanExtra(PERMISSION_ENABLE_CHOICE_KEY, false);

        // Orientation has to be known before getPermissionData runs, because that method picks
        // each illustration by orientation.
        _isLandscape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _isLandscape = true;
        }

        _curPosition = 0;

        _permissionDatas = getPermissionData();
        // With several pages the top exit stays hidden until the last page is reached; with
        // exactly one page it is visible from the start.
        if (_permissionDatas.size() > 1) {
            _btnTopExit.setVisibility(View.GONE);
        }
        setTitle(_permissionDatas.get(_curPosition));

        // create indicator
        _pagerIndicator.crateIndicatorPanel(_permissionDatas.size(), JR.drawable("btn_galvano_permission_page"),
                                            JR.drawable("btn_galvano_permission_page_on"));

        // create permission pager adapter
        PermissionAdapter pagerAdapter = new PermissionAdapter(getLayoutInflater(), _permissionDatas);
        // The adapter reads the same _permissionDatas list that sets the indicator count and the
        // titles, so a pager position points to the same entry everywhere.
        _permissionPager.setAdapter(pagerAdapter);

        // set event
        _permissionPager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping _curPosition in sync lets the Next button advance from wherever a swipe
                // left the pager.
                _curPosition = position;

                _pagerIndicator.selectIndicator(position);

                PermissionData data = _permissionDatas.get(position);
                setTitle(data);

                // The button is hidden first and shown only on the final page, so swiping back
                // from the last page hides it again.
                _btnTopExit.setVisibility(View.GONE);
                if (position == _permissionDatas.size() - 1) {
                    _btnTopExit.setVisibility(View.VISIBLE);
                }

            }
        });

        _btnSetting.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so this listener also receives ACTION_UP.
                // Press swaps in the pressed background and opaque orange text.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    _imgSetting.setBackgroundResource(JR.drawable("btn_galvano_permission_setting_press"));
                    _txtSetting.setTextColor(0xFFFF6D00);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    _imgSetting.setBackgroundResource(JR.drawable("btn_galvano_permission_setting"));
                    _txtSetting.setTextColor(0xFFFFFFFF);

                    // On release the normal look is restored and the system app-details settings
                    // screen opens for this package.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                return true;
            }
        });

        _btnTopExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                setResult(DETALVIEW_RESULT_CLOSED, _intent);
                finish();
            }
        });

        _btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the last page Next finishes with OK. Otherwise it moves the pager one page
                // ahead, which fires onPageSelected to update the title, indicator and exit
                // button.
                if (_curPosition == _permissionDatas.size() - 1) {
                    setResult(DETALVIEW_RESULT_OK, _intent);
                    finish();
                } else {
                    _permissionPager.setCurrentItem(_curPosition + 1);
                }
            }
        });
    }

    private void setTitle(PermissionData data) {
        // The title is the Korean tag chosen by _enableChoiceStr plus the localized title for the
        // permission type. READ and WRITE external storage share one title, and any other
        // permission leaves only the tag or an empty string.
        String permissionTitle = "";
        if (Galvano.getInstance().getJoypleLanguage().equals("ko")) {
            if (_enableChoiceStr) {
                permissionTitle += "[선택]" + " ";
            } else {
                permissionTitle += "[필수]" + " ";
            }
        }

        if (data.getPermission() == Permission.WRITE_EXTERNAL_STORAGE || data.getPermission() == Permission.READ_EXTERNAL_STORAGE) {
            permissionTitle += LanguageDataAdapter.getInstance().getLocalizeString("permission_writestore_title");
        } else if (data.getPermission() == Permission.READ_PHONE_STATE) {
            permissionTitle += LanguageDataAdapter.getInstance().getLocalizeString("permission_readphone_title");
        }

        _txtTitle.setText(permissionTitle);
    }

    private List<PermissionData> getPermissionData() {
        List<PermissionData> ret = new ArrayList<PermissionData>();
        HashMap<String, PermissionData> datas = new HashMap<String, PermissionData>();

        // A missing extras bundle or a missing array yields an empty list.
        String[] permissions = null;
        if (_intent.getExtras() != null) {
            permissions = _intent.getExtras().getStringArray(PERMISSIONS_NAME_KEY);
        }

        if (permissions == null)
            return ret;

        // Entries are keyed by getSimplePermissionName, so a later name with an already stored
        // simple name is skipped and the first one wins. Permissions other than the two storage
        // ones and READ_PHONE_STATE produce no page.
        for (int i = 0; i < permissions.length; i++) {
            RuntimePermissions p = RuntimePermissions.getRuntimePermissions(permissions[i]);
            if (datas.containsKey(p.getSimplePermissionName()) == false) {

                Permission per = p.getPermission();
                if (per == Permission.WRITE_EXTERNAL_STORAGE || per == Permission.READ_EXTERNAL_STORAGE) {
                    // Example: in landscape a WRITE_EXTERNAL_STORAGE entry gets the _land storage
                    // drawable, and in portrait it gets the plain one.
                    int res = _isLandscape ? JR.drawable("img_galvano_permission_writestorage_land") : JR.drawable("img_galvano_permission_writestorage");
                    PermissionData data = new PermissionData(per, res);
                    datas.put(p.getSimplePermissionName(), data);
                } else if (per == Permission.READ_PHONE_STATE) {
                    int res = _isLandscape ? JR.drawable("img_galvano_permission_readphone_land") : JR.drawable("img_galvano_permission_readphone");
                    PermissionData data = new PermissionData(per, res);
                    datas.put(p.getSimplePermissionName(), data);
                }
            }
        }

        // Page order follows HashMap iteration order, not the order of the names in the Intent.
        for (String key : datas.keySet()) {
            ret.add(datas.get(key));
        }

        return ret;
    }

    /**
     * Immutable pair of the permission a page explains and the drawable id of its illustration.
     */
    public class PermissionData {
        private final Permission permission;
        private final int imgResId;

        public PermissionData(Permission permission, int imgResId) {
            this.permission = permission;
            this.imgResId = imgResId;
        }

        public Permission getPermission() {
            return permission;
        }

        public int getImgResId() {
            return imgResId;
        }

    }

    /**
     * Builds one page view per PermissionData. The inflated view itself is the page key, which is
     * why isViewFromObject compares by identity and destroyItem casts the key back to a View to
     * remove it.
     */
    public class PermissionAdapter extends PagerAdapter {

        private List<PermissionData> permissionDatas;

        LayoutInflater inflater;

        public PermissionAdapter(LayoutInflater inflater, List<PermissionData> permissionDatas) {
            this.inflater = inflater;
            this.permissionDatas = permissionDatas;
        }

        @Override
        public int getCount() {
            return permissionDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent, because instantiateItem must add the page to the
            // container itself further down.
            View view = inflater.inflate(JR.layout("galvano_permission_childview"), null);

            PermissionData permissionData = permissionDatas.get(position);

            ImageView imgDetail = (ImageView) view.findViewById(JR.id("img_detail_permission"));
            TextView txtDescription1 = (TextView) view.findViewById(JR.id("txt_description_permission1"));
            TextView txtDescription2 = (TextView) view.findViewById(JR.id("txt_description_permission2"));
            TextView txtDescriptionDefault = (TextView) view.findViewById(JR.id("txt_description_permission_default_desc"));

            String description1 = "";
            String description2 = "";

            // description1 gets the same Korean tag as the title; description2 never does.
            if (Galvano.getInstance().getJoypleLanguage().equals("ko")) {
                if (_enableChoiceStr) {
                    description1 += "[선택]" + " ";
                } else {
                    description1 += "[필수]" + " ";
                }
            }
            if (permissionData.getPermission() == Permission.WRITE_EXTERNAL_STORAGE || permissionData.getPermission() == Permission.READ_EXTERNAL_STORAGE) {
                description1 += LanguageDataAdapter.getInstance().getLocalizeString("permission_writestore_desc1");
                description2 += LanguageDataAdapter.getInstance().getLocalizeString("permission_writestore_desc2");
            } else if (permissionData.getPermission() == Permission.READ_PHONE_STATE) {
                description1 += LanguageDataAdapter.getInstance().getLocalizeString("permission_readphone_desc1");
                description2 += LanguageDataAdapter.getInstance().getLocalizeString("permission_readphone_desc2");
            }

            txtDescription1.setText(description1);
            txtDescription2.setText(description2);
            txtDescriptionDefault.setText(LanguageDataAdapter.getInstance().getLocalizeString("permission_default_desc"));

            // The illustration is set as the view background, not as its image source.
            imgDetail.setBackgroundResource(permissionData.getImgResId());

            container.addView(view);
            return view;
        }
    }
}
