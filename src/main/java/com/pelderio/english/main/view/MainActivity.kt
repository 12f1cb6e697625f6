/*
 * Hosts the main screen's four tabs in one container, showing one fragment at a time and hiding
 * the rest instead of removing them. A tapped tab button maps to an option constant. addFragment
 * then hides the fragment shown before, and an add*Fragment helper picks or creates the target and
 * records it in mLastFragment and mLastTag. The same transaction then adds or shows that fragment.
 * onAttachFragment shares the per-tab slots and fills them with fragments the FragmentManager
 * restores, so the helpers reuse those rather than creating duplicates. doBusiness also requests
 * server settings through SettingViewModel and copies each result into Global.
 */
package com.pelderio.english.main.view

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.OnCheckedChanged

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.base.BaseFragment
import com.pelderio.english.community.view.CommunityFragment
import com.pelderio.english.find.view.FindFragment
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.learn.view.LearnFragment
import com.pelderio.english.me.view.PersonalCenterFragment
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.SharedPreferencesUtil

class MainActivity : BaseActivity() {
    //是否退出
    private var isExit: Boolean = false
    /**
     * Read from the launching intent under "USER_INFO" and passed to the learn, community and
     * personal center fragments when they are created; stays null if the extra is absent.
     */
    private var mUserEntity: UserEntity? = null
    private var mSettingViewModel: SettingViewModel? = null

    override fun initViews(view: View?) {
        val extras = intent?.extras
        mUserEntity = extras?.getSerializable("USER_INFO") as UserEntity?
        //重置按钮
        reSetButton()
        //默认学习菜单
        findViewById<RadioGroup>(R.id.tab_radioGroup).check(R.id.rb_tab_main_learn)
        val rbTabMainCommunity = findViewById<RadioButton>(R.id.rb_tab_main_community)
        // Only a ci_isok of exactly 0 hides the community tab; a null user yields null, which is
        // not 0, so the tab stays visible.
        rbTabMainCommunity.visibility = if (mUserEntity?.ci_isok == 0) View.GONE else View.VISIBLE
    }

    //最后点击选项卡
    private var mCurrentOption: Int = 0
    /**
     * Reassigned on every addFragment call and read by the add*Fragment helpers for their tag
     * lookups.
     */
    private var mFragmentManager: FragmentManager? = null
    /**
     * Tag under which mLastFragment is added the first time it is shown, so a later
     * findFragmentByTag can find it.
     */
    private var mLastTag: String? = LEARN_TAG
    /**
     * The fragment now showing; the next addFragment hides it before a helper overwrites it.
     */
    private var mLastFragment: BaseFragment? = null
    /**
     * One slot per tab, filled by a helper or by onAttachFragment and never cleared, so each tab
     * keeps a single instance.
     */
    private var mLearnFragment: BaseFragment? = null
    private var mFindFragment: BaseFragment? = null
    private var mCommunityFragment: BaseFragment? = null
    private var mMineFragment: BaseFragment? = null

    /**
     * add fragment
     * @param optionType type
     */
    private fun addFragment(optionType: Int) {
        mFragmentManager = supportFragmentManager
        val fragmentTransaction = mFragmentManager?.beginTransaction()
        // Hiding must happen before the when, because each helper replaces mLastFragment with the
        // new target.
        if (mLastFragment != null && fragmentTransaction != null) {
            fragmentTransaction.hide(mLastFragment!!)
        }
        when (optionType) {
            LEARN -> addLearnFragment()
            FIND -> addFindFragment()
            COMMUNITY -> addCommunityFragment()
            MINE -> addMineFragment()
        }
        if (mLastFragment != null) {
            // A fragment not yet added is added with its tag; one already added was hidden earlier
            // and only needs showing.
            if (!mLastFragment!!.isAdded) {
                fragmentTransaction?.add(R.id.main_container, mLastFragment!!, mLastTag)
            } else {
                fragmentTransaction?.show(mLastFragment!!)
            }
        }
        // Still commits if the activity state has already been saved, accepting that this change
        // may then be lost.
        fragmentTransaction?.commitAllowingStateLoss()
    }

    /**
     * 添加 LearnFragment
     */
    private fun addLearnFragment() {
        // Looks up the tag first so a fragment the FragmentManager already holds, for example
        // after recreation, is reused; a new one is created only when none is found.
        if (null == mLearnFragment) {
            mLearnFragment = mFragmentManager?.findFragmentByTag(LEARN_TAG) as LearnFragment?
            if (null == mLearnFragment) {
                mLearnFragment = LearnFragment.getInstance(mUserEntity)
            }
        }
        mLastFragment = mLearnFragment
        mLastTag = LEARN_TAG
    }

    /**
     * 添加FindFragment
     */
    private fun addFindFragment() {
        if (null == mFindFragment) {
            mFindFragment = mFragmentManager?.findFragmentByTag(FIND_TAG) as FindFragment?
            if (null == mFindFragment) {
                mFindFragment = FindFragment.newInstance()
            }
        }
        mLastFragment = mFindFragment
        mLastTag = FIND_TAG
    }

    /**
     * 添加CommunityFragment
     */
    private fun addCommunityFragment() {
        if (null == mCommunityFragment) {
            mCommunityFragment = mFragmentManager?.findFragmentByTag(COMMUNITY_TAG) as CommunityFragment?
            if (null == mCommunityFragment) {
                mCommunityFragment = CommunityFragment.getInstance(mUserEntity)
            }
        }
        mLastFragment = mCommunityFragment
        mLastTag = COMMUNITY_TAG
    }

    /**
     * 添加MineFragment
     */
    private fun addMineFragment() {
        if (null == mMineFragment) {
            mMineFragment = mFragmentManager?.findFragmentByTag(MINE_TAG) as PersonalCenterFragment?
            if (null == mMineFragment) {
                mMineFragment = PersonalCenterFragment.getInstance(mUserEntity)
            }
        }
        mLastFragment = mMineFragment
        mLastTag = MINE_TAG
    }

    /**
     * 按钮选中监听
     */
    @OnCheckedChanged(R.id.rb_tab_main_learn, R.id.rb_tab_main_find, R.id.rb_tab_main_community, R.id.rb_tab_main_me)
    fun onCheckedChangeListener(compoundButton: CompoundButton, b: Boolean) {
        // Only a newly checked button that the user pressed switches tabs; the check made in
        // initViews and checks restored from saved view state are not pressed, so the initial tab
        // is left to doBusiness.
        if (b && compoundButton.isPressed) {
            // An unknown id keeps the current option, so addFragment re-shows the same tab.
            mCurrentOption = when (compoundButton.id) {
                R.id.rb_tab_main_find -> FIND
                R.id.rb_tab_main_learn -> LEARN
                R.id.rb_tab_main_community -> COMMUNITY
                R.id.rb_tab_main_me -> MINE
                else -> mCurrentOption
            }
            addFragment(mCurrentOption)
        }
    }

    /**
     * 业务处理
     * @param context context
     */
    override fun doBusiness(context: Context) {
        // mCurrentOption starts as LEARN, which matches the tab checked in initViews. After
        // recreation onAttachFragment has set it to the restored visible tab, whose button is
        // checked again by the restored view state.
        addFragment(mCurrentOption)
        // Requested after the first tab is on screen; the results arrive later through the
        // observers set up in initViewModel.
        initViewModel()
    }

    /**
     * 初始化按钮
     */
    private fun reSetButton() {
        val radioGroup = findViewById<RadioGroup>(R.id.tab_radioGroup)
        // Requires every child of the group to be a RadioButton with a top drawable, since index 1
        // of compoundDrawables is the top slot.
        for (i in 0 until radioGroup.childCount) {
            val radioButton = findViewById<RadioGroup>(R.id.tab_radioGroup).getChildAt(i) as RadioButton
            //获得每一个按钮并设置宽高
            val drawables = radioButton.compoundDrawables
            // Shrinks the icon to four fifths with integer division, e.g. a 60 by 60 minimum
            // becomes 48 by 48.
            val rect = Rect(0, 0, drawables[1].minimumWidth * 4 / 5, drawables[1].minimumHeight * 4 / 5)
            drawables[1].bounds = rect
            // setCompoundDrawables keeps the bounds set above; the left, right and bottom
            // drawables are dropped.
            radioButton.setCompoundDrawables(null, drawables[1], null, null)
        }
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        //初始化对象
        mSettingViewModel = ViewModelProviders.of(this@MainActivity)[SettingViewModel::class.java]
        //观察websocket
        mSettingViewModel?.mChatWebSocketLiveData?.observe(this, Observer {
            // Each observer copies the latest value into Global and runs only while this activity
            // is at least started.
            LogManager.d(it)
            Global.mWebSocketAddress = it
        })
        //观察分享地址
        mSettingViewModel?.mShareUrlLiveData?.observe(this, Observer {
            Global.mShareUrl = it
        })
        //观察默认logo
        mSettingViewModel?.mWebLogoLiveData?.observe(this, Observer {
            Global.mLogoUrl = it
        })
        //观察默认头像
        mSettingViewModel?.mDefaultHeaderLiveData?.observe(this, Observer {
            Global.mDefaultHeaderUrl = it
        })
        //隐藏loading
        mSettingViewModel?.mToastLiveData?.observe(this, Observer {
            // The value is ignored; any emission here only dismisses the loading dialog.
            hideLoadDialogFragment()
        })
        //网络请求
        mSettingViewModel?.getChatByWebsocket()
        mSettingViewModel?.getShareUrl()
        mSettingViewModel?.getWebLogoUrl()
        mSettingViewModel?.getDefaultHeaderUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLastTag = LEARN_TAG
        mCurrentOption = LEARN
    }

    /**
     * 拦截按键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The first back press only shows a tip and arms isExit, and the Handler disarms it after
        // 2500 ms. A second press inside that window clears the login flag and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true
                val tipMsg = getString(R.string.tv_main_exit_tip)
                showToast(tipMsg)
                //延迟退出
                Handler().postDelayed({ isExit = false }, 2500)
            } else {
                SharedPreferencesUtil.getInstance().setLogin(false)
                finish()
            }
            // Returning true stops the default back handling, which would otherwise close the
            // activity on the first press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * This also captures fragments that the FragmentManager restores after recreation. Only an
     * empty slot is filled, so an instance already held is never replaced. A restored tab that is
     * not hidden was the one showing, so it becomes the current option.
     */
    override fun onAttachFragment(fragment: Fragment?) {
        // The learn fragment needs no isHidden check: mCurrentOption starts at LEARN (0), so a
        // visible restored learn tab already matches it.
        if (null == mLearnFragment && fragment is LearnFragment) {
            mLearnFragment = fragment
        }
        if (null == mFindFragment && fragment is FindFragment) {
            mFindFragment = fragment
            if (!fragment.isHidden) mCurrentOption = FIND
        }
        if (null == mCommunityFragment && fragment is CommunityFragment) {
            mCommunityFragment = fragment
            if (!fragment.isHidden) mCurrentOption = COMMUNITY
        }
        if (null == mMineFragment && fragment is PersonalCenterFragment) {
            mMineFragment = fragment
            if (!fragment.isHidden) mCurrentOption = MINE
        }
    }

    companion object {
        /**
         * These option values drive mCurrentOption and the switch in addFragment. The tags must
         * stay stable because they are how fragments are found again after recreation.
         */
        private const val LEARN = 0
        private const val FIND = 1
        private const val COMMUNITY = 2
        private const val MINE = 3
        private const val LEARN_TAG = "LEARN_TAG"
        private const val FIND_TAG = "FIND_TAG"
        private const val COMMUNITY_TAG = "COMMUNITY_TAG"
        private const val MINE_TAG = "MINE_TAG"
    }
}
