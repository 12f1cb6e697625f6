/*
 * Builds a ranking badge from honor_view. It has an outer frame image, a rounded avatar, a small
 * centre mark, and text for rank, name and age. The constructor reads sizes, images and text from
 * XML attributes and applies them to the inflated children. The inflated root is kept so the
 * getters at the bottom can give callers the avatar and the name and age views to fill at runtime.
 */
package com.pelderio.english.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R
import com.makeramen.roundedimageview.RoundedImageView

@SuppressLint("CustomViewStyleable")
class HonorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the result of inflate, which is this view, for the getters.
     */
    private var honorView: View? = null

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        // Each read has its own default when the attribute is unset.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HonorView, 0, 0)
        honorView = LayoutInflater.from(context).inflate(R.layout.honor_view, this)

        //外圈位置图片
        val honorOuterSrc = typedArray.getResourceId(
            R.styleable.HonorView_honorOuterSrc,
            R.drawable.first_place_icon
        )
        //内圈头像宽
        val width = typedArray.getInt(R.styleable.HonorView_honorInnerWidth, 60)
        //内圈头像高
        val height = typedArray.getInt(R.styleable.HonorView_honorInnerHeight, 60)
        //外圈图片宽
        val outerWidth = typedArray.getInt(R.styleable.HonorView_honorOuterWidth, 60)
        //外圈图片高
        val outerHeight = typedArray.getInt(R.styleable.HonorView_honorOuterHeight, 60)
        //小标记源
        val honorCenterSrc = typedArray.getResourceId(
            R.styleable.HonorView_honorCenterSrc,
            R.drawable.first_center_icon
        )
        //排名
        val rank = typedArray.getInt(R.styleable.HonorView_honorRank, 1)
        //姓名
        val honorName = typedArray.getString(R.styleable.HonorView_honorName)
        //年龄
        val honorAge = typedArray.getString(R.styleable.HonorView_honorAge)

        honorView?.run {
            //配置外圈位置显示图片
            findViewById<ImageView>(R.id.iv_honor_header_outer).setImageResource(honorOuterSrc)

            //配置外圈显示图片的宽和高
            val outerLayoutParams =
                findViewById<ImageView>(R.id.iv_honor_header_outer).layoutParams
            // Changing the params object alone does not refresh layout, so it is assigned back
            // below, and setLayoutParams then requests a new layout.
            outerLayoutParams.width = outerWidth
            outerLayoutParams.height = outerHeight
            findViewById<ImageView>(R.id.iv_honor_header_outer).layoutParams = outerLayoutParams

            //配置中间头像图片的宽和高
            val params = findViewById<RoundedImageView>(R.id.iv_honor_header).layoutParams
            // The avatar and the outer frame are sized separately, so the avatar can be made
            // smaller than the frame around it.
            params.width = width
            params.height = height
            findViewById<RoundedImageView>(R.id.iv_honor_header).layoutParams = params

            //配置中间小标记显示图片
            findViewById<ImageView>(R.id.iv_honor_center).setImageResource(honorCenterSrc)
            //配置排名
            findViewById<TextView>(R.id.tv_honor_rank).text = rank.toString()
            //配置姓名
            findViewById<TextView>(R.id.tv_honor_name).text = honorName
            //配置年龄
            findViewById<TextView>(R.id.tv_honor_age).text = honorAge
        }

        // Recycled after all reads; the values read earlier are plain copies and stay usable.
        typedArray.recycle()
    }

    /**
     * Declared as ImageView so callers can load any image into the avatar; RoundedImageView is an
     * ImageView subclass.
     */
    val honorHeader: ImageView? get() = honorView?.findViewById<RoundedImageView>(R.id.iv_honor_header)
    /**
     * Each getter looks the child up on every access and returns the same views the constructor
     * filled.
     */
    val honorName get() = honorView?.findViewById<TextView>(R.id.tv_honor_name)
    val honorAge get() = honorView?.findViewById<TextView>(R.id.tv_honor_age)
}
