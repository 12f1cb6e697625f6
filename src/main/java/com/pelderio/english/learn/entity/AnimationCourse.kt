/*
 * Models a paged list of animation courses; Gson maps the JSON key rows onto list, and each row
 * describes one course.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AnimationCourse : Serializable {
    var count: Int=0

    var total: Int=0
    @SerializedName("rows")
    var list: List<RowsEntity>? = null
    class RowsEntity(
        var id: Int,
        //课程编号
        var am_sn: String,
        //人员编号
        var am_classsn: String,
        //课程名称
        var am_title: String,
        //视频数量
        var am_vnum: Int,
        //视频数量
        var am_num: String,
        //课程logo
        var am_logo: String,
        //添加时间
        var create_at: Int

    ):Serializable
}
