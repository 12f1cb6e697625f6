/*
 * Shows a picture book's pages in a ViewPager, built from a PicBookDetail passed in the launching
 * Intent's extras, and plays each page's voice as that page is selected. initViews fills
 * mPicBookList before doBusiness reads it to play page 0. Every RecordVoiceUtils call (play,
 * pause, stop) runs on the io scheduler inside an Observable, and its disposable is added to
 * mCompositeDisposable. Leaving through the header back button or the Back key finishes the
 * activity and clears Global.AUDIO_PATH. With a tourist login, paging is held to the first two
 * pages.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.customer_service.view.CustomerServiceActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.adapter.PicBookDetailAdapter
import com.pelderio.english.learn.entity.PicBookDetail
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.FileUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.RecordVoiceUtils

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_picbook_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PicBookDetailActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    private var mPicBookTitle: String = ""

    private  var mPosition:Int = 0

    private var mPicBookDetails: PicBookDetail? = null

    /**
     * Each entry is one page, indexed by its ViewPager position.
     */
    private var mPicBookList: ArrayList<PicBookDetail.RowsEntity> = ArrayList()

    private var isTouristLogin: Boolean = false//是否是游客登陆

    override fun bindLayout(): Int {
        return R.layout.activity_my_picbook_detail
    }

    override fun initViews(view: View?) {
        val intent: Intent? = intent
        if (null != intent) {
            val extras = intent.extras
            if (extras != null) {
                this.mPicBookDetails = extras.getSerializable("PIC_BOOK_DETAIL") as PicBookDetail?
                this.mPicBookTitle = extras.getString("PIC_BOOK_TITLE") ?: ""
                isTouristLogin = extras.getBoolean("Tourist_login")
            }
        }
        // The extras must carry a PicBookDetail whose list is an ArrayList; a null detail or list
        // makes this non-null cast throw.
        this.mPicBookList = this.mPicBookDetails?.list as ArrayList<PicBookDetail.RowsEntity>
        tv_header_title.text = this.mPicBookTitle
        group_picbook_detail_bottom.visibility=View.GONE
        tv_my_picbook_detail_title.visibility= View.GONE
        vp_my_picbook_detail.adapter = PicBookDetailAdapter(this, this.mPicBookList,isTouristLogin)
        // Setting the limit to the page count keeps every page alive once created; with 12 pages,
        // all 12 stay attached.
        vp_my_picbook_detail.offscreenPageLimit = this.mPicBookList.size
        vp_my_picbook_detail.addOnPageChangeListener(this)
    }
    /**
     * ViewPager does not call onPageSelected for the initial item, so page 0's voice is started
     * here. This needs a non-empty list, and a null pl_voice is passed as an empty string.
     */
    override fun doBusiness(context: Context) {
        //播放第一页的语音
        val playVoice = Observable.fromCallable {
            RecordVoiceUtils.get()?.playVoice(this.mPicBookList[0].pl_voice ?: "")
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    LogManager.d("doBusiness", "playVoice success")
                }, {
                    LogManager.d("doBusiness", "playVoice error = " + it.localizedMessage)
                })
        mCompositeDisposable.add(playVoice)
    }

    @OnClick(R.id.iv_header_back)
    fun back(view: View?) {
        finish()
        // finish() only schedules the close, so this deletion still runs during the same call.
        FileUtils.deleteAllFileOfPath(Global.AUDIO_PATH)
    }

    /**
     * 分享
     */
    @OnClick(R.id.iv_header_more)
    fun share(view: View?) {
        val shareUrl: String? = mPicBookDetails?.shareurl
        val shareName: String? = mPicBookDetails?.sharename
        // If no detail was passed, all three share values reach the dialog as null.
        val shareDialogFragment = ShareDialogFragment.getInstance(shareUrl,shareName,mPicBookDetails?.sharelogo)
        shareDialogFragment.show(supportFragmentManager,"shareDialogFragment")

    }

    //画面与Activity结束或者停止时处理录音播放结束，释放播放器资源
    override fun onPause() {
        super.onPause()
        // Pausing on the io scheduler keeps playback control off the main thread, as with play and
        // stop.
        val pause= Observable.fromCallable {
            RecordVoiceUtils.get()?.pause()
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    LogManager.d("onPause", "pause success")
                }, {
                    LogManager.d("onPause", "pause error = " + it.localizedMessage)
                })
        mCompositeDisposable.add(pause)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the recorder's voice work when the activity is destroyed, after the base class has
        // run its own teardown.
        val stopRecord = Observable.fromCallable {
            RecordVoiceUtils.get()?.stopRecordVoice()
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    LogManager.d("onDestroy", "stopRecordVoice success")
                }, {
                    LogManager.d("onDestroy", "stopRecordVoice error = " + it.localizedMessage)
                })
        mCompositeDisposable.add(stopRecord)
    }

    //用于监听系统按键，具体返回键的处理

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handled the same way as the header back button; returning true consumes the key so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            FileUtils.deleteAllFileOfPath(Global.AUDIO_PATH)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * 联系客服
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun contactServer(customerService:MsgEvent.ContactService){
        // ThreadMode.MAIN delivers the event on the main thread, so the activity can be started
        // directly here.
        startActivity(Intent(this,CustomerServiceActivity::class.java))
    }


    /**
     * Required by OnPageChangeListener; scroll progress needs no handling here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }



    /**
     * 游客登录时只能浏览前两页，翻到之后的页面时退回第二页并弹窗提示；否则播放当前页的语音
     */
    override fun onPageSelected(position: Int) {
        mPosition=position
        // Position 2 or higher is the third page onward. For example, swiping from index 1 to 2
        // sets the item back to 1. That fires onPageSelected(1), which plays page 1's voice again,
        // while the dialog is shown.
        if (position>1 && isTouristLogin){
            vp_my_picbook_detail.setCurrentItem(1)
            //弹窗提示游客登录只可观看前两页
             showEndDialogFragment(getString(R.string.tv_dialog_audition_end))
            return
        }
        val playVoice = Observable.fromCallable {
            // The selected position indexes straight into mPicBookList, matching the adapter's
            // page order.
            RecordVoiceUtils.get()?.playVoice(this.mPicBookList[position].pl_voice ?: "")
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    LogManager.d("onPageSelected", "playVoice success")
                }, {
                    LogManager.d("onPageSelected", "playVoice error = " + it.localizedMessage)
                })
        mCompositeDisposable.add(playVoice)
    }


    /**
     * Scroll state changes are not used, but the interface requires this method.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

}
