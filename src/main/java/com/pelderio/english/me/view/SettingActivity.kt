/*
 * A settings screen that shows the user's avatar, nickname and cache size, and opens the nickname,
 * password and about screens. A TakePic or OpenAlbum event starts a permission check.
 * permissionAccess then launches the camera or the gallery, and onActivityResult stores the chosen
 * file path and hands it to upLoadHeader. The upload runs as a chain of view-model calls:
 * uploadFile, then updateHeaderFile with the first returned entry, then a GetUserInfo event that
 * re-queries the user. The new user detail refreshes the view and is re-posted as a sticky
 * RefreshUserInfo event. mUserEntity and Global.mUserEntity are kept in step by setUserDetail.
 */
package com.pelderio.english.me.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.login.view.LoginActivity
import com.pelderio.english.main.view.FragmentPromptDialog
import com.pelderio.english.me.utils.CacheUtils
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.utils.AppManager
import com.pelderio.english.utils.FileUtils
import com.pelderio.english.utils.GetPathFromUri
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.PermissionsChecker
import com.pelderio.english.utils.SharedPreferencesUtil
import com.makeramen.roundedimageview.RoundedImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class SettingActivity : BaseActivity(), PermissionsChecker.PermissionCheckListener {
    companion object {
        /**
         * Request codes that let onActivityResult tell the camera result from the gallery result.
         */
        private val TAKE_PIC = 0
        private val OPEN_ALBUM = 1
    }

    private var mHeaderBitMap: Bitmap? = null
    private var mSettingViewModel: SettingViewModel? = null
    private var mUserEntity: UserEntity? = null
    /**
     * Path of the image waiting to be uploaded, set in onActivityResult. An empty value makes
     * upLoadHeader do nothing.
     */
    private var mHeaderFilePath: String = ""
    /**
     * Fixed output path handed to the camera through EXTRA_OUTPUT. The TAKE_PIC result is read
     * back from this path rather than from the returned intent.
     */
    private val mTakePicPath: String = Global.sdCardRoot + "kathy/headerPic.jpg"
    override fun initViews(view: View) {
        // Extra named "USER_INFO" supplied by the starting screen; it may be null. The observers
        // are registered before setUserDetail fills the view from this entity.
        mUserEntity = intent?.extras?.getSerializable("USER_INFO") as UserEntity?
        initViewModel()
        findViewById<TextView>(R.id.tv_setting_ram).text = CacheUtils.getTotalCacheSize(this)
        findViewById<TextView>(R.id.tv_setting_version).text = "1.0.1"
        setUserDetail(mUserEntity)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_setting
    }

    override fun doBusiness(context: Context) {
        GlideUtils.getInstance().loadUrlImage(this, mUserEntity?.ci_face, findViewById<RoundedImageView>(R.id.iv_setting_user_header))
    }

    /**
     * 初始化VieModel
     */
    private fun initViewModel() {
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // Each fresh user detail updates the view and the globals. It is then posted as a sticky
        // event, so a subscriber that registers later still receives the newest user.
        mSettingViewModel?.mUserDetailLiveData?.observe(this, object : Observer<UserEntity> {
            override fun onChanged(userEntity: UserEntity?) {
                setUserDetail(userEntity)
                val bus = EventBus.getDefault()
                bus.postSticky(MsgEvent.RefreshUserInfo(userEntity!!))
            }
        })
        // A null or empty upload result ends the loading dialog and stops the chain. Otherwise
        // only list[0] is sent as the new header.
        mSettingViewModel?.mUploadFileLiveData?.observe(this, object : Observer<List<String>> {
            override fun onChanged(list: List<String>?) {
                if (list == null || list.isEmpty()) {
                    hideLoadDialogFragment()
                    return
                }
                mSettingViewModel?.updateHeaderFile(Global.mToken, list[0])
            }
        })
        // The final step of the avatar chain. GetUserInfo is handled by getUserInfo below, which
        // re-queries the user so that mUserDetailLiveData refreshes the avatar.
        mSettingViewModel?.mUpdateHeaderLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(s: String) {
                hideLoadDialogFragment()
                showToast(getString(R.string.tv_update_head_success))
                EventBus.getDefault().post(MsgEvent.GetUserInfo())
            }
        })
        mSettingViewModel?.mToastLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(s: String) {
                showToast(s)
            }
        })
    }

    /**
     * Keeps the field, the shown avatar and nickname, and Global.mUserEntity in step. A null
     * entity clears the text and both references.
     */
    private fun setUserDetail(userEntity: UserEntity?) {
        mUserEntity = userEntity
        GlideUtils.getInstance().loadHeaderUrlImage(this, userEntity?.ci_face, findViewById<RoundedImageView>(R.id.iv_setting_user_header))
        findViewById<TextView>(R.id.tv_setting_set_nickname).text = userEntity?.ci_name
        Global.mUserEntity = userEntity
    }

    @OnClick(R.id.btn_setting_logout)
    fun logout(view: View) {
        // Only shows the confirmation prompt. The sign-out work in this class is in exitLogin,
        // which runs when an ExitLogin event arrives.
        val dialogFragment: FragmentPromptDialog? = FragmentPromptDialog.getInstance(getString(R.string.setting_signout_suresignout))
        if (dialogFragment != null) {
            dialogFragment.show(supportFragmentManager, "logout")
        }
    }

    @OnClick(R.id.tv_about_back)
    fun back(view: View) {
        finish()
    }

    @OnClick(R.id.tv_user_header, R.id.iv_user_header_next, R.id.riv_user_header_other)
    fun popHeaderSelectPwn(view: View) {
        val fragmentHeaderSelect: FragmentHeaderSelect? = FragmentHeaderSelect()
        fragmentHeaderSelect?.show(supportFragmentManager, "popHeaderSelectPwn")
    }

    @OnClick(R.id.tv_setting_clear_cache, R.id.iv_setting_cache_size)
    fun clearCache(view: View) {
        // Only asks for confirmation. The actual clearing happens in the ClearCache event handler
        // further down.
        val fragmentPromptDialog = FragmentPromptDialog.getInstance(getString(R.string.tv_sure_clear_cache_tip))
        if (fragmentPromptDialog != null) {
            fragmentPromptDialog.show(supportFragmentManager, "clearCache")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun takePic(takePic: MsgEvent.TakePic) {
        // The checker calls back here: permissionAccess runs on a grant and permissionDenied on a
        // refusal.
        mPermissionsChecker.doCheck(this, Manifest.permission.CAMERA, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openAlbum(openAlbum: MsgEvent.OpenAlbum) {
        // The gallery path asks for storage permission. permissionAccess sends any permission
        // other than CAMERA to the gallery branch.
        mPermissionsChecker.doCheck(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getUserInfo(getUserInfo: MsgEvent.GetUserInfo) {
        mSettingViewModel?.searchUserDetail(Global.mToken)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exitLogin(exitLogin: MsgEvent.ExitLogin) {
        // The order matters: close every activity, reset the globals, drop the sticky user event
        // so a later login does not receive the old user, mark the user as logged out, then open
        // the login screen.
        AppManager.get()?.finishAllActivity()
        Global.recycle()
        EventBus.getDefault().removeStickyEvent(MsgEvent.RefreshUserInfo::class.java)
        SharedPreferencesUtil.getInstance().isLogin = false
        startActivity(Intent(this, LoginActivity::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearCache(clearCache: MsgEvent.ClearCache) {
        CacheUtils.clearAllCache(this)
        // The size is computed again after clearing, so the label shows the remaining amount.
        findViewById<TextView>(R.id.tv_setting_ram).text = CacheUtils.getTotalCacheSize(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick is ignored, and mHeaderFilePath keeps its previous value.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            TAKE_PIC -> {
                mHeaderFilePath = mTakePicPath
                upLoadHeader()
            }
            OPEN_ALBUM -> {
                val uri: Uri? = data?.data
                if (uri != null) {
                    mHeaderBitMap = BitmapFactory.decodeStream(contentResolver.openInputStream(uri))
                    // If the uri cannot be resolved to a path, the path becomes an empty string,
                    // which makes upLoadHeader skip the upload.
                    mHeaderFilePath = GetPathFromUri.getPath(this, uri)?.toString() ?: ""
                    upLoadHeader()
                }
            }
        }
    }

    private fun upLoadHeader() {
        // With no path, nothing is uploaded and no loading dialog appears.
        if (mHeaderFilePath.isNotEmpty()) {
            val mFileTemp: File = File(mHeaderFilePath)
            FileUtils.createFile(this, mHeaderFilePath)
            val mFiles: ArrayList<File> = ArrayList()
            mFiles.add(mFileTemp)
            // The dialog is shown before the asynchronous upload. It is hidden by the upload
            // observer on an empty result, or by the header-update observer on success.
            showLoadDialogFragment()
            mSettingViewModel?.uploadFile(mFiles.toTypedArray())
        }
    }

    //权限检查回调
    override fun permissionAccess(perimission: String) {
        // Only CAMERA is matched by name; any other granted permission opens the gallery.
        if (Manifest.permission.CAMERA == perimission) {
            val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mTakePicPath)))
            startActivityForResult(intent, TAKE_PIC)
        } else {
            // setDataAndType replaces the uri given to the constructor, so the picker lists images
            // from the external media store.
            val intent: Intent = Intent(Intent.ACTION_PICK, Uri.fromFile(File(mTakePicPath)))
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, OPEN_ALBUM)
        }
    }

    //权限检查回调
    override fun permissionDenied() {
        // Logs the refusal and shows a toast. Nothing is retried, and this toast is used for both
        // the camera and storage requests.
        LogManager.d("SettingActivity permissionDenied")
        showToast("暂无相机权限，请去系统设置里打开后使用")
    }

    @OnClick(R.id.iv_setting_set_nickname, R.id.iv_setting_next_nickname, R.id.tv_setting_nickname)
    fun setNickName(view: View) {
        startActivity(Intent(this, NickNameActivity::class.java))
    }

    @OnClick(R.id.iv_setting_set_pwd, R.id.tv_setting_set_pwd, R.id.tv_setting_login_pwd)
    fun setLoginPwd(view: View) {
        startActivity(Intent(this, SetPwdActivity::class.java))
    }

    @OnClick(R.id.tv_setting_about)
    fun aboutPlatform(view: View) {
        startActivity(Intent(this, AboutActivity::class.java))
    }

    @OnClick(R.id.tv_setting_update_version, R.id.iv_setting_update_version, R.id.iv_setting_new_version)
    fun detectNewVersion(view: View) {
    }
}
