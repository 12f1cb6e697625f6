/*
 * Models a paged list of course videos; each row carries the course id, a number, the video, and a
 * title and logo.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AnimationDetail : Serializable {
    var count: Int=0
    var total: Int=0
    @SerializedName("rows")
    var list: List<RowsEntity>? = null
    class RowsEntity(
        //动画课程id
        var al_psn: Int,
        var al_num: Int,
        //课程视频
        var al_viedo: String,
        var title: String,
        var logo: String
    ):Serializable
}
