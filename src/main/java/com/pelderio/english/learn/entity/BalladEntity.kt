/*
 * Models a paged ballad list: total and count, plus rows read from the JSON key rows, each row a
 * serializable ballad record.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BalladEntity : Serializable {
    var count: Int=0
    var total: Int=0
    @SerializedName("rows")
    var list: List<RowsEntity>? = null
    class RowsEntity(
        var id: Int,
        var bl_classsn: String,
        var bl_name: String,
        var bl_logo: String,
        var bl_voice: String,
        var create_at: Int

    ):Serializable
}
