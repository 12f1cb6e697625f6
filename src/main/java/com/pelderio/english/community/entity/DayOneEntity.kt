/*
 * Serializable page of entries that Gson fills, with the "rows" array mapped into list and count
 * and total starting at zero.
 */
package com.pelderio.english.community.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DayOneEntity :Serializable{
    var count = 0

    @SerializedName("rows")
    var list: List<RowsEntity>? = null
    var total = 0

    /**
     * Each entry holds two audio strings, each with its own time string, and a Long create_at. It
     * implements Serializable so the enclosing list can be serialized.
     */
    class RowsEntity(
        var id: Int,
        var dl_tname:String,
        var dl_class:String,
        var dl_txt:String,
        var dl_etxt:String,
        var dl_logo: String,
        var dl_voice:String,
        var dl_slowvoice:String,
        var dl_vtime:String,
        var dl_svtime:String,
        var dl_comt:Int,
        var is_deleted:Int,
        var create_at: Long
    ):Serializable {

    }
}
