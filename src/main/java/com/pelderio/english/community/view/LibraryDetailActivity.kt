/*
 * Shows one library resource. It reads the tapped row from the intent, asks the community view
 * model for that row's full detail, and fills the title, author, date, age, rich-text description
 * and logo when the detail arrives. Both observers set up in initViewModel close the loading
 * dialog that doBusiness opens, so either a detail or a toast message ends the wait. RichTextUtils
 * is set up with this activity before the text is set and is cleared in onDestroy.
 */
package com.pelderio.english.community.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.community.entity.ResourceEntity
import com.pelderio.english.community.entity.ResourcesDetail
import com.pelderio.english.community.viewmodel.CommunityViewModel
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.RichTextUtils
import com.makeramen.roundedimageview.RoundedImageView

class LibraryDetailActivity : BaseActivity() {

    private var mCommunityViewModel: CommunityViewModel? = null
    private var mRowsEntity: ResourceEntity.RowsEntity? = null

    private fun initViewModel() {
        mCommunityViewModel = ViewModelProviders.of(this).get(CommunityViewModel::class.java)

        // Observers are tied to this activity's lifecycle, so they stop receiving updates once it
        // is destroyed.
        mCommunityViewModel?.mLibraryDetailLiveData?.observe(this, object : Observer<ResourcesDetail> {
            override fun onChanged(resourcesDetail: ResourcesDetail) {
                hideLoadDialogFragment()
                setViewData(resourcesDetail)
            }
        })

        mCommunityViewModel?.mToastLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(msg: String) {
                hideLoadDialogFragment()
                showToast(msg)
            }
        })

    }

    override fun bindLayout(): Int = R.layout.activity_library_detail

    override fun initViews(view: View) {
        val bundle: Bundle? = intent?.extras
        // The cast is to a nullable type, so a missing extra leaves mRowsEntity null instead of
        // throwing.
        mRowsEntity = bundle?.getSerializable("RESOURCE_LIBRARY") as ResourceEntity.RowsEntity?
    }

    override fun doBusiness(context: Context) {
        initViewModel()
        showLoadDialogFragment()
        // The id comes from the row read in initViews; if no row was passed, a null id is sent.
        mCommunityViewModel?.searchLibraryDetail(mRowsEntity?.id)

    }

    private fun setViewData(resourcesDetail: ResourcesDetail) {
        val title = findViewById<TextView>(R.id.tv_library_detail_title)
        title.text = resourcesDetail.rl_title

        val author = findViewById<TextView>(R.id.tv_library_detail_author)
        author.text = resourcesDetail.rl_user

        val time = findViewById<TextView>(R.id.tv_library_detail_time)
        time.text = DateUtils.timestamp2DateToDay(resourcesDetail.create_at)

        val suitableAge = findViewById<TextView>(R.id.tv_library_detail_suitable_age)
        suitableAge.text = resourcesDetail.rl_age

        val content = findViewById<TextView>(R.id.tv_library_detail_desc)
        // init is called with this activity before setText and is paired with the clear call in
        // onDestroy.
        RichTextUtils.init(this)
        RichTextUtils.setText(resourcesDetail.rl_text, content)

        val logo = findViewById<RoundedImageView>(R.id.iv_library_detail_logo)
        GlideUtils.getInstance().loadUrlImage(this, resourcesDetail.rl_logo, logo)
    }

    @OnClick(R.id.title_back)
    fun back(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases what RichTextUtils holds for this activity, matching the init call in
        // setViewData.
        RichTextUtils.clear(this)
    }

}
