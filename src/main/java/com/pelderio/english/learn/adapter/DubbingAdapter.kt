/*
 * Builds one pager page per dubbing row up front and hands those same views to ViewPager. The
 * constructor inflates and fills a view per row into mViewList. instantiateItem attaches the
 * stored view and returns it as the page key. destroyItem only detaches it, so a page that returns
 * reuses its filled view.
 */
package com.pelderio.english.learn.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.viewpager.widget.PagerAdapter

import com.pelderio.english.R
import com.pelderio.english.learn.entity.PicBookDetail
import com.pelderio.english.utils.GlideUtils

class DubbingAdapter(context: Context, picBookDetails: List<PicBookDetail.RowsEntity>?) :
    PagerAdapter() {
    var context: Context
    var picBookDetails: List<PicBookDetail.RowsEntity>?=null
    /**
     * This is declared above init so it already exists when addDubbingView fills it, because
     * Kotlin runs initializers and init blocks in textual order.
     */
    private val mViewList = ArrayList<View>()

    /**
     * The key is the page view itself, as returned by instantiateItem.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`
    override fun getCount() = mViewList.size

    init {
        this.context = context
        this.picBookDetails = picBookDetails
        addDubbingView()
    }

    private fun addDubbingView() {
        if (null != picBookDetails) {
            // A null list adds no pages, so getCount returns 0.
            for (picBookDetail in picBookDetails!!) {
                var dubbingView = View.inflate(context, R.layout.add_dubbing_view, null)
                setDubbingView(dubbingView, picBookDetail)
                mViewList.add(dubbingView)
            }
        }
    }

    private fun setDubbingView(dubbingView: View, picBookDetail: PicBookDetail.RowsEntity) {
        GlideUtils.getInstance().loadUrlImage(dubbingView.context,
            picBookDetail.pl_logo,
            dubbingView.findViewById(R.id.iv_dubbing_view_logo))
        val tvDubbingChinese = dubbingView.findViewById<TextView>(R.id.tv_dubbing_chinese)
        tvDubbingChinese.text = picBookDetail.pl_name
        val tvDubbingEnglish = dubbingView.findViewById<TextView>(R.id.tv_dubbing_english)
        tvDubbingEnglish.text = picBookDetail.pl_ename
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val parent = mViewList[position].parent
        // Only the first page's group is made visible here; the rest keep the layout's own
        // visibility.
        if(position==0){
            val group =  mViewList[position].findViewById<Group>(R.id.group_dubbing_view)
            group.visibility = View.VISIBLE
        }
        // A view can have only one parent, so any leftover attachment is cleared before addView,
        // which would otherwise throw.
        if (parent != null && parent is ViewGroup)
            parent.removeView(mViewList[position])
        container.addView(mViewList[position])
        return mViewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The view stays in mViewList for reuse.
        container.removeView(mViewList[position])
    }
}
