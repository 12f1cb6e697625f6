/*
 * Builds a discovery screen with a banner, up to four child songs, up to three picture books and
 * up to two animation cards, and starts the matching detail or player screen on tap. initViews
 * keeps the root view, wires every LiveData observer and registers for bus events. doBusiness asks
 * both view models for data, and the observers fill the views once results arrive. Page-view
 * reports and visibility changes post refresh events that this same fragment receives to reload
 * songs and animations. The root view, the lists and the last tapped picture-book title are shared
 * between observers and click handlers.
 */
package com.pelderio.english.find.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseFragment
import com.pelderio.english.community.view.ActivityDetailActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.find.viewmodel.FindViewModel
import com.pelderio.english.learn.entity.AdvertiseEntity
import com.pelderio.english.learn.entity.AnimationDetail
import com.pelderio.english.learn.entity.AnimationEntity
import com.pelderio.english.learn.entity.PicBookEntity
import com.pelderio.english.learn.entity.SingingEntity
import com.pelderio.english.learn.view.PicBookDetailActivity
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.main.view.AudioPlayerActivity
import com.pelderio.english.main.view.MediaPlayerActivity
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.view.GridViewForScrollView
import com.pelderio.english.view.WatchAnimationView
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FindFragment : BaseFragment() {
    // 儿歌
    private var mLearnViewModel: LearnViewModel? = null
    private var mSingingList: List<SingingEntity>? = null

    // 绘本
    private var mFindViewModel: FindViewModel? = null
    private var mPicBookList: List<PicBookEntity>? = null

    /**
     * Read by index in the two animation click handlers; it is null until the first non-empty
     * animation result arrives.
     */
    private var mAnimationList: List<AnimationEntity>? = null

    /**
     * Set when a picture book is tapped and read when its detail arrives, so the next detail
     * screen gets the title of the most recent tap.
     */
    private var mPicBookTitle: String = ""
    private var mPicBookNum: Int = 0

    /**
     * Every view lookup goes through this root, so lookups do nothing while it is null.
     */
    private var mFindView: View? = null

    override fun initViews(view: View?) {
        // The view must be kept before the observers are wired, because they find their views
        // through it.
        mFindView = view
        initViewModel()
        focusedToTop(mFindView?.findViewById<TextView>(R.id.tv_find_title))
        mFindView?.findViewById<NestedScrollView>(R.id.sv_find)?.smoothScrollTo(0, 0)
        registerEventBus()
    }

    override fun bindLayout(): Int {
        return R.layout.find_fragment
    }

    // 设置Banner
    private fun setBannerList(bannerList: List<AdvertiseEntity>) {
        // Image i comes from bannerList[i], so the click position can index bannerList directly.
        val bannerImages = bannerList.map {
            it.ai_face
        }
        mFindView?.findViewById<Banner>(R.id.find_banner)?.let {
            with(it) {
                setImageLoader(GlideImageLoader())
                // setImages returns the banner, so the click listener is chained onto it; start()
                // runs only after the loader and images are set.
                setImages(ArrayList(bannerImages)).setOnBannerListener(object : OnBannerListener {
                    override fun OnBannerClick(position: Int) {
                        val bundle = Bundle()
                        bundle.putInt("ACTIVITY_ID", bannerList[position].id)
                        val intent = Intent(this@FindFragment.context, ActivityDetailActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }

                })
                start()
            }
        }
    }

    override fun doBusiness(context: Context) {
        // Each result comes back through the observer that initViewModel attached to the matching
        // LiveData.
        mLearnViewModel?.getBannerList()
        mFindViewModel?.searchLearnChildSongList()
        mFindViewModel?.searchPicBookList()
        mFindViewModel?.searchAnimationList()
    }

    // 初始化ViewModel 监听数据的刷新等
    private fun initViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mLearnViewModel?.mBannerListLiveData?.observe(this, Observer {
            // A null or empty result is ignored, so any banner already shown stays.
            if (it.isNullOrEmpty()) return@Observer
            setBannerList(it)
        })
        // 儿歌数据
        mFindViewModel = ViewModelProviders.of(this).get(FindViewModel::class.java)
        mFindViewModel?.mLearnChildSingLiveData?.observe(this, Observer {
            if (it.isNullOrEmpty()) return@Observer
            mSingingList = it
            setLearnChildSongAdapter(it)
        })
        // 绘本数据
        mFindViewModel?.mPicBookLiveData?.observe(this, Observer {
            if (it.isNullOrEmpty()) return@Observer
            mPicBookList = it
            setFindPicBookAdapter(it)
        })

        // 动画数据
        mFindViewModel?.mAnimationLiveData?.observe(this, Observer {
            if (it.isNullOrEmpty()) return@Observer
            mAnimationList = it
            // The first animation fills the first card and the second fills the second card only
            // when at least two exist; with one item the second card keeps the visibility its
            // layout gives it. Cards are only ever made visible here.
            mAnimationList?.let{list ->
                if(!list.isNullOrEmpty()){
                    mFindView?.findViewById<WatchAnimationView>(R.id.watchAnimationView)?.visibility = View.VISIBLE
                    setAnimationView(mFindView?.findViewById(R.id.watchAnimationView), list[0])
                }
            }
            if ((mAnimationList?.size ?: 0) > 1) {
                mFindView?.findViewById<WatchAnimationView>(R.id.watchAnimationView2)?.visibility = View.VISIBLE
                setAnimationView(mFindView?.findViewById(R.id.watchAnimationView2), mAnimationList?.get(1))
            }
        })

        // 绘本详情
        mLearnViewModel?.mPicBookDetailLiveData?.observe(this, Observer {
            // The loading dialog is hidden before the empty check, so an empty detail closes it
            // without opening any screen.
            hideLoadDialogFragment()
            val picBookDetail = it
            if (picBookDetail.list.isNullOrEmpty()) return@Observer
            val bundle = Bundle()
            bundle.putSerializable("PIC_BOOK_DETAIL", picBookDetail)
            bundle.putString("PIC_BOOK_TITLE", mPicBookTitle)
            val userEntity = Global.mUserEntity
            // 返回的userEntity == 0 为游客登录 tourist 游客
            bundle.putBoolean("Tourist_login", userEntity?.ci_isok == 0)
            val intent = Intent(context, PicBookDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        })

        mLearnViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
        })

        mFindViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
        })

        // Page-view results post refresh events that this fragment's own subscribers handle by
        // reloading the list, so the shown view counts update; other bus subscribers receive them
        // too.
        mLearnViewModel?.mAnimationBrowseLiveData?.observe(this,Observer{
            LogManager.d("mAnimationBrowseLiveData")
            EventBus.getDefault().post(MsgEvent.RefreshAnimation())
        })

        mLearnViewModel?.mBalladBrowseLiveData?.observe(this,Observer{
            LogManager.d("mBalladBrowseLiveData")
            EventBus.getDefault().post(MsgEvent.RefreshChildSong())
        })
    }

    // 动画列表
    @OnClick(R.id.iv_watch_animation_view)
    fun watchAnimationView(view: View?) {
        // The player gets a one-row list at position 0 built from the first animation; any missing
        // video, title or logo is passed as an empty string.
        val animationEntity = mAnimationList?.get(0)
        mLearnViewModel?.setAnimationPageviews(animationEntity?.id)
        val bundle = Bundle()
        bundle.putInt("position", 0)
        val animationDetail = AnimationDetail()
        animationDetail.list = arrayListOf(AnimationDetail.RowsEntity(0,
                0,
                animationEntity?.video ?: "",
                animationEntity?.title ?: "",
                animationEntity?.logo ?: ""))
        bundle.putSerializable("AnimationDetail", animationDetail)
        bundle.putString("VIDEO_TITLE", animationEntity?.title ?: "")
        val userEntity = Global.mUserEntity
        bundle.putBoolean("Tourist_login", userEntity?.ci_isok == 0)
        bundle.putBoolean("LOCAl_URL", false)
        val intent = Intent(context, MediaPlayerActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @OnClick(R.id.iv_watch_animation_view2)
    fun watchAnimationView2(view: View?) {
        // Same as watchAnimationView but for the second animation and the second card.
        val animationEntity = mAnimationList?.get(1)
        mLearnViewModel?.setAnimationPageviews(animationEntity?.id)
        val bundle = Bundle()
        bundle.putInt("position", 0)
        val animationDetail = AnimationDetail()
        animationDetail.list = arrayListOf(AnimationDetail.RowsEntity(0,
                0,
                animationEntity?.video ?: "",
                animationEntity?.title ?: "",
                animationEntity?.logo ?: ""))
        bundle.putSerializable("AnimationDetail", animationDetail)
        bundle.putString("VIDEO_TITLE", animationEntity?.title ?: "")
        val userEntity = Global.mUserEntity
        bundle.putBoolean("Tourist_login", userEntity?.ci_isok == 0)
        bundle.putBoolean("LOCAl_URL", false)
        val intent = Intent(context, MediaPlayerActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    // 设置儿歌Adapter
    private fun setLearnChildSongAdapter(singingList: List<SingingEntity>) {
        // The grid shows at most four songs, e.g. six songs give subList(0, 4), a view of the
        // first four.
        val childSongs = if (singingList.size > 4) {
            singingList.subList(0, 4)
        } else {
            singingList
        }
        mFindView?.findViewById<GridViewForScrollView>(R.id.gv_find_learn_childsong)?.run {
            // The adapter is only set when the fragment has a context; otherwise the grid's
            // adapter is set to null.
            adapter = this@FindFragment.context?.run { LearnChildSongAdapter(this, childSongs) }
        }
        mFindView?.findViewById<GridViewForScrollView>(R.id.gv_find_learn_childsong)?.run {
            // The player gets the full song lists, not just the four shown, and the grid position
            // indexes them directly: tapping the third cell of six songs sends position 2 with all
            // six URLs.
            setOnItemClickListener { parent, view, position, id ->
                val voiceList = ArrayList(singingList.map { it.bl_voice })
                val logoList = ArrayList(singingList.map { it.bl_logo })
                val titleList = ArrayList(singingList.map { it.bl_name })
                // The page-view report triggers mBalladBrowseLiveData, which posts
                // RefreshChildSong.
                mLearnViewModel?.setBalladPageviews(singingList[position].id)
                val bundle = Bundle()
                bundle.putSerializable("AUDIO_URL_LIST", voiceList)
                bundle.putSerializable("AUDIO_LOGO_LIST", logoList)
                bundle.putSerializable("AUDIO_TITLE_LIST", titleList)
                bundle.putInt("position", position)
                val userEntity = Global.mUserEntity
                bundle.putBoolean("Tourist_login", userEntity?.ci_isok == 0)
                val intent = Intent(this@FindFragment.context, AudioPlayerActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    // 设置绘本Adapter
    private fun setFindPicBookAdapter(picBookList: List<PicBookEntity>) {
        // 取3 个数据
        val picBooks = if (picBookList.size > 3) {
            picBookList.subList(0, 3)
        } else {
            picBookList
        }
        mFindView?.findViewById<GridViewForScrollView>(R.id.gs_pic_book_view)?.run {
            adapter = FindPicBookAdapter(this@FindFragment.context, picBooks)
        }
        mFindView?.findViewById<GridViewForScrollView>(R.id.gs_pic_book_view)?.run {
            setOnItemClickListener { parent, view, position, id ->
                showLoadDialogFragment()
                // The first three entries of the full list match the three shown cells, so
                // position indexes it directly.
                val picBook = picBookList[position]
                mPicBookTitle = picBook.pm_title
                mPicBookNum = picBook.pm_sn
                showLoadDialogFragment()
                val userEntity = Global.mUserEntity
                // The detail arrives at the mPicBookDetailLiveData observer, which hides the
                // loading dialog and opens the book; a toast from either view model also hides the
                // dialog.
                mLearnViewModel?.searchPicBookDetail(picBook.pm_sn, userEntity?.ci_sn)
            }
        }
    }

    private fun setAnimationView(watchAnimationView: WatchAnimationView?, animationEntity: AnimationEntity?) {
        // A null entity leaves a null URL for the image and null text on both labels.
        GlideUtils.getInstance().loadUrlImage(context, animationEntity?.logo, watchAnimationView?.watchAnimationImage)
        watchAnimationView?.watchAnimationName?.text = animationEntity?.title
        watchAnimationView?.watchAnimationBrowse?.text = animationEntity?.seenum
    }

    private class LearnChildSongAdapter(context: Context, singingList: List<SingingEntity>) :
            CommonAdapter<SingingEntity>(context, singingList, R.layout.childsong_view) {

        /**
         * Each cell shows the song logo, name and bl_see count; a null item makes the count text
         * "null", since Kotlin's toString on null gives that string.
         */
        override fun convert(helper: ViewHolder?, item: SingingEntity?, position: Int) {
            helper?.convertView?.let { // view
                GlideUtils.getInstance().loadUrlImage(it.context, item?.bl_logo,
                        it.findViewById<RoundedImageView>(R.id.iv_childsong_roundImage))
                it.findViewById<TextView>(R.id.tv_childsong_title).text = item?.bl_name
                it.findViewById<TextView>(R.id.tv_watch_animation_browse).text = item?.bl_see.toString()
            }
        }
    }

    private class FindPicBookAdapter(context: Context?, picBookList: List<PicBookEntity>) :
            CommonAdapter<PicBookEntity>(context, picBookList, R.layout.dubbing_view) {

        /**
         * Each cell shows the book logo and pm_title.
         */
        override fun convert(helper: ViewHolder?, item: PicBookEntity?, position: Int) {
            helper?.convertView?.let { // view
                GlideUtils.getInstance().loadUrlImage(it.context, item?.pm_logo,
                        it.findViewById<RoundedImageView>(R.id.iv_dubbing_show))
                it.findViewById<TextView>(R.id.tv_dubbing_view_chinese).text = item?.pm_title
            }
        }
    }

    /**
     * Both refresh events are posted on every hide or show, so the songs and animations reload
     * from the view model each time.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventBus.getDefault().post(MsgEvent.RefreshChildSong())
        EventBus.getDefault().post(MsgEvent.RefreshAnimation())
    }

    private class GlideImageLoader : ImageLoader() {
        /**
         * The path is one ai_face value from the banner list, handed to Glide as is.
         */
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context).load(path).into(imageView)
        }
    }


    /**
     * Events are delivered on the main thread, so the reload request starts from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAnimationList(refreshAnimation: MsgEvent.RefreshAnimation) {
        mFindViewModel?.searchAnimationList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshChildSongList(refreshChildSong: MsgEvent.RefreshChildSong) {
        mFindViewModel?.searchLearnChildSongList()
    }

    /**
     * Unregistering here pairs with registerEventBus in initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus()
    }

    companion object {
        fun newInstance(): FindFragment {
            return FindFragment()
        }
    }
}
