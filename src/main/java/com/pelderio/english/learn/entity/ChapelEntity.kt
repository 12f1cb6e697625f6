/*
 * Models a paged list of chapel items, reading rows from the JSON key rows; each row has an id,
 * three strings and create_at.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChapelEntity : Serializable {
    var count: Int=0
    var total: Int=0
    @SerializedName("rows")
    var list: List<RowsEntity>? = null
    class RowsEntity(
        var id:Int,
        var cs_name:String,
        var cs_classsn:String,
        var cs_voice:String,
        var create_at:Int
    ):Serializable
}
