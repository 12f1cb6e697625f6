/*
 * Holds one page of work papers that Gson reads from JSON, with "rows" filling list.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WorkPaperEntity : Serializable {

    var count: Int = 0
    var total: Int = 0
    @SerializedName("rows")
    var list: List<RowsEntity>? = null

    /**
     * create_at is a Long here, while the other row classes use Int.
     */
    class RowsEntity(
        var id: Int,
        var tp_name: String,
        var tp_classsn: String,
        var tp_txt: String,
        var create_at: Long
    ) : Serializable
}
