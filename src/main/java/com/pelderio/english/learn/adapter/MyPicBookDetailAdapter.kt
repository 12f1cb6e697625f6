/*
 * Turns a list of entries into a fixed set of pager pages, inflating and filling every page view
 * once in the constructor. ViewPager then drives the rest. instantiateItem attaches the stored
 * view at a position and returns it as the key. destroyItem only detaches it, so scrolling back
 * re-attaches the same filled view instead of inflating again.
 */
package com.pelderio.english.learn.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.viewpager.widget.PagerAdapter

import com.pelderio.english.R
import com.pelderio.english.learn.entity.MyPbookDetail
import com.pelderio.english.utils.GlideUtils

class MyPicBookDetailAdapter(context: Context, myPbookDetails: List<MyPbookDetail>?) :
    PagerAdapter() {

    var context: Context
    var myPbookDetails: List<MyPbookDetail>? = null
    /**
     * This must stay declared before init, since initializers and init blocks run top to bottom
     * and addPicBookDetailView adds to it.
     */
    private val mViewList = ArrayList<View>()

    init {
        this.context = context
        this.myPbookDetails = myPbookDetails
        addPicBookDetailView()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Keys are the page views themselves, matched by identity.
        return view == `object`
    }

    override fun getCount(): Int {

        // For example, three entries give three pages at positions 0 to 2, and a null list gives
        // none.
        return mViewList.size
    }

    private fun addPicBookDetailView() {
        if (null != myPbookDetails) {
            for (picBookDetail in myPbookDetails!!) {
                var picBookDetailView =
                    View.inflate(context, R.layout.add_picbook_detail_view, null)
                setPicBookDetailView(picBookDetailView, picBookDetail)
                mViewList.add(picBookDetailView)
            }
        }
    }

    private fun setPicBookDetailView(
        picBookDetailView: View,
        rowsEntity: MyPbookDetail
    ) {
        val tvPicBookDetailEnglish = picBookDetailView.findViewById<TextView>(R.id.iv_picbook_detail_english)
        tvPicBookDetailEnglish.text = rowsEntity.ul_ename
        val tvPicBookDetailChinese = picBookDetailView.findViewById<TextView>(R.id.iv_picbook_detail_chinese)
        tvPicBookDetailChinese.text = rowsEntity.ul_name
        GlideUtils.getInstance().loadUrlImage(picBookDetailView.context,
            rowsEntity.ul_logo,
            picBookDetailView.findViewById(R.id.iv_picbook_detail_logo))
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val parent = mViewList[position].parent
        // Only page 0 shows this group; other pages are left as inflated.
        if(position==0){
           val group =  mViewList[position].findViewById<Group>(R.id.group_picbook_detail)
            group.visibility = View.VISIBLE
        }
        // addView throws if the view still has a parent, so it is detached from any earlier
        // container first.
        if (parent != null && parent is ViewGroup)
            parent.removeView(mViewList[position])
        container.addView(mViewList[position])
        return mViewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The view is kept in mViewList so instantiateItem can attach it again.
        container.removeView(mViewList[position])
    }
}
