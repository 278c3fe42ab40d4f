/*
 * Shows a full-screen explanation for one runtime permission, named by an intent extra, and lets
 * the user open this app's system settings page or leave with a result code. onCreate sets the
 * main layout once, then init binds the views, reads the intent flags and the orientation, builds
 * a PermissionData through the permissionData getter, and fills the title and an inflated child
 * view. onConfigurationChanged reruns init so the picture matches the new orientation. Next and
 * the back key both return DETALVIEW_RESULT_OK, the top exit button returns
 * DETALVIEW_RESULT_CLOSED, and each hands the launching intent back as result data.
 */
package com.galvano.platform.common.permission.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.permission.JoyplePermissionService
import com.galvano.platform.common.permission.PermissionUtils
import com.galvano.platform.common.permission.RuntimePermission
import com.galvano.platform.common.utils.JoypleUtil

class PermissionActivity : Activity() {
    private lateinit var mContent: RelativeLayout
    private lateinit var mBtnSetting: RelativeLayout
    private lateinit var mImgSetting: ImageView
    private lateinit var mTxtSetting: TextView
    private lateinit var mTxtTitle: TextView
    private lateinit var mBtnTopExit: RelativeLayout
    private lateinit var mBtnNext: Button
    private var mIntent: Intent? = null
    /**
     * Read from the intent in init; it only picks which Korean prefix goes before the title and
     * the first description.
     */
    private var mEnableChoiceStr = false
    /**
     * Set in init from the current configuration; the permissionData getter reads it to choose the
     * landscape or portrait drawable.
     */
    private var mIsLandscape = false
    private var mDecorView: View? = null
    private var mUiOption = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a main context the activity finishes before setContentView, so init never runs
        // and the lateinit views are never touched.
        if (null == JoypleGameInfoManager.GetInstance().mainContext) {
            Log.d(TAG, "Galvano.getStaticContext() is null")
            finish()
            return
        }
        mDecorView = window.decorView
        // The current system UI flags are kept so hideSoftHomeKey can apply its change on top of
        // them.
        mUiOption = window.decorView.systemUiVisibility
        JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption)
        setContentView(JR.layout("joyple_permission_main"))
        init()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This runs only for configuration changes the activity handles itself. The layout is not
        // set again: init looks the views up in the same hierarchy and re-reads the orientation,
        // so only the contents and image are rebuilt.
        init()
    }

    override fun onBackPressed() {
        // Back counts as a confirmation, the same as the Next button, not as the top exit.
        setResult(DETALVIEW_RESULT_OK, mIntent)
        super.onBackPressed()
    }

    private fun init() {
        mIntent = intent
        mTxtTitle = findViewById<View>(JR.id("txt_title_permission")) as TextView
        mContent = findViewById<View>(JR.id("rl_content_permission")) as RelativeLayout
        mBtnSetting = findViewById<View>(JR.id("btn_permission_setting")) as RelativeLayout
        mImgSetting = findViewById<View>(JR.id("img_permission_setting")) as ImageView
        mTxtSetting = findViewById<View>(JR.id("txt_permission_setting")) as TextView
        mTxtSetting.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_setting")
        mBtnTopExit = findViewById<View>(JR.id("btn_permission_top_exit")) as RelativeLayout
        mBtnNext = findViewById<View>(JR.id("btn_permission_next")) as Button
        mEnableChoiceStr = mIntent?.getBooleanExtra(PERMISSION_ENABLE_CHOICE_KEY, false) ?: false
        // It is reset before the orientation is read, so rotating back to portrait clears a
        // landscape flag from an earlier run.
        mIsLandscape = false
        // When this flag is set, Next shows the same settings label as the settings button, but it
        // still only returns OK and finishes.
        if(mIntent?.getBooleanExtra(JoyplePermissionService.PERMISSION_ENALBE_DONT_SHOW_PERMISSION, false) == true) {
            mBtnNext.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_setting")
        } else {
            mBtnNext.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_confirm")
        }
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true
        }
        // This must come after mIsLandscape is set, because the getter chooses the image from it.
        val permissionData = permissionData
        setTitle(permissionData)
        val inflater = layoutInflater
        setContents(inflater, permissionData)
        setListener()
    }

    private fun setTitle(permissionData: PermissionData?) {
        var titleStr = ""
        // Only for the "ko" language is a bracketed prefix added, chosen by mEnableChoiceStr;
        // other languages start from an empty title.
        titleStr += if (JoypleGameInfoManager.GetInstance().joypleLanguage == "ko") {
            (if (mEnableChoiceStr) "[선택] " else "[필수] ")
        } else {
            ""
        }
        // A null PermissionData, or a permission of neither kind, leaves the title as just the
        // prefix, which may be empty.
        if (null != permissionData) {
            if (PermissionUtils.IsStoragePermission(permissionData.permission)) {
                titleStr += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_title")
            }
            else if (permissionData.permission == RuntimePermission.Permission.READ_PHONE_STATE) {
                titleStr += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_title")
            }
        }
        mTxtTitle.text = titleStr
    }

    private fun setContents(inflater: LayoutInflater, permissionData: PermissionData?) {
        val layoutId = JR.layout("joyple_permission_childview")
        // Inflating with a null parent drops the child root's layout_* attributes, so addView
        // later gives it default layout params.
        val convertView = inflater.inflate(layoutId, null)
        val imgView =
            convertView.findViewById<ImageView>(JR.id("img_detail_permission"))
        val txtDescView1 =
            convertView.findViewById<TextView>(JR.id("txt_description_permission1"))
        val txtDescView2 =
            convertView.findViewById<TextView>(JR.id("txt_description_permission2"))
        val txtDefaultDesc =
            convertView.findViewById<TextView>(JR.id("txt_description_permission_default_desc"))
        var desc1 = ""
        desc1 += if (JoypleGameInfoManager.GetInstance().joypleLanguage == "ko") {
            (if (mEnableChoiceStr) "[선택] " else "[필수] ")
        } else {
            ""
        }
        var desc2 = ""
        // With no PermissionData the child view is still added, but its texts and image keep what
        // the layout defines.
        if (null != permissionData) {
            if (PermissionUtils.IsStoragePermission(permissionData.permission)) {
                desc1 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_desc1")
                desc2 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_desc2")
            }
            else if (permissionData.permission == RuntimePermission.Permission.READ_PHONE_STATE) {
                desc1 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_desc1")
                desc2 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_desc2")
            }
            // The child layout must contain these ids; otherwise the !! throws.
            txtDescView1!!.text = desc1
            txtDescView2!!.text = desc2
            txtDefaultDesc!!.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_default_desc")
            imgView!!.setBackgroundResource(permissionData.imgResId)
        }
        // The old child is cleared first so that rerunning init after a rotation does not stack a
        // second child view.
        mContent.removeAllViews()
        mContent.addView(convertView)
    }

    private fun setListener() {
        // Pressed look on touch down; on release, open this app's system settings page
        mBtnSetting.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Pressed look on touch down; the normal drawable and text color come back on
                // release.
                mImgSetting.setBackgroundResource(JR.drawable("btn_galvano_permission_setting_press"))
                mTxtSetting.setTextColor(-37632)
            } else if (event.action == MotionEvent.ACTION_UP) {
                mImgSetting.setBackgroundResource(JR.drawable("btn_galvano_permission_setting"))
                mTxtSetting.setTextColor(-0x1)
                val intent = Intent()
                // This is the standard app-details settings action. With a package: URI holding
                // this app's package name, it opens this app's settings page.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            // Returning true consumes every event, which keeps ACTION_UP coming to this listener;
            // no click listener is needed here.
            true
        }
        mBtnTopExit.setOnClickListener(View.OnClickListener {
            // The top exit is the only path that reports CLOSED.
            setResult(DETALVIEW_RESULT_CLOSED, mIntent)
            finish()
        })
        mBtnNext.setOnClickListener(View.OnClickListener {
            setResult(DETALVIEW_RESULT_OK, mIntent)
            finish()
        })
    }

    val permissionData: PermissionData?
        get() {
            // Missing extras or a missing name key end the lookup with null.
            val permission = mIntent?.extras?.getString(PERMISSIONS_NAME_KEY)?: return null
            var data: PermissionData? = null
            var permName = RuntimePermission.getRuntimePermissions(permission).permission
            // Only storage permissions and READ_PHONE_STATE get data; for any other permission the
            // getter returns null, and the screen shows only prefixes.
            if (PermissionUtils.IsStoragePermission(permName)) {
                val resId = if (mIsLandscape) JR.drawable("img_galvano_permission_writestorage_land") else JR.drawable("img_galvano_permission_writestorage")
                data = PermissionData(permName, resId)
            }
            else if (permName == RuntimePermission.Permission.READ_PHONE_STATE) {
                val resId = if (mIsLandscape) JR.drawable("img_galvano_permission_readphone_land") else JR.drawable("img_galvano_permission_readphone")
                data = PermissionData(permName, resId)
            }
            return  data
        }

    /**
     * Pairs the resolved permission with the drawable id that setContents sets as the image
     * background.
     */
    inner class PermissionData(
        val permission: RuntimePermission.Permission,
        val imgResId: Int
    )

    companion object {
        /**
         * Result codes the caller receives through setResult; the intent that launched the screen
         * is returned with them.
         */
        const val DETALVIEW_RESULT_OK = 0
        const val DETALVIEW_RESULT_CLOSED = 1
        private val PERMISSIONS_NAME_KEY = "permissions_name_key"
        private val PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice"
        private val TAG = JoypleUtil.GetClassTagName(PermissionActivity::class.java)
    }
}
