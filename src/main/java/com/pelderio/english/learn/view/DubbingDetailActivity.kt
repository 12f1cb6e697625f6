/*
 * Shows one dubbing entry passed in the launching Intent and lets the user like it. doBusiness
 * reads the entry, fills the views through setViewValue, and then creates the LearnViewModel. The
 * like button's listener reads mLearnViewModel only when it is clicked, so this order still
 * reaches the view model. A successful like response only writes a log line here.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.learn.entity.DubbingEntity
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import kotlinx.android.synthetic.main.activity_dubbing_detail.*

class DubbingDetailActivity : BaseActivity() {
    private var mLearnViewModel: LearnViewModel? = null
    private var mRowsEntity: DubbingEntity.RowsEntity? = null

    @OnClick(R.id.tv_header_back)
    fun back(view: View?) {
        finish()
    }

    override fun bindLayout(): Int {
        return R.layout.activity_dubbing_detail
    }

    override fun initViews(view: View?) {

    }

    override fun doBusiness(context: Context) {
        // If the extra is missing, the field stays null and setViewValue fills nothing.
        mRowsEntity = intent?.extras?.getSerializable("RowsEntity") as DubbingEntity.RowsEntity?

        //初始化数据
        setViewValue(mRowsEntity)

        //初始化ViewModel
        initViewModel()
    }

    private fun initViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)

        mLearnViewModel?.mDoUpbkLikeLiveData?.observe(this, Observer {
            LogManager.i("doPicBookLike", "doPicBookLike success")
        })
    }

    private fun setViewValue(dateBean: DubbingEntity.RowsEntity?) {
        if (dateBean != null) {
            GlideUtils.getInstance().loadUrlImage(this, dateBean.um_logo, iv_dubbing_detail_pic)

            tv_dubbing_detail_title.text = dateBean.um_title
            tv_dubbing_detail_name.text = dateBean.um_name
            tv_dubbing_detail_age.text = dateBean.um_age
            tv_dubbing_detail_likeOfNum.text = dateBean.um_zannum.toString()

            tv_header_title.text = dateBean.um_title

            // Splits the comma-separated liker ids and checks whether the signed-in user's id is
            // among them. For example, "3,17,42" yields a piece "17", so a user whose id matches
            // it sees the selected icon. With no signed-in user the result is null, and the
            // default icon is shown.
            val isLick = Global.mUserEntity?.id?.let { dateBean.um_czanid.split(",").contains(it) }

            val lickResId =
                    if (isLick == true) R.drawable.lick_select_icon else R.drawable.lick_default_icon
            iv_dubbing_detail_like.setImageResource(lickResId)
            iv_dubbing_detail_like.setOnClickListener {
                // A click only sends the request; the icon and the like count stay as they are.
                mLearnViewModel?.doPicBookLike(Global.mToken, dateBean.id)
            }

        }

    }
}
