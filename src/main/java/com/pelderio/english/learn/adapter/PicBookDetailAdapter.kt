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

/**
 * Pages are inflated once per row in init. isTouristLogin sets the page count and which views are
 * shown, so it is not changed after the adapter is set.
 */
class PicBookDetailAdapter(context: Context, picBookDetails: List<PicBookDetail.RowsEntity>?, isTouristLogin: Boolean) :
    PagerAdapter() {

    var context: Context
    var picBookDetails: List<PicBookDetail.RowsEntity>? = null
    var isTouristLogin = false
    private val mViewList = ArrayList<View>()

    init {
        this.context = context
        this.picBookDetails = picBookDetails
        this.isTouristLogin = isTouristLogin
        addPicBookDetailView()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // A tourist's pager holds the two pages of the audition and one more, where the screen
        // ends the audition.
        return if (isTouristLogin) minOf(mViewList.size, 3) else mViewList.size
    }

    private fun addPicBookDetailView() {
        if (null != picBookDetails) {
            for (picBookDetail in picBookDetails!!) {
                var picBookDetailView =
                    View.inflate(context, R.layout.add_picbook_detail_view, null)
                setPicBookDetailView(picBookDetailView, picBookDetail)
                mViewList.add(picBookDetailView)
            }
        }
    }

    private fun setPicBookDetailView(
        picBookDetailView: View,
        rowsEntity: PicBookDetail.RowsEntity
    ) {
        val tvPicBookDetailEnglish = picBookDetailView.findViewById<TextView>(R.id.iv_picbook_detail_english)
        tvPicBookDetailEnglish.text = rowsEntity.pl_ename
        val tvPicBookDetailChinese = picBookDetailView.findViewById<TextView>(R.id.iv_picbook_detail_chinese)
        tvPicBookDetailChinese.text = rowsEntity.pl_name
        GlideUtils.getInstance().loadUrlImage(picBookDetailView.context,
            rowsEntity.pl_logo,
            picBookDetailView.findViewById(R.id.iv_picbook_detail_logo))
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Tourists get no pages beyond the second one
        if(isTouristLogin){
            // Past page 1 the page's own view is the key but is not added to the container, so
            // the page stays blank.
            if (position > 1) return mViewList[position]
        }
        // Only page 0 makes group_picbook_detail visible.
        if(position==0){
           val group =  mViewList[position].findViewById<Group>(R.id.group_picbook_detail)
            group.visibility = View.VISIBLE
        }
        // Detach from any earlier parent, because addView throws for a view that already has one.
        val parent = mViewList[position].parent
        if (parent != null&& parent is ViewGroup)
            parent.removeView(mViewList[position])
        container.addView(mViewList[position])
        return mViewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The view stays in mViewList for reuse when this position is instantiated again.
        container.removeView(mViewList[position])
    }
}
