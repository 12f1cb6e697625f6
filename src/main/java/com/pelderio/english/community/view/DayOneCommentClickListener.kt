/*
 * Click listener that posts a MsgEvent.DayOneComment with the row's id to the default EventBus; a
 * null row posts a null id.
 */
package com.pelderio.english.community.view

import android.view.View
import com.pelderio.english.community.entity.DayOneComment
import com.pelderio.english.entity.MsgEvent
import org.greenrobot.eventbus.EventBus

class DayOneCommentClickListener(private val item: DayOneComment.RowsEntity?) : View.OnClickListener {

    override fun onClick(v: View?) {
        EventBus.getDefault().post(MsgEvent.DayOneComment(item?.id))
    }

}
