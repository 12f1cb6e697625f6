/*
 * Shows the user's own dubbed picture books in a pull-to-refresh list that pages through them, and
 * lets each row be published or deleted. doBusiness asks LearnViewModel for page 1, and the
 * mMyPicBookListLiveData observer either replaces or extends mDubbingOfMeList before redrawing
 * through setDubbingOfMeAdapter. mStartIndex is the shared flag for that choice: zero means
 * replace, and any other value means append. Row buttons post EventBus events, which
 * publishPicBook and deletePicBook handle on the main thread; the handlers record dubbingStatus
 * and call doMyPicBook, and the result observer then reloads from page 1.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.MyPicBook
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.makeramen.roundedimageview.RoundedImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//我的配音
class DubbingOfMeActivity : BaseActivity(), PullToRefreshBase.OnRefreshListener2<PullToRefreshListView> {
    private var mLearnViewModel: LearnViewModel? = null
    /**
     * Only its comparison with zero matters; pull-down and a finished publish or delete reset it,
     * and each pull-up raises it.
     */
    private var mStartIndex = 0
    private val mDubbingOfMeList = ArrayList<MyPicBook.RowsEntity>()
    private var mDubbingOfMeAdapter: DubbingOfMeAdapter? = null
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        // Resetting before the request makes the observer clear the list instead of appending page
        // 1 again.
        mStartIndex = 0
        mLearnViewModel?.searchMyPicBook(Global.mToken, 1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        mStartIndex++
        var curPage = getCurPage(mDubbingOfMeList.size)
        if (curPage < mDubbingOfMaxPage) {
            curPage++
            mLearnViewModel?.searchMyPicBook(Global.mToken, curPage)
        } else {
            // Nothing is fetched here, so the refresh indicator is ended explicitly. Posting
            // defers this until the current refresh callback has returned.
            findViewById<PullToRefreshListView>(R.id.lv_my_works)?.post { findViewById<PullToRefreshListView>(R.id.lv_my_works)?.onRefreshComplete() }
        }
    }

    /**
     * Set once, from the total of the first non-empty response, while it is still 0.
     */
    private var mDubbingOfMaxPage = 0
    private fun initViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mLearnViewModel?.mMyPicBookListLiveData?.observe(this, object : Observer<MyPicBook?> {
            override fun onChanged(book: MyPicBook?) {
                // Every response, empty or not, closes the loading dialog and the pull indicator.
                hideLoadDialogFragment()
                findViewById<PullToRefreshListView>(R.id.lv_my_works)?.onRefreshComplete()
                // An empty result on a first-page load clears the list so the last deleted row
                // disappears. An empty later page leaves the rows already shown untouched.
                if (book == null || book.list == null || book.list!!.isEmpty()) {
                    if (mStartIndex == 0) {
                        mDubbingOfMeList.clear()
                        setDubbingOfMeAdapter()
                    }
                    return
                }
                if (mStartIndex == 0) {
                    mDubbingOfMeList.clear()
                }
                if (book.list != null) mDubbingOfMeList.addAll(book.list!!)
                if (mDubbingOfMaxPage == 0) {
                    mDubbingOfMaxPage = getCurPage(book.total!!)
                }
                setDubbingOfMeAdapter()
            }
        })
        // Error messages from the view model are shown and also dismiss any pending loading
        // dialog.
        mLearnViewModel?.mToastLiveData?.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                showToast(s!!)
                hideLoadDialogFragment()
            }
        })
        mLearnViewModel?.mDoMyPicBookLiveData?.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                // dubbingStatus holds whichever action the latest event handler requested, so it
                // picks the matching success message.
                if (dubbingStatus == PUBLISH) {
                    showToast(getString(R.string.tv_dubbing_publish_success))
                } else {
                    showToast(getString(R.string.tv_dubbing_delete_success))
                }
                showLoadDialogFragment()
                // reload from the first page, replacing the current list
                mStartIndex = 0
                mLearnViewModel?.searchMyPicBook(Global.mToken, 1)
            }
        })
    }

    private fun setDubbingOfMeAdapter() {
        // The first call creates the adapter and only then turns on pulling in both directions, so
        // no pull can fire before the first response arrives.
        if (mDubbingOfMeAdapter == null) {
            mDubbingOfMeAdapter = DubbingOfMeAdapter(this, mDubbingOfMeList)
            findViewById<PullToRefreshListView>(R.id.lv_my_works)?.setAdapter(mDubbingOfMeAdapter)
            findViewById<PullToRefreshListView>(R.id.lv_my_works).mode = PullToRefreshBase.Mode.BOTH
            findViewById<PullToRefreshListView>(R.id.lv_my_works)?.setOnRefreshListener(this)
        } else {
            mDubbingOfMeAdapter!!.setDatas(mDubbingOfMeList)
            mDubbingOfMeAdapter!!.notifyDataSetChanged()
        }
        // Beyond 10 rows, the list jumps to its last row so a freshly appended page is visible.
        if (mDubbingOfMeList.size > 10) {
            findViewById<PullToRefreshListView>(R.id.lv_my_works)?.refreshableView?.setSelection(findViewById<PullToRefreshListView>(R.id.lv_my_works)?.refreshableView?.count ?: 0)
        }
        // The click listener is replaced on every redraw and reads the live list.
        findViewById<PullToRefreshListView>(R.id.lv_my_works).setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val bundle = Bundle()
                // The pull-to-refresh header takes list position 0, so position 1 maps to
                // mDubbingOfMeList index 0.
                bundle.putSerializable("MY_PICBOOK", mDubbingOfMeList.get(position - 1))
                bundle.putInt("position", position - 1)
                val intent = Intent()
                intent.setClass(this@DubbingOfMeActivity, MyPicBookDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }

        })
    }

    /**
     * Binds each row to item_dubbing_ofme: the title, the logo, publish state and the two action
     * buttons.
     */
    private class DubbingOfMeAdapter(context: Context, list: List<MyPicBook.RowsEntity>?) : CommonAdapter<MyPicBook.RowsEntity>(context, list, R.layout.item_dubbing_ofme) {
        override fun convert(helper: ViewHolder?, item: MyPicBook.RowsEntity?, position: Int) {
            helper?.convertView?.let { view ->
                view.findViewById<TextView>(R.id.tv_dubbing_ofme_title).setText(item?.um_title)
                // um_open equal to 1 marks a published book; this hides its publish button and
                // selects the published label.
                val isPublished: Boolean = item != null && item.um_open == 1
                view.findViewById<TextView>(R.id.btn_item_dubbing_ofme_published).visibility = if (isPublished) View.GONE else View.VISIBLE
                view.findViewById<TextView>(R.id.tv_item_dubbing_ofme_publish_state).text = if (isPublished) view.context.getString(R.string.tv_dubbing_ofme_published) else view.context.getString(R.string.tv_dubbing_ofme_unpublished)
                GlideUtils.getInstance().loadUrlImage(view.context, item?.um_logo, view.findViewById<RoundedImageView>(R.id.iv_mypicbook_dubbing_logo))
                view.findViewById<TextView>(R.id.btn_item_dubbing_ofme_published).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The button hands the book id to the activity through EventBus instead of
                        // calling it directly. The id is null when the row has no item.
                        EventBus.getDefault().post(MsgEvent.PublishBook(item?.id))
                    }
                })
                view.findViewById<TextView>(R.id.btn_item_dubbing_ofme_delete).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        EventBus.getDefault().post(MsgEvent.DeleteBook(item?.id))
                    }
                })
            }
        }

    }

    /**
     * The view model must be wired before doBusiness issues the first request, or that request
     * would be skipped.
     */
    override fun initViews(view: View?) {
        initViewModel()
        setPTRText(findViewById<PullToRefreshListView>(R.id.lv_my_works))
    }

    override fun doBusiness(context: Context) {
        // The dialog stays up until the list or toast observer hides it.
        showLoadDialogFragment()
        mLearnViewModel?.searchMyPicBook(Global.mToken, 1)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_me_dubbing
    }

    @OnClick(R.id.btn_title_back)
    fun back(view: View?) {
        finish()
    }

    /**
     * Records the action before the request so the result observer can report it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun publishPicBook(publishBook: MsgEvent.PublishBook) {
        dubbingStatus = PUBLISH
        mLearnViewModel?.doMyPicBook(Global.mToken, publishBook.id, dubbingStatus)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePicBook(deleteBook: MsgEvent.DeleteBook) {
        dubbingStatus = DELETE
        mLearnViewModel?.doMyPicBook(Global.mToken, deleteBook.id, dubbingStatus)
    }

    /**
     * Defaults to PUBLISH until either event handler sets it.
     */
    private var dubbingStatus = PUBLISH

    /**
     * These codes are sent to doMyPicBook as the action value and compared in the result observer.
     */
    companion object {
        private const val DELETE = 0
        private const val PUBLISH = 1
    }
}
