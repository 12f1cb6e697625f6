/*
 * Models a paged activity list: counts plus rows, each row a serializable activity summary.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ActivityEntity : Serializable {

    var total:Int=0
    var count:Int=0
    /**
     * Gson fills this from the JSON key rows; it stays null when that key is absent.
     */
    @SerializedName("rows")
    var list: List<RowsEntity>? = null

    class RowsEntity(
        //event_id
        var id:Int,
        //标题图片
        var ai_face:String,
        //标题
        var ai_name:String,
        var status:Int,
        var is_deleted:Int,
        var create_at:Int
    ):Serializable
}
