/*
 * Models a paged list of dubbing entries; rows come from the JSON key rows, and each row is one
 * serializable entry.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DubbingEntity : Serializable {
    var count: Int=0
    var total: Int=0
    @SerializedName("rows")
    var list: List<RowsEntity>? = null
    class RowsEntity(
        var id: Int,
        // 配音标题
        var um_title: String,
        //用户头像
        var um_face: String,
        //配音logo，pdf文档等
        var um_logo: String,
        //点赞数量
        var um_zannum: Int,
        //点赞的用户
        var um_czanid: String,
        //配音姓名
        var um_name: String,
        //配音年龄
        var um_age: String,
        //是否打开，0不打开，1获取到
        var um_open: Int,
        //是否删除
        var is_deleted: Int,
        //添加时间
        var create_at: Long
    ):Serializable
}
