/*
 * Supplies the shared lifecycle and helpers for the app's activities. onCreate applies screen
 * density and a transparent status bar, sets the layout from bindLayout, binds views, then calls
 * initViews and doBusiness, and only after that registers with EventBus and AppManager. onDestroy
 * reverses this: it unregisters from EventBus, clears mCompositeDisposable and hands the activity
 * to AppManager. In between, subclasses can show a loading dialog or an audition-end dialog, count
 * list pages and label pull-to-refresh views. Any AuditionEndBack event finishes every
 * BaseActivity still registered on the bus.
 */
package com.pelderio.english.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.pelderio.english.R
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.main.view.AuditionEndDialogFragment
import com.pelderio.english.main.view.FragmentMessageDialog
import com.pelderio.english.utils.AppManager
import com.pelderio.english.utils.PermissionsChecker
import com.pelderio.english.utils.ScreenUtil
import com.pelderio.english.utils.StatusBarUtil
import com.pelderio.english.utils.ToastUtils

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity(), IBaseView {

    companion object {
        const val PAGE_SIZE = 10
    }

    /**
     * Holds only the most recently shown loading dialog. Each show overwrites it, so
     * hideLoadDialogFragment dismisses only that one.
     */
    private var mFragmentMessageDialogFragment: FragmentMessageDialog? = null
    private var mAuditionEndDialogFragment: AuditionEndDialogFragment? = null
    /**
     * Receives every permission result through onRequestPermissionsResult below.
     */
    val mPermissionsChecker: PermissionsChecker = PermissionsChecker.getInstance()
    /**
     * Subscriptions added here end when onDestroy clears them.
     */
    val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so whatever it changes is already in place when the layout
        // inflates.
        ScreenUtil.setCustomDensityByLongEdge(this, application)
        StatusBarUtil.setStatusColor(this, true, true, R.color.transparent)
        setContentView(bindLayout())
        // Must follow setContentView, because binding looks up views in the inflated hierarchy.
        ButterKnife.bind(this)
        // An activity passes its content root to initViews, then doBusiness runs.
        initViews(findViewById(android.R.id.content))
        doBusiness(this)
        // Registration comes after doBusiness, so events posted during initViews or doBusiness do
        // not reach this activity's subscribers.
        registerEventBus()
        AppManager.get()?.addActivity(this)
    }

    fun registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so this check lets the method be
        // called repeatedly.
        if (EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().register(this)
    }

    fun unRegisterEventBus() {
        // Unregistering a subscriber that is not registered is skipped rather than passed to
        // EventBus.
        if (!EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().unregister(this)
    }

    /**
     * T is the target activity class, and every entry in bundle is copied into the intent's
     * extras.
     */
    private inline fun <reified T> startActivity(activity: Activity, bundle: Bundle) {
        val intent = Intent(activity, T::class.java)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    private inline fun <reified T> startActivity(activity: Activity) {
        activity.startActivity(Intent(activity, T::class.java))
    }

    /**
     * With no requestCode given, the result comes back with code 0.
     */
    private inline fun <reified T> startActivityForResult(activity: Activity, requestCode: Int = 0) {
        activity.startActivityForResult(Intent(activity, T::class.java), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mPermissionsChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    protected fun showToast(toastStr: String) {
        ToastUtils.get()?.showToast(this, toastStr)
    }

    /**
     * 显示加载框
     */
    fun showLoadDialogFragment() {
        // Shares its fragment tag with showEndDialogFragment, since both use BaseActivity's simple
        // name.
        mFragmentMessageDialogFragment = FragmentMessageDialog.getInstance()
        mFragmentMessageDialogFragment?.show(supportFragmentManager, BaseActivity::class.java.simpleName)
    }

    /**
     * 隐藏加载框
     */
    fun hideLoadDialogFragment() {
        mFragmentMessageDialogFragment?.dismiss()
    }

    /**
     * scrollview与recyclerView时 置顶
     * @param view   isFocusable, isFocusableInTouchMode
     */
    fun focusedToTop(view: View?) {
        if (view == null) return
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }

    fun showEndDialogFragment(title: String) {
        mAuditionEndDialogFragment = AuditionEndDialogFragment.getInstance(title)
        mAuditionEndDialogFragment?.show(supportFragmentManager, BaseActivity::class.java.simpleName)
    }

    /**
     * MAIN mode delivers the event on the UI thread, whatever thread posted it, so finish() is
     * called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun auditionEnd(auditionEnd: MsgEvent.AuditionEndBack) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering first stops bus events from reaching an activity that is being destroyed.
        unRegisterEventBus()
        // Work still running for the screen is disposed with it; clear keeps the container open
        // for the cleanup that a subclass adds after super.onDestroy.
        mCompositeDisposable.clear()
        AppManager.get()?.finishActivity(this)
    }

    /**
     * recyclerViw 当前页码数
     */
    fun getCurPage(listLen: Int): Int {
        // Rounds up to whole pages. For example, 25 items gives 25 / 10 = 2 with remainder 5, so
        // page 3; 20 items gives page 2; 0 items gives 0.
        val mod = listLen % PAGE_SIZE
        var curPage = listLen / PAGE_SIZE
        curPage = if (mod == 0) {
            curPage
        } else {
            curPage + 1
        }
        return curPage
    }


    /**
     * 上下拉刷新数据
     * @param ptrView ptrView
     */
    fun setPTRText(ptrView: PullToRefreshBase<*>) {
        // The library only returns loading layouts for ends enabled by the current mode, so BOTH
        // is set first to reach the footer labels. The mode is then narrowed to pull-down only,
        // and the footer text stays set for any later switch.
        ptrView.mode = PullToRefreshBase.Mode.BOTH
        var loadingLayout = ptrView.getLoadingLayoutProxy(true, false)
        loadingLayout.setPullLabel("下拉刷新")
        loadingLayout.setRefreshingLabel("正在刷新...")
        loadingLayout.setReleaseLabel("松开刷新")
        loadingLayout = ptrView.getLoadingLayoutProxy(false, true)
        loadingLayout.setPullLabel("加载更多")
        loadingLayout.setRefreshingLabel("正在加载...")
        loadingLayout.setReleaseLabel("加载更多")
        ptrView.mode = PullToRefreshBase.Mode.PULL_FROM_START
    }
}
