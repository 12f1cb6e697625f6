/*
 * Dialog for choosing how to get a new avatar. The camera and album choices each post an EventBus
 * event, TakePic or OpenAlbum, for subscribers to act on, and every choice, cancel included,
 * dismisses the dialog.
 */
package com.pelderio.english.me.view

import android.view.View
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseDialogFragment
import com.pelderio.english.entity.MsgEvent
import org.greenrobot.eventbus.EventBus

/**
 * 类描述：用户头像选择弹窗
 */
class FragmentHeaderSelect : BaseDialogFragment() {
    override fun bindLayout(): Int {
        return  R.layout.dialog_header_select
    }

    override fun initViews(view: View) { }

    @OnClick(R.id.tv_header_cancle)
    fun cancel(view : View){
        dismiss()
    }

    @OnClick(R.id.tv_header_takepic)
    fun takePic(view : View){
        EventBus.getDefault().post(MsgEvent.TakePic())
        dismiss()
    }

    @OnClick(R.id.tv_header_album)
    fun album(view : View){
       EventBus.getDefault().post(MsgEvent.OpenAlbum())
       dismiss()
    }
}
