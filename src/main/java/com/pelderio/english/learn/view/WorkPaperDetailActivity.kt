/*
 * Shows one work paper row passed in the Intent as "RowsEntity", with its name as the header title
 * and its tp_txt rendered as rich text. RichTextUtils is set up in initViews and cleared in
 * onDestroy.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.learn.entity.WorkPaperEntity
import com.pelderio.english.utils.RichTextUtils

class WorkPaperDetailActivity: BaseActivity() {

    private var mRowsEntity:WorkPaperEntity.RowsEntity? = null

    override fun bindLayout(): Int {
        return R.layout.dialog_work_paper_detail
    }

    override fun initViews(view: View?) {
        val bundle = intent?.extras
        // The key must match the one WorkPaperActivity uses; if it is absent, the title and body
        // get null.
        mRowsEntity = bundle?.getSerializable("RowsEntity") as WorkPaperEntity.RowsEntity?

        findViewById<TextView>(R.id.tv_header_title)?.let {
            it.text = mRowsEntity?.tp_name
        }

        // init must run before setText, and is paired with clear in onDestroy.
        RichTextUtils.init(this)
        RichTextUtils.setText(mRowsEntity?.tp_txt,findViewById(R.id.tv_workpaper_detail))
    }

    override fun doBusiness(context: Context) {
    }

    @OnClick(R.id.iv_header_back)
    fun back(view: View){
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        RichTextUtils.clear(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity, and the event still goes to super.
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }


}
