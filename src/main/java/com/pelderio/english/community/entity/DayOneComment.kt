/*
 * Java-serializable page of comment rows: Gson maps JSON "rows" to list, and count and total
 * default to zero.
 */
package com.pelderio.english.community.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DayOneComment :Serializable{

    var count = 0

    @SerializedName("rows")
    var list: List<RowsEntity>? = null
    var total = 0

    /**
     * Each row must be Serializable too, otherwise serializing a DayOneComment with a non-empty
     * list fails.
     */
    class RowsEntity(
        var id: Int,
        var cpid:Int,
        var cuid:Int,
        var csn:Int,
        var cname:String,
        var cface:String,
        var czannum: Int,
        var cs:String,
        var czanid:String,
        var cvoide:String,
        var ctype:Int,
        var create_at:Long
    ):Serializable {

    }

}
