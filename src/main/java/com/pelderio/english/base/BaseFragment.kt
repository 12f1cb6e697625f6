/*
 * Base for the app's fragments. onCreateView inflates bindLayout, binds it with ButterKnife, then
 * runs initViews and doBusiness in that order. onDestroy unbinds the views and clears
 * mCompositeDisposable, so the binding lasts until the fragment itself is destroyed, not only its
 * view. The loading dialog, paging and pull-to-refresh helpers match BaseActivity's. EventBus
 * registration is left for subclasses to call.
 */
package com.pelderio.english.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import butterknife.ButterKnife
import butterknife.Unbinder

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.pelderio.english.main.view.FragmentMessageDialog
import com.pelderio.english.utils.ToastUtils

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), IBaseView {

    companion object {
        const val PAGE_SIZE = 10
    }

    private var unbinder: Unbinder? = null
    val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflating with a null parent drops the root view's XML layout params.
        val view = inflater.inflate(bindLayout(), null)
        unbinder = ButterKnife.bind(this, view)
        initViews(view)
        // doBusiness is skipped when the fragment has no context.
        context?.let { doBusiness(it) }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder?.unbind()
        // Clears pending subscriptions but leaves the container usable.
        mCompositeDisposable.clear()
    }

    private inline fun <reified T> startActivity(fragment: Fragment) {
        fragment.startActivity(Intent(fragment.context, T::class.java))
    }

    private inline fun <reified T> startActivity(fragment: Fragment, bundle: Bundle) {
        val intent = Intent(fragment.context, T::class.java)
        intent.putExtras(bundle)
        fragment.startActivity(intent)
    }

    fun registerEventBus() {
        if (EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().register(this)
    }

    fun unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().unregister(this)
    }

    /**
     * 显示加载框
     */
    fun showLoadDialogFragment() {
        mFragmentMessageDialogFragment = FragmentMessageDialog.getInstance()
        // Shows on this fragment's fragmentManager, tagged with BaseFragment's simple name.
        mFragmentMessageDialogFragment?.show(fragmentManager, BaseFragment::class.java.simpleName)
    }

    /**
     * 隐藏加载框
     */
    fun hideLoadDialogFragment() {
        mFragmentMessageDialogFragment?.dismiss() ?: return
    }

    /**
     * Set by showLoadDialogFragment and read by hideLoadDialogFragment. Each show replaces the
     * reference.
     */
    private var mFragmentMessageDialogFragment: FragmentMessageDialog? = null

    protected fun showToast(toastStr: String) {
        context?.let { ToastUtils.get()?.showToast(it, toastStr) }
    }

    /**
     * scrollview与recyclerView时 置顶
     * @param view isFocusable, isFocusableInTouchMode
     */
    fun focusedToTop(view: View?) {
        if (view == null) return
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }

    /**
     * recyclerViw 当前页码数
     */
    fun getCurPage(listLen: Int): Int {
        // Rounds up to whole pages. For example, 31 items gives 3 with remainder 1, so page 4; 30
        // items gives page 3.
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
        // BOTH is set first so the proxy also returns the footer layout; the mode is then left at
        // pull-down only.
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
